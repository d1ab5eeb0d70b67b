/*
 * Manages where call-style audio goes: the handset earpiece, a wired headset, Bluetooth SCO, or
 * the speakerphone for the input-only route. It does this as a single shared instance backed by
 * the native bdSES library. The public setters pass route codes to the native bdSetAudioRoute and
 * read them back with bdGetAudioRoute. The private static bdSES_* methods do the Java-side work:
 * they switch the AudioManager mode, speakerphone and SCO, and they report route changes through
 * the registered callback. A broadcast receiver follows headset plug, ACL and headset-profile
 * events. It sends the chosen route to the native routeDetectCallback while the engine runs, or
 * stores it directly otherwise. All of these share state through static fields, and create must
 * run first, because the constructor fills mAudioManager, mVoiceAudioMode and sampleRate and then
 * calls nativeInit.
 */
package com.brarolor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Only one instance exists at a time, kept in bdSES_reference; nearly all state is static, so the
 * receiver and the static bdSES_* methods see the same route, flags and audio manager.
 */
public class bdSES {

	private static final String LOG_TAG = "bdSES";

	/**
	 * Route codes passed to the native setter and to the callback; only SE_INPUT_ONLY_MODE turns
	 * the speakerphone on, while the other four turn it off.
	 */
	private static final int SE_INPUT_ONLY_MODE = 0;
	private static final int HANDSET_MODE = 1;
	private static final int BLUETOOTH_MODE = 2;
	private static final int HEADSET_1_MODE = 3;
	private static final int HEADSET_2_MODE = 4;
	
	/**
	 * On a device whose phone type is PHONE_TYPE_NONE, the constructor lowers both of these to
	 * SE_INPUT_ONLY_MODE.
	 */
	private static int DEFAULT_AUDIO_ROUTE = HANDSET_MODE;
	private static int currentAudioRoute = DEFAULT_AUDIO_ROUTE;

	/**
	 * True between bdSES_start and bdSES_stop; the receiver uses it to choose between handing a
	 * route to native code and storing it itself.
	 */
	private static boolean bdSES_isRunning = false;
    public static boolean mBluetoothDeviceConnected = false;
	private static boolean mBluetoothHeadsetAudioConnected = false;

    /**
     * Set by startBluetooth and cleared by stopBluetooth, so each SCO start or stop is issued once
     * per pair however often the route is reselected.
     */
    private static boolean scoBtEnabled = false;
    private static boolean deviceWoTelephony = false;
	
	private static bdSES bdSES_reference = null;
	
	/**
	 * Null on hardware without Bluetooth, which is why both Bluetooth checks test for null before
	 * use.
	 */
	private static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private static AudioManager mAudioManager;
	
	private Context mContext = null;
	private static onAudioSetupUpdateCallback mOnAudioSetupUpdateCallback;
    private static String externalStoragePath;

    private static int sampleRate = 44100;
    /**
     * MODE_IN_COMMUNICATION from Honeycomb on and MODE_IN_CALL before; it is applied when the
     * engine starts and when a Bluetooth ACL link comes up.
     */
    private static int mVoiceAudioMode;
	private static boolean sdkAfter_11;
	
	/**
	 * The last earpiece-type route seen: HANDSET_MODE after an unplug, or HEADSET_1_MODE or
	 * HEADSET_2_MODE after a plug; losing Bluetooth falls back to it.
	 */
	private static int activeEarpieceMode = HANDSET_MODE;
	
	private static routeDetectIntentReceiver routeReceiver;
		  	
    static {
        // A load failure is only logged, so the class still initialises, but every later native
        // call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("bdSES");
            Log.i(LOG_TAG, "libbdSES.so loaded");
        } catch (UnsatisfiedLinkError e) {
			Log.e(LOG_TAG, "Error loading bdSES: " + e.getMessage());
        }
    }
    
    private native boolean bdSetAudioRoute(int mode);
	private native int bdGetAudioRoute();

	private native void nativeInit();
    
	private native void routeDetectCallback(int route, boolean forced);
	
	private int mNativeContext;
    
    // =======================================
 // interface exposed to the application:
    // =======================================
    
    public static bdSES create(Context mContext) {
    	// Later calls return the first instance and ignore their Context; only after release
    	// clears the reference is a new instance built.
    	if (bdSES_reference == null) {
    		bdSES_reference = new bdSES(mContext);
    	}
    	
    	return bdSES_reference;
	}

    public static bdSES get_bdSES(){
    	return bdSES_reference;
    }
    
    public void setHandsetMode(boolean state) {
    	// Reads the route back first, so a request that changes nothing makes no native set call;
    	// turning handset off goes to the input-only route.
    	boolean currentStateHandsetMode = isHandsetMode();
    	if (state) {
    		if (!currentStateHandsetMode) {
    			setAudioRoute(HANDSET_MODE);
    		}
    	} else {
    		if (currentStateHandsetMode) {
    			setAudioRoute(SE_INPUT_ONLY_MODE);
    		}
    	}
    }
    
    /**
     * Unlike setHandsetMode, this calls native every time, and false always selects
     * SE_INPUT_ONLY_MODE rather than any earlier route.
     */
    public void setHeadsetMode(boolean state) {
    	if (state)
    		setAudioRoute(HEADSET_1_MODE);
    	else
    		setAudioRoute(SE_INPUT_ONLY_MODE);
    }
    
    public void setBluetoothMode(boolean state) {
    	if (state)  	
    		setAudioRoute(BLUETOOTH_MODE);
    	else
    		setAudioRoute(SE_INPUT_ONLY_MODE);
    }

    public boolean isHandsetMode() {
    	return (getAudioRoute() == HANDSET_MODE);
    }

    public boolean setAudioRoute(int i) {
    	return bdSetAudioRoute(i);
    }

    public int getAudioRoute() {
    	return bdGetAudioRoute();
    }

	public void setOnAudioSetupUpdateCallback(onAudioSetupUpdateCallback callback) {
		mOnAudioSetupUpdateCallback = callback;
	}

	public interface onAudioSetupUpdateCallback {
		public void audioSetupMode(int newMode);
	}
	

	private bdSES(Context ctx) {
		mContext = ctx;
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		
		TelephonyManager mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);       
		// A device with no telephony starts on the input-only route instead of the handset route.
		if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			deviceWoTelephony = true;
			DEFAULT_AUDIO_ROUTE = SE_INPUT_ONLY_MODE;
			currentAudioRoute = SE_INPUT_ONLY_MODE;
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 	{
			sdkAfter_11 = true;
		}

    	IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);

		if (sdkAfter_11) {
			// The two headset-profile actions are registered only when SCO is usable off call;
			// otherwise the receiver never sees them.
			if (mAudioManager.isBluetoothScoAvailableOffCall()) {
				filter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
				filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
			}
			mVoiceAudioMode = AudioManager.MODE_IN_COMMUNICATION;
		} else {
			mVoiceAudioMode = AudioManager.MODE_IN_CALL;
		}

		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		
        /* Register for receiver */
		routeReceiver = new routeDetectIntentReceiver();
        // on the application context, which stays the same through updateContext, so that
        // release() unregisters it where it was registered
        mContext.getApplicationContext().registerReceiver(routeReceiver, filter);
		// From API 17 the output sample rate is read through a reflective getProperty call, and
		// any reflection failure falls back to 44100; below API 17, sampleRate keeps its initial
		// 44100.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			String nativeParam="";
			try {
				nativeParam = (String)AudioManager.class.getMethod("getProperty",String.class).invoke(mAudioManager, "android.media.property.OUTPUT_SAMPLE_RATE");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				nativeParam = "44100";
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				nativeParam = "44100";
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				nativeParam = "44100";
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				nativeParam = "44100";
			}

            // a device that reports no output rate keeps the same "44100" fallback
            sampleRate = Integer.parseInt(nativeParam != null ? nativeParam : "44100");
		}
		
		externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		// Runs last, after sampleRate, mVoiceAudioMode, the storage path and the receiver are all
		// set.
		nativeInit();
	}
	
	public bdSES.routeDetectIntentReceiver getRouteReceiver(){
		return routeReceiver;
	}

	/**
	 * Replaces only the stored context; route state, the audio manager and the registered receiver
	 * are left as they are.
	 */
	public void updateContext(Context mContext){
		this.mContext = mContext;
	}

	public void release() {
		bdSES_release();
	}
	
	@Override
	public void finalize() {
	}
	
	/**
	 * If unregisterReceiver throws IllegalArgumentException because the receiver is not
	 * registered, the catch skips bdSES_stop and leaves bdSES_reference set.
	 */
	private void bdSES_release() {
		try {
			mContext.getApplicationContext().unregisterReceiver(routeReceiver);
			bdSES_stop();
			bdSES_reference = null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Puts audio into the voice mode and sets the Bluetooth flag if a headset or A2DP device is
	 * linked. It then reports and returns the current route unchanged. It never clears
	 * mBluetoothDeviceConnected and does not apply speaker or SCO settings.
	 */
	private static int bdSES_start(int audioRoute) {
		int audioMode = mAudioManager.getMode();
		
		if (audioMode != mVoiceAudioMode)
			mAudioManager.setMode(mVoiceAudioMode);

		if (bdSES_isBluetoothDeviceConnected()) {
			mBluetoothDeviceConnected = true;
		}

		if (mOnAudioSetupUpdateCallback != null) {
			mOnAudioSetupUpdateCallback.audioSetupMode(currentAudioRoute);
		}

		bdSES_isRunning = true;

		return currentAudioRoute;
	}
	
	/**
	 * SCO is stopped before MODE_NORMAL is restored, and bdSES_isRunning drops to false, so later
	 * plug events update currentAudioRoute directly.
	 */
	private static void bdSES_stop() {

		stopBluetooth();

		if (mAudioManager.getMode() != AudioManager.MODE_NORMAL)
        	mAudioManager.setMode(AudioManager.MODE_NORMAL);
		
		bdSES_isRunning = false;
	}
	
	private static int bdSES_getAudioRoute() {
		
		return currentAudioRoute;	
	}

	/**
	 * Example: the route is BLUETOOTH_MODE and the mode is HANDSET_MODE. SCO stops, the speaker
	 * goes off, currentAudioRoute becomes 1 and the callback receives 1. The method always returns
	 * 0.
	 */
	private static int bdSES_setAudioRoute(int mode) {

        if (currentAudioRoute == BLUETOOTH_MODE) {
			// if current route is Bluetooth, stop using it
            // unless Bluetooth stays the route
            if (mode != BLUETOOTH_MODE)
                stopBluetooth();
        }

        // A value outside 0 to 4 matches no case, so the speakerphone is left as it is, but the
        // value is still stored below.
        switch (mode) {
            case HANDSET_MODE: {
                if (mAudioManager.isSpeakerphoneOn()) {
                    mAudioManager.setSpeakerphoneOn(false);
                }
                break;
            }

            case BLUETOOTH_MODE: {
                if (mAudioManager.isSpeakerphoneOn()) {
                    mAudioManager.setSpeakerphoneOn(false);
                }
                startBluetooth();
                break;
            }

            case HEADSET_1_MODE:
            case HEADSET_2_MODE: {
                if (mAudioManager.isSpeakerphoneOn()) {
                    mAudioManager.setSpeakerphoneOn(false);
                }
                break;
            }

            case SE_INPUT_ONLY_MODE: {
                if (!mAudioManager.isSpeakerphoneOn()) {
                    mAudioManager.setSpeakerphoneOn(true);
                }
                break;
            }
        }

        // The callback fires only on a real change, yet reselecting the same route still reapplies
        // the speaker and SCO settings above.
        if (mode != currentAudioRoute) {
            currentAudioRoute = mode;
            if (mOnAudioSetupUpdateCallback != null)
                mOnAudioSetupUpdateCallback.audioSetupMode(currentAudioRoute);
        }

		return 0;
	}
	
	private static int bdSES_getActiveEarpieceMode() {
		
		return activeEarpieceMode;	
	}
	
	/**
	 * An inner class, but it touches only static state, plus routeDetectCallback on the enclosing
	 * instance.
	 */
	public class routeDetectIntentReceiver extends BroadcastReceiver {
		
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  int audioMode;
			  
			  String action = intent.getAction();
			  
			  // Read before the branches so that the ACL-connect branch can compare it with the
			  // voice mode.
			  audioMode = mAudioManager.getMode();
			  
			  // Stays -1 in the AUDIO_STATE_CHANGED branch, which never reads it.
			  int newMode = -1;

			  if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				  
				  boolean pluggedOff = false;
				  
			      // State 0 means unplugged and 1 means plugged; a microphone value of 1 picks
			      // HEADSET_1_MODE, and any other value picks HEADSET_2_MODE.
			      int state = intent.getIntExtra("state", -1);
			      int microphone  = intent.getIntExtra("microphone", 0);

			      // unknown plug states fall back to the handset route
			      newMode = HANDSET_MODE;
			      
			      switch (state) {
			      	case 0: {
			      		pluggedOff = true;
			      		activeEarpieceMode = HANDSET_MODE;

			      		// Unplugging only reroutes from earpiece-type routes, preferring
			      		// Bluetooth, then handset, then input only when there is no telephony;
			      		// the input-only and Bluetooth routes stay as they are.
			      		if (currentAudioRoute == HEADSET_1_MODE || currentAudioRoute == HEADSET_2_MODE || currentAudioRoute == HANDSET_MODE) {
			      			// Example: the route is HEADSET_1_MODE, no Bluetooth device is linked,
			      			// and the device has telephony, so the new route is HANDSET_MODE.
			      			if (mBluetoothDeviceConnected)
			      				newMode = BLUETOOTH_MODE;
			      			else if (!deviceWoTelephony)
			      				newMode = HANDSET_MODE;
			      			else
			      				newMode = SE_INPUT_ONLY_MODE;
			      		} else
			      			newMode = currentAudioRoute;
			      		break;
			      	}
			      	
			      	case 1: {
                        if (microphone == 1) {
					  		activeEarpieceMode = HEADSET_1_MODE;
					  	} else {
					  		activeEarpieceMode = HEADSET_2_MODE;
					  	}

                        newMode = activeEarpieceMode;
                  	  	break;
			      	}
			      }  
		    	      
			      // While running, native code receives the route, with forced set only for an
			      // unplug; otherwise the route is stored and reported here.
			      if (bdSES_isRunning) {
			    	  routeDetectCallback(newMode, pluggedOff);
			      } else {
					  currentAudioRoute = newMode;
					  if (mOnAudioSetupUpdateCallback != null)
						  mOnAudioSetupUpdateCallback.audioSetupMode(currentAudioRoute);
			      }
			  } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				  /* switch to the voice audio mode once a Bluetooth device is connected */
				  mBluetoothDeviceConnected = true;
				  
				  // An ACL connect only sets the flag and the audio mode; the route itself stays
				  // unchanged.
				  if (audioMode != mVoiceAudioMode)
		        	  mAudioManager.setMode(mVoiceAudioMode); 
              } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                  /* leave the Bluetooth route for the active earpiece */
				  mBluetoothDeviceConnected = false;

				  // Example: the route is BLUETOOTH_MODE and activeEarpieceMode is HEADSET_2_MODE,
				  // so SCO stops and native code receives 4, forced. From an earpiece-type route
				  // nothing is sent. This path calls native code even when the engine is not
				  // running.
				  if (currentAudioRoute == SE_INPUT_ONLY_MODE || currentAudioRoute == BLUETOOTH_MODE) {
					  if (currentAudioRoute == BLUETOOTH_MODE) {
						  stopBluetooth();
						  newMode = activeEarpieceMode;
					  } else
						  newMode = SE_INPUT_ONLY_MODE;
					  
					  routeDetectCallback(newMode, true);
				  }
	          } else if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
				  
				  int connectionState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
				  
				  // A connected headset always sends BLUETOOTH_MODE to native code; a disconnect
				  // sends the earpiece route only if Bluetooth was active, and otherwise sends the
				  // current route.
				  if (connectionState == BluetoothProfile.STATE_CONNECTED) {
					  newMode = BLUETOOTH_MODE;
					  routeDetectCallback(newMode, false);
					  
				  } else if(connectionState == BluetoothProfile.STATE_DISCONNECTED) {
					  newMode = currentAudioRoute;
					  
					  if (currentAudioRoute == BLUETOOTH_MODE) {
						  stopBluetooth();
						  newMode = activeEarpieceMode;
					  }
					  
					  routeDetectCallback(newMode, false);
				  } else {
					  // Any other connection state, such as connecting, picks HANDSET_MODE without
					  // calling native code; the route is stored only when the engine is not
					  // running.
					  newMode = HANDSET_MODE;
				  }
				  // When not running, the route is also stored and reported locally, even after
				  // the connect or disconnect cases have already sent it to native code.
				  if (!bdSES_isRunning){
					  currentAudioRoute = newMode;
					  if (mOnAudioSetupUpdateCallback != null) {
						  mOnAudioSetupUpdateCallback.audioSetupMode(currentAudioRoute);
					  }
				  }

          	  } else if (sdkAfter_11 && action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")) {
					  // Mirrors the SCO audio link onto setBluetoothScoOn and leaves the route
					  // alone; any other audio state changes nothing.
					  int headsetAudioState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
					  
					  if (headsetAudioState == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
						  mBluetoothHeadsetAudioConnected = true;
						  
						  mAudioManager.setBluetoothScoOn(true);
						  
					  } else if (headsetAudioState == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
						  mBluetoothHeadsetAudioConnected = false;
						  
						  mAudioManager.setBluetoothScoOn(false);
					  }
			  	}
			  																		
		  }
		}

	/**
	 * Does nothing if SCO was already started through this class.
	 */
	private static void startBluetooth() {
		if (!scoBtEnabled) { 
			mAudioManager.startBluetoothSco();
			scoBtEnabled = true;
		}
	}

	/**
	 * Returns whether SCO had been started, so a caller can tell if anything was stopped.
	 */
	private static boolean stopBluetooth() {

		boolean hadEnabled = scoBtEnabled;

		if (scoBtEnabled) {
			mAudioManager.stopBluetoothSco();
			scoBtEnabled = false;
		}

		return hadEnabled;
	}

	/**
	 * Needs API 11 or later, an adapter, a headset profile that is connected or connecting, SCO
	 * usable off call, and an enabled adapter; any missing condition gives false.
	 */
	private static boolean bdSES_isBluetoothCallEnabled() {
		if (sdkAfter_11 && (mBluetoothAdapter != null)) {
			int status = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
			if (status == BluetoothProfile.STATE_CONNECTED || status == BluetoothProfile.STATE_CONNECTING) {
				if (mAudioManager.isBluetoothScoAvailableOffCall() && mBluetoothAdapter.isEnabled())
					return true;
			}
		}
		return false;
	}

	/**
	 * A2DP that is connected or connecting counts here; unlike the call check, it does not look at
	 * whether the adapter is enabled.
	 */
	private static boolean bdSES_isBluetoothMediaAudioEnabled() {
		if (sdkAfter_11 && (mBluetoothAdapter != null)) {
			int status = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
			if (status == BluetoothProfile.STATE_CONNECTED || status == BluetoothProfile.STATE_CONNECTING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when either a call-capable headset or a media audio device is linked.
	 */
	public static boolean bdSES_isBluetoothDeviceConnected() {
		return bdSES_isBluetoothCallEnabled() || bdSES_isBluetoothMediaAudioEnabled();
	}
	
	private static int bdSES_getNativeSampleRate() {

		return sampleRate;
	}

	/**
	 * Encodes with the platform default charset.
	 */
	private static byte[] bdSES_getExternalStoragePath() {
      return externalStoragePath.getBytes();
  	}
	
	/**
	 * Looked up by reflection; isAvailable is static, so the invoke target is ignored. A missing
	 * class or method, or a failed call, leaves false.
	 */
	private static boolean bdSES_isHWAECavailable() {

		Boolean isAECAvailable = false;


        try {
			Class aec = Class.forName("android.media.audiofx.AcousticEchoCanceler");
			Method isAvailable = aec.getMethod("isAvailable");
			isAECAvailable = (Boolean)isAvailable.invoke(aec);

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			// no hardware echo canceler reachable
        }

		return isAECAvailable;
	}

	private static boolean bdSES_isDeviceWoTelephony() {
		return false;
	}
}

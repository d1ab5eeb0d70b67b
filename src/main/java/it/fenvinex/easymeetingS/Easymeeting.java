/*
 * Easymeeting is a single shared object that sits between a native conferencing engine, declared
 * here as native methods, and the app's Android activities and audio routing. Callbacks such as
 * userEntered, renderView, drawLightView and the rcReq handlers post their UI work to the main
 * thread through runOnUiThread or a main-looper Handler. Entries, activations and a screen-sharing
 * request that arrive before a ConferenceActivity is attached are held in buffers and replayed by
 * setConferenceActivity. Audio mode changes go to the bdSES instance once CreateBdses has run, and
 * otherwise to AudioDevice and the platform AudioManager. Login results and exits are reported
 * through the LoginActivity, which must be set before those callbacks run.
 */
package it.fenvinex.easymeetingS;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.brarolor.bdSES;

import it.fenvinex.easymeetingS.Common.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Most state is public mutable fields shared by the activities through getInstance(); nothing
 * besides the synchronized methods guards them across threads.
 */
public class Easymeeting {

    /**
     * Possible values of startMode; only START_NORMAL is assigned here, as the default.
     */
    public static final int START_NORMAL = 1;
    public static final int START_EMOC = 2;
    public boolean USE_AEC = false;
    public int startMode = START_NORMAL;
    /**
     * True while a connect attempt is running; authError resets it to false.
     */
    public boolean checkPermissionEmActivity = false;
    public boolean connectionInProgress = false;
    /**
     * Width, height and pixel format of the conference render buffer, stored by
     * setRenderViewBufferData before the UI is set up with them.
     */
    public int conferenceWidth = 0;
    public int conferenceHeight = 0;
    public int conferenceBufferFormat = 0;
    public Context androidContext = null;
    public EasymeetingActivity controllerActivity = null;
    public ConferenceActivity conferenceActivity = null;
    public SettingsActivity settingsActivity = null;
    /**
     * Index of the selected UI language; updateGuiForSelectedLanguage changes it only after
     * checking it against getLangClientNum().
     */
    public int fLanguage = 0;
    public boolean fromEmoc = false;
    /**
     * User ids from userRec, kept as strings while no ConferenceActivity is attached.
     */
    public List<String> userRecList = new ArrayList<String>();
    /**
     * Must be true before any native method is called; enableAudioSend checks it so it does not
     * call into a library that is not loaded yet.
     */
    public boolean alreadyLoadedLib = false;
    public boolean videoEnable = true;
    public Intent intentService = null;
    public int ComMode = 0;
    public boolean isMenuFixed = false;
    public int orientationFromCam = -1;
    public Camera.CameraInfo cInfo = null;
    public LoginFragment loginFragment = null;
    public String strPin = "";
    public boolean chkPin = false;
    private static Easymeeting instance = null;
    private static final String TAG = "EMC";
    private static final String TAG_EM = "EM_BK";

    /**
     * Static, so every path that reads it sees the object created by CreateBdses; while it is null
     * the audio methods fall back to AudioDevice and AudioManager.
     */
    private static bdSES bdSES_Cl = null;

    // Buffers
    private List<ConferenceUser> usersToBeEntered = new ArrayList<ConferenceUser>();
    /**
     * Both buffers are read and written only inside synchronized methods, so a user cannot be
     * added after setConferenceActivity has drained them.
     */
    private List<ConferenceUser> usersToBeActivated = new ArrayList<ConferenceUser>();
    private boolean screenSharingToBeEnabled = false;
    /**
     * Holds the audio player, recorder, routing and the putAudio flag that reports whether the
     * microphone is being sent.
     */
    private AudioDevice emAudio = new AudioDevice();
    /**
     * Multiplier on full scale (65535) that rcReqReadAudioLvl reports as the microphone level; 1.0
     * reports 65535.
     */
    public float micGain = 1.0f;

    private String ABI = Build.CPU_ABI;
    private LoginActivity loginActivity = null;
    private boolean emActivityPause = false;
    private boolean confActivityPause = false;

    /**
     * -1 means not logged in; isConnected treats any id of 0 or less as disconnected.
     */
    private int currentUserId = -1;
    private String currentUserName = null;

    public Easymeeting() {
        USE_AEC = false;
    }

    /**
     * Lazily creates the shared instance; the method is synchronized so two threads cannot each
     * build their own copy.
     */
    public static synchronized Easymeeting getInstance() {
        if (instance == null) {
            instance = new Easymeeting();
        }
        return instance;
    }

    /**
     * Uses the non-short-circuit & on two booleans, so the result is true only when both
     * activities are paused at the same time.
     */
    public boolean isApplicationBroughtToBackground() {
        Log.d(TAG, "isApplicationBroughtToBackground?? emstatus pause? " + emActivityPause + " confStatus pause? " + confActivityPause);
        return emActivityPause & confActivityPause;
    }

    /**
     * Replays all buffered entries before any buffered activations, whatever order they arrived
     * in. The lists are cleared afterwards so a later call does not replay them again. Synchronized
     * with userEntered and userActivated, so no event is buffered during or after the replay.
     */
    public synchronized void setConferenceActivity(ConferenceActivity ca) {
        this.conferenceActivity = ca;
        for (ConferenceUser cu : usersToBeEntered) {
            Log.d(TAG, "usersToBeEntered " + cu.username);
            conferenceActivity.userEnteredOnChannel(cu.userId, cu.username, cu.lightChannel, cu.userRole);
        }
        usersToBeEntered.clear();
        for (ConferenceUser cu : usersToBeActivated) {
            Log.d(TAG, "usersToBeActivated " + cu.username + " on lightchannel " + cu.lightChannel + ", channel" + cu.channel);
            conferenceActivity.userActivatedOnChannel(cu.userId, cu.username, cu.lightChannel, cu.channel);
        }
        usersToBeActivated.clear();
        if (screenSharingToBeEnabled) {
            conferenceActivity.enableScreenSharing(true);
            screenSharingToBeEnabled = false;
        }
        // While the conference activity has focus, hardware volume keys adjust the voice-call
        // stream instead of the ringer or media stream.
        conferenceActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Creates the bdSES object and stores it in the static field; from then on the audio routing
     * methods delegate to it.
     */
    public void CreateBdses(Context c) {
        bdSES_Cl = bdSES.create(c);
        setBdsesInstance(bdSES_Cl);
    }

    public void registerAudioIntentReceiver(Context context) {
        emAudio.registerAudioIntentReceiver(context);
    }

    public void unregisterAudioReceiver(Context context) {
        emAudio.unregisterReceiver(context);
    }

    public void setupAudioPlayer(int sampleRate, int numChannels, int numBytesPerSample, float length, int numAudioSamples) {
        emAudio.setupAudioPlayer(sampleRate, numChannels, numBytesPerSample, length, numAudioSamples);
    }

    public void playAudio(ByteBuffer buf, int numAudioSamples) {
        emAudio.playAudio(buf, numAudioSamples);
    }

    public void stopAudioPlayer() {
        emAudio.stopAudioPlayer();
    }

    void setupAudioRecorder(int numAudioSamples, int sampleRate) {
        emAudio.setupAudioRecorder(numAudioSamples, sampleRate);
    }

    public float getMicGain() {
        return micGain;
    }

    public void setMicGain(float gain) {
        micGain = gain;
    }

    void stopAudioRecorder() {
        emAudio.stopAudioRecorder();
    }

    /**
     * Returns false when no bdSES object exists, whatever route AudioDevice is using.
     */
    public boolean isHandsetMode() {
        return bdSES_Cl != null ? bdSES_Cl.isHandsetMode() : false;
    }

    public boolean isHeadsetPlugged() {
        return emAudio.isHeadsetPlugged();
    }

    public boolean isBluetoothDeviceReady() {
        return emAudio.isBluetoothReadyConnected();
    }

    /**
     * With a bdSES object, the answer comes from its static query; otherwise either the Bluetooth
     * call route or the Bluetooth media route counts as connected.
     */
    public boolean isBluetoothDeviceConnected() {
        if (bdSES_Cl != null)
            return bdSES.bdSES_isBluetoothDeviceConnected();
        return emAudio.isBluetoothCallEnabled() || emAudio.isBluetoothMediaAudioEnabled();
    }

    public boolean isBluetoothCallEnabled() {
        return emAudio.isBluetoothCallEnabled();
    }

    public void connectBluetooth() {
        emAudio.connectBluetooth();
    }

    public void disconnectBluetooth() {
        emAudio.disconnectBluetooth();
    }

    /**
     * Fallback path: sets communication mode, turns the speakerphone off, routes to the earpiece
     * and updates the button. If conferenceActivity is null, the exception is caught and only
     * logged, so no mode change happens.
     */
    public void SetHandsetMode() {
        Log.d("AUDIO_PLAY", "Setting Handset Mode");
        if (bdSES_Cl != null)
            bdSES_Cl.setHandsetMode(true);
        else {
            try {
                AudioManager am = (AudioManager) conferenceActivity.getSystemService(Context.AUDIO_SERVICE);
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                am.setSpeakerphoneOn(false);
                emAudio.setAudioRouteEarpiece();
                conferenceActivity.UpdateHandsfreeButton(true);
            } catch (Throwable t) {
                Logger.d(TAG, t.getMessage());
            }
        }
    }

    /**
     * Same fallback as SetHandsetMode, but with the speakerphone on; it also refreshes the
     * Bluetooth button, because the route moves away from Bluetooth.
     */
    public void SetHandsfreeModeSpeaker() {
        Log.d("AUDIO_PLAY", "Setting Speaker Mode");
        if (bdSES_Cl != null)
            bdSES_Cl.setHandsetMode(false);
        else {
            try {
                AudioManager am = (AudioManager) conferenceActivity.getSystemService(Context.AUDIO_SERVICE);
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                am.setSpeakerphoneOn(true);
                emAudio.setAudioRouteSpeaker();
                conferenceActivity.UpdateBluetoothButton();
                conferenceActivity.UpdateHandsfreeButton(false);
            } catch (Throwable t) {
                Logger.d(TAG, t.getMessage());
            }
        }
    }

    /**
     * Fallback only starts Bluetooth routing and shows the searching state; the connection result
     * is reported elsewhere.
     */
    public void SetBluetoothtSpeaker() {
        if (bdSES_Cl != null)
            bdSES_Cl.setBluetoothMode(true);
        else {
            Log.d("AUDIO_PLAY", "Setting Bluetooth Mode");
            try {
                emAudio.setAudioRouteBluetooth();
                conferenceActivity.UpdateBluetoothButtonSearching();
            } catch (Throwable t) {
                Logger.d(TAG, t.getMessage());
            }
        }
    }

    public void setLoginActivity(LoginActivity activity) {
        loginActivity = activity;
    }

    public LoginActivity getLoginActivity() {
        return loginActivity;
    }

    public void setBdsesInstance(bdSES bdSES_Cl) {
        Easymeeting.bdSES_Cl = bdSES_Cl;
    }

    public bdSES getBdsesInstance() {
        return bdSES_Cl;
    }

    /**
     * Updates the Java flag first so getAudioSend reflects the choice even before the native
     * library is loaded; the native side is told only once alreadyLoadedLib is set.
     */
    public void enableAudioSend(boolean p) {
        emAudio.putAudio = p;
        if (alreadyLoadedLib)
            setEnableAudioSend (p);
    }

    public boolean getAudioSend() {
        return emAudio.putAudio;
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public String getCurrentUserName() {
        return currentUserName;
    }

    /**
     * Static shortcut; before login the current id is -1, so no user id from the server matches
     * it.
     */
    public static boolean isCurrentUser(int userId) {
        return userId == getInstance().getCurrentUserId();
    }

    public native boolean isListMode();

    public void putUserOnChannel(int channel, String u, int userId) {
    }

    public void removeUserFromChannel(int channel, String u, int userId) {
    }

    public native void setEnableAudioSend(boolean p);

    public native void setEnableAudio(boolean p);

    public native void initMicrophoneBuffer(byte[] b, int sz);

    public native void initAudioBuffer(byte[] b, int sz);

    public native void initInputVideoBuffer(int w, int h, int fmt);

    public native void putMicSample(short[] b, int sz);

    public native void setEnableAudioPlayback(boolean p);

    public native void putImage(byte[] b, int sz);

    /**
     * Uses the higher of the receive and send frame rates; for example, 15 and 30 give 30.
     */
    public int getRequiredFPS() {
        return Math.max(getEPPropertyAsInt("r_image_fps"), getEPPropertyAsInt("s_image_fps"));
    }

    /**
     * char[] variant only logs; it draws nothing.
     */
    public void renderView(int ch, char[] b, int sz) {
        Log.d("RNDR", "renderView char[] for view " + ch);
    }

    /**
     * The incoming channel is zero-based, while views are looked up from 1: channel 0 is drawn
     * into view 1. The buffer is passed by reference, so its contents at the time the posted task
     * runs are what gets rendered.
     */
    public void renderView(int ch, ByteBuffer b, int sz) {
        final int fch = ch;
        final ByteBuffer fb = b;
        if (conferenceActivity == null) {
            return;
        }
        // Posts to the main looper because the GL view must be updated on the UI thread; a missing
        // view for the channel drops the frame.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            EMView v = conferenceActivity.getViewForChannel(fch + 1);
            if (v != null) {
                v.glView.renderBuffer(fb);
            }
        });
        System.gc();
    }

    /**
     * Stores the size and format before posting, so readers of these fields see new values before
     * the UI is reconfigured. The activity is checked inside the task, so a buffer setup that
     * arrives without an activity is kept in the fields only.
     */
    public void setRenderViewBufferData(int sx, int sy, int format) {
        Log.d("RNDR", "setRenderViewBufferData for view size " + sx + "x" + sy + " format:" + format);
        conferenceBufferFormat = format;
        conferenceHeight = sy;
        conferenceWidth = sx;
        final int width = sx;
        final int height = sy;
        final int byteFormat = format;
        final Runnable r = new Runnable() {
            public void run() {
                if (conferenceActivity != null)
                    conferenceActivity.setupWithBufferData(width, height, byteFormat);
            }
        };
        Handler h = new Handler(Looper.getMainLooper());
        h.post(r);
    }

    /**
     * Light views are small per-user channels; this and the next two methods do nothing if no
     * ConferenceActivity is attached, and the call is not buffered.
     */
    public void clearLightView(int chnUsr) {
        if (conferenceActivity == null)
            return;
        final int lightViewChannel = chnUsr;
        conferenceActivity.runOnUiThread(new Runnable() {
            public void run() {
                conferenceActivity.clearLightView(lightViewChannel);
            }
        });
    }

    public void noVideoLightView(int chnUsr) {
        if (conferenceActivity == null)
            return;
        final int lightViewChannel = chnUsr;
        conferenceActivity.runOnUiThread(new Runnable() {
            public void run() {
                conferenceActivity.noVideoLightView(lightViewChannel);
            }
        });
    }

    /**
     * The buffer is handed to the UI thread as is; sz travels with it as its length.
     */
    public void drawLightView(int chnUsr, int w, int h, ByteBuffer b, int sz) {
        Log.d("RNDR", "drawLightView ByteBuffer for lightch " + chnUsr);
        if (conferenceActivity == null)
            return;
        final int lightViewChannel = chnUsr;
        final int width = w;
        final int height = h;
        final ByteBuffer buffer = b;
        final int buffer_len = sz;
        conferenceActivity.runOnUiThread(new Runnable() {
            public void run() {
                conferenceActivity.drawLightView(lightViewChannel, width, height, buffer, buffer_len);
            }
        });
    }

    public boolean isViewRendering(int viewNum) {
        return false;
    }

    /**
     * Unlike the other draw callbacks, this one calls the activity on the current thread instead
     * of posting; the sz argument is not passed on.
     */
    void enableScreenView(int srv, int halfTrns, ByteBuffer b, int sz, boolean hFlip, int width, int height) {
        if (conferenceActivity != null)
            conferenceActivity.drawScreenShare(srv, halfTrns, b, hFlip, width, height);
        System.gc();
    }

    void disableScreenView() {
    }

    /**
     * When no activity is attached, the request is remembered and applied once by
     * setConferenceActivity; a later call with false before that overwrites it.
     */
    void enableScreenSharing(boolean s) {
        Log.d(TAG_EM, "enableScreenSharing s  " + s);
        if (conferenceActivity != null) {
            final boolean enable = s;
            conferenceActivity.runOnUiThread(new Runnable() {
                public void run() {
                    conferenceActivity.enableScreenSharing(enable);
                }
            });
        } else
            screenSharingToBeEnabled = s;
    }

    public native boolean IsOAS(int t);

    public native int getEPPropertyAsInt(String a);

    public native String getEPPropertyAsString(String a);

    /**
     * Reads the current voice-call volume on the UI thread and replies with both levels scaled to
     * 0..65535.
     */
    void rcReqReadAudioLvl(int ASrcID) {
        Log.d(TAG_EM, "rcReqReadAudioLvl " + ASrcID);
        if (conferenceActivity != null) {
            final int id = ASrcID;
            conferenceActivity.runOnUiThread(new Runnable() {
                public void run() {
                    AudioManager audioManager = (AudioManager) conferenceActivity.getSystemService(Context.AUDIO_SERVICE);
                    // Fraction of the maximum volume; for example, level 5 of 10 gives 0.5, which
                    // is reported as 32767 after the float is truncated.
                    float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                    float maxVol = 65535.0f;
                    // The microphone value is the stored gain, not a measured level; a gain of 1.0
                    // reports 65535.
                    float peak = getMicGain() * maxVol;
                    float fVolume = volume * maxVol;
                    ansReadAudioLvl(id, (int) fVolume, (int) peak);
                }
            });
        }
    }

    public native void ansReadAudioLvl(int ASrcID, int AAudioVol, int AMicVol);

    void rcReqReadMicStatus(int ASrcID) {
        Log.d(TAG_EM, "rcReqReadMicStatus " + ASrcID);
        // Replies synchronously with 1 while microphone sending is enabled and 0 otherwise.
        ansReadMicStatus(ASrcID, getAudioSend() ? 1 : 0);
    }

    public native void ansReadMicStatus(int ASrcID, int AToMute);

    /**
     * Converts the 0..65535 levels into a stream volume step and a microphone fraction, applies
     * them, then confirms with the values it received.
     */
    void rcReqWriteAudioLvl(int ASrcID, int AAudioVol, int AMicVol) {
        Log.d(TAG_EM, "rcReqWriteAudioLvl " + ASrcID + " " + AAudioVol + " " + AMicVol);
        if (conferenceActivity != null) {
            final int id = ASrcID;
            final int AAudio = AAudioVol;
            final int AMic = AMicVol;
            conferenceActivity.runOnUiThread(new Runnable() {
                public void run() {
                    float maxVol = 65535.0f;
                    float audioVolume = AAudio / maxVol;
                    float micVolume = AMic / maxVol;
                    AudioManager audioManager = (AudioManager) conferenceActivity.getSystemService(Context.AUDIO_SERVICE);
                    // Scales the fraction to the stream's step count and truncates; for example,
                    // 32768 with 15 steps gives 0.50001 × 15 = 7.5, which becomes step 7.
                    int actualVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * audioVolume);
                    // from Android O a zero volume is raised to 1
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_VOICE_CALL,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                                    actualVolume == 0 ? 1 : actualVolume,
                            0);
                    conferenceActivity.setMicVolume(micVolume);
                    ansWriteAudioLvl(id, AAudio, AMic);
                }
            });
        }
    }

    public native void ansWriteAudioLvl(int ASrcID, int AAudioVol, int AMicVol);

    /**
     * A nonzero AToMute value turns microphone sending on through the activity; h is only logged.
     * The answer echoes the value it received.
     */
    void rcReqWriteMicStatus(int ASrcID, int AToMute, boolean h) {
        Log.d(TAG_EM, "rcReqWriteMicStatus " + ASrcID + " " + AToMute + " " + h);
        if (conferenceActivity != null) {
            final int id = ASrcID;
            final int AToEnable = AToMute;
            conferenceActivity.runOnUiThread(new Runnable() {
                public void run() {
                    conferenceActivity.actionAudioSend(AToEnable != 0);
                    ansWriteMicStatus(id, AToEnable);
                }
            });
        }
    }

    public native void ansWriteMicStatus(int ASrcID, int AToMute);

    public native void requestBooking(boolean b);

    /**
     * With no activity attached, only the user id is kept in userRecList; the channel and status
     * are not stored.
     */
    void userRec(int AUserID, int AUserChan, int ARecStatus) {
        Log.d(TAG_EM, "userRec " + AUserID);
        if (conferenceActivity != null) {
            final int id = AUserID;
            final int ch = AUserChan;
            final int st = ARecStatus;
            conferenceActivity.runOnUiThread(new Runnable() {
                public void run() {
                    conferenceActivity.userRec(id, ch, st);
                }
            });
        } else {
            userRecList.add(String.valueOf(AUserID));
        }
    }

    /**
     * Holds the last pointer state so drawTunnelPointer can reuse the channel and visibility set
     * by setVideoPointer.
     */
    private class VideoPointer {
        boolean hasCursor;
        int channel;
    }

    public VideoPointer videoPointer = new VideoPointer();

    /**
     * Only status 1 shows the pointer; any other value hides it. The channel is stored in both
     * cases.
     */
    void setVideoPointer(int aStatus, int channel) {
        if (aStatus == 1) {
            videoPointer.hasCursor = true;
            videoPointer.channel = channel;
        } else {
            videoPointer.hasCursor = false;
            videoPointer.channel = channel;
        }

        // The posted task reads the shared videoPointer when it runs, not when it is posted, so a
        // newer call made before then changes what is drawn. A status change draws at position
        // 0,0.
        if (conferenceActivity != null) {
            conferenceActivity.runOnUiThread(new Runnable() {
                public void run() {
                    EMView v = conferenceActivity.getViewForChannel(videoPointer.channel);
                    if (v != null) {
                        conferenceActivity.drawPointer(v, videoPointer.hasCursor, 0, 0);
                    }
                }
            });
        }
    }

    /**
     * Moves the pointer on the channel chosen by the last setVideoPointer, keeping its visibility
     * as it is.
     */
    void drawTunnelPointer(int X, int Y) {
        final int x = X;
        final int y = Y;
        if (conferenceActivity != null) {
            conferenceActivity.runOnUiThread(new Runnable() {
                public void run() {
                    EMView v = conferenceActivity.getViewForChannel(videoPointer.channel);
                    if (v != null) {
                        conferenceActivity.drawPointer(v, videoPointer.hasCursor, x, y);
                    }
                }
            });
        }
    }

    /**
     * Only source id 0x1a is handled. chnUIntFrom must parse as an integer: "1" enables the
     * stopper and any other number disables it. Text that does not parse is caught and logged.
     */
    void genericReq(int reqId, int ASrcID, String chnUIntFrom, String chnUIntTo, String genericStr) {
        if (ASrcID == 0x1a)
            try {
                if (Integer.parseInt(chnUIntFrom) == 1) {
                    if (conferenceActivity != null) {
                        conferenceActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                conferenceActivity.enableStopper();
                            }
                        });
                    }
                } else {
                    if (conferenceActivity != null) {
                        conferenceActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                conferenceActivity.disableStopper();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
    }

    void genericReply(int FRequestID, int AResultID, String AResultStr, String chnUserFrom, String chnUserTo) {
    }

    void resetNoVideoForChannel(int SrvChan) {
    }

    void setNoVideoForChannel(int SrvToNoVide) {
    }

    public native String SSLCryptoEncode(String s);

    public native String SSLCryptoDecode(String s);

    public native String tlsUnescape(String u);

    public native void connect(String user, String password, String room, String server, int fbkPort, int httpPort, int tlsPort, String userKey, int comMode, boolean oas, boolean videoEnable, int language);

    public native int connectWithIvq(String addr, int port, boolean tls, int language);

    public native void disconnect();

    public native boolean checkNoVideo(int currentUser);

    public native String getLanguageString(int id, int language, int kindOf);

    public native int getLangClientNum();

    public native void init();

    public void cleanup() {
    }

    public native void simulateException();

    public native boolean IsMenuFixed();

    public native void OpaqueInitTF();

    public native void setLanguage(int lang);

    public native void setEchoMode();

    public native void setupRenderViewSize();

    public String getClientKind() {
        return AutoConfig.CLIENT_KIND;
    }

    public String getPacketVersion() {
        return AutoConfig.PACKET_VERSION;
    }

    public String getOsVersion() {
        return "Android v." + Build.VERSION.RELEASE;
    }

    /**
     * Copies the bundled cert assets to app storage each time it is called and returns that
     * folder; loginActivity must already be set.
     */
    public String getCertificatesPath() {
        Utility.copyAssets(loginActivity.getApplicationContext(), "cert");
        return loginActivity.getExternalFilesDir(null).getAbsolutePath() + "/cert";
    }

    /**
     * Decides from the login activity's current display, so loginActivity must be set.
     */
    public boolean getIsTablet() {
        return isTablet(loginActivity.getWindowManager().getDefaultDisplay());
    }

    /**
     * Re-sends the current language when it is unchanged and a session exists. Otherwise it
     * accepts indexes up to and including getLangClientNum(): with 3, index 3 is applied and 4 is
     * ignored. All of this runs only when the native library check passes.
     */
    public void updateGuiForSelectedLanguage(int selectedLanguage) {
        try {
            if (Utility.CheckNativeLib()) {
                if (selectedLanguage == fLanguage) {
                    if (isConnected())
                        setLanguage(fLanguage);
                    return;
                }
                if (selectedLanguage > getLangClientNum()) {
                    return;
                }
                fLanguage = selectedLanguage;

                if (isConnected())
                    setLanguage(fLanguage);

                if (settingsActivity != null) {
                    settingsActivity.updateGuiForSelectedLanguage(fLanguage);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG_EM, e.getMessage());
        }
    }

    /**
     * Compares width and height with the rotation to tell whether the natural orientation is
     * landscape. For example, at ROTATION_90 a 800×1280 report returns true, while at ROTATION_0
     * the same size returns false.
     */
    public static boolean isTablet(Display display) {
        int width = display.getWidth();
        int height = display.getHeight();
        switch (display.getOrientation()) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                return width < height;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                return width > height;
            default:
                return false;
        }
    }

    // Response from login
    public void connected(int userId, String userName) {
        Log.d(TAG_EM, "Connected as " + userId + "=" + userName);
        // Stores the identity on the calling thread before posting, so isConnected is already true
        // when the login screen is dismissed.
        this.currentUserId = userId;
        this.currentUserName = userName;
        loginActivity.runOnUiThread(new Runnable() {
            public void run() {
                loginActivity.dismissLoginAndEnter();
            }
        });
    }

    /**
     * Records the pause state of the main activity; together with confActivityPause it decides
     * whether exitAndRestart treats the app as in the background.
     */
    void emActivityPause(boolean status) {
        emActivityPause = status;
        if (status && isApplicationBroughtToBackground()) {
            Log.d(TAG, "emActivityPause");
        }
    }

    /**
     * Counterpart of emActivityPause for the conference activity.
     */
    void confActivityPause(boolean status) {
        confActivityPause = status;
        if (status && isApplicationBroughtToBackground()) {
            Log.d(TAG, "confActivityPause");
        }
    }

    /**
     * Returns null when no login activity is set, when the query yields a null list or when
     * nothing matches. Otherwise it returns the first resolved package whose name occurs inside
     * the literal string.
     */
    private String findTargetAppPackage(Intent intent) {
        if (null == loginActivity) return null;
        PackageManager pm = loginActivity.getPackageManager();
        String target = null;
        List qlist = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (qlist != null) {
            for (Iterator it = qlist.iterator(); it.hasNext(); ) {
                ResolveInfo ri = (ResolveInfo) it.next();
                String pkg = ri.activityInfo.packageName;
                Log.d(TAG, "PKG=" + pkg);
                if ("it.fenvinex.easymeetingoncall.".contains(pkg)) {
                    target = pkg;
                    break;
                }
            }
        } else {
            Log.d(TAG, "Available apps are null");
        }
        return target;
    }

    /**
     * Closes the conference screen, schedules a relaunch through AlarmManager and then ends the
     * process. The alarm must be set before System.exit, because nothing runs after it.
     */
    public void exitAndRestart(String msg) {
        Log.d(TAG, "exitAndRestart!!!! with msg  ===== " + msg);
        // The camera is released before finish so it is not left held when the process ends.
        if (null != conferenceActivity) {
            conferenceActivity.releaseCamera();
            conferenceActivity.finish();
        }
        Log.d(TAG, "exitAndRestart 2");
        // In the background, the restart goes to the on-call package found by
        // findTargetAppPackage. If no package is found, no alarm is set and the process just
        // exits.
        if (isApplicationBroughtToBackground()) {
            Log.d(TAG, "exitAndRestart isApplicationBroughtToBackground() || startMode == START_EMOC");
            Intent launchIntentOnCall = new Intent("it.fenvinex.easymeetingoncall.NOTIFICATION");
            launchIntentOnCall.addCategory(Intent.CATEGORY_DEFAULT);
            final String target = findTargetAppPackage(launchIntentOnCall);
            Log.d(TAG, "Found app " + target);
            if (null != target) {
                Log.d(TAG, "launchEasymeeting pre start activity");
                launchIntentOnCall.setPackage(target);
                PendingIntent launchPendingIntent = PendingIntent.getActivity(loginActivity.getApplication().getBaseContext(), 0, launchIntentOnCall, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager mgr = (AlarmManager) loginActivity.getSystemService(Context.ALARM_SERVICE);
                // Fires one second after now in wall-clock time; FLAG_ONE_SHOT lets the pending
                // intent be used once.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, launchPendingIntent);
                Log.d(TAG, "launchEasymeeting pre exit activity");
            }
        } else {
            Log.d(TAG, "not in background :)");
            // Clears earlier extras so only the new login message reaches the restarted login
            // screen; the data URI is cleared as well.
            loginActivity.restartIntent.replaceExtras(new Bundle());
            loginActivity.restartIntent.putExtra("__EXTRA_LOGIN_MSG__", msg);
            loginActivity.restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            loginActivity.restartIntent.setData(null);
            Log.d(TAG, "exitAndRestart 3");
            // Wraps a copy of restartIntent, so later changes to the activity's intent do not
            // alter the scheduled one.
            PendingIntent intent = PendingIntent.getActivity(loginActivity.getApplication().getBaseContext(), 0, new Intent(loginActivity.restartIntent), PendingIntent.FLAG_ONE_SHOT);
            Log.d(TAG, "exitAndRestart 4");
            AlarmManager mgr = (AlarmManager) loginActivity.getSystemService(Context.ALARM_SERVICE);
            // When fromEmoc is set, the task is moved back instead of scheduling a restart; the
            // process still exits below.
            if (fromEmoc)
                loginActivity.moveTaskToBack(true);
            else {
                // Shorter delay than the background path: 100 ms after now.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
            }
            Log.d(TAG, "exitAndRestart 5");
        }

        // Ends the process on every path, including when loginActivity is null and the earlier
        // steps threw before reaching this line.
        System.exit(0);
    }

    /**
     * Stops the service only when both the service intent and the conference activity exist.
     */
    public void disconnected() {
        Log.d(TAG, "Disconnected from lower levels");
        if (null != intentService && null != conferenceActivity) {
            conferenceActivity.stopService(intentService);
            Utility.appendLog(TAG, "disconnected() - stopService", Config.LOG_DEBUG);
        }
        if (null != conferenceActivity) {
            conferenceActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The identity is reset inside the posted task, so isConnected stays true
                    // until it runs; with no conference activity the identity is not reset here.
                    currentUserId = -1;
                    currentUserName = null;
                    conferenceActivity.finishAndRemoveTask();
                }
            });
        }
    }

    /**
     * Relies on the server assigning positive user ids; the initial -1 and any id of 0 both count
     * as disconnected.
     */
    public boolean isConnected() {
        return currentUserId > 0;
    }

    public void logMessage(String s) {
        Log.d(TAG_EM, "LOG:" + s);
    }

    public void emLog(String m) {
        Log.d(TAG_EM, "MESSAGE-THREAD:" + m);
    }

    /**
     * Stops the service, clears the in-progress flag, shows the error on the login screen, then
     * waits and runs the normal disconnect path.
     */
    public void authError(String m) {
        final String msg = m;
        Log.d(TAG_EM, "*** AUTH ERROR *** " + msg);
        if (null != intentService && null != conferenceActivity) {
            conferenceActivity.stopService(intentService);
            Utility.appendLog(TAG, "authError - stopService", Config.LOG_DEBUG);
        }
        connectionInProgress = false;
        loginActivity.runOnUiThread(new Runnable() {
            public void run() {
                loginActivity.terminateLoadingWithError(msg);
            }
        });
        // Blocks the calling thread for one second before disconnecting, giving the posted error
        // task time to run first.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        disconnected();
    }

    /**
     * Only shows the title and message on the login screen; unlike authError, it does not
     * disconnect or stop the service.
     */
    public void sslError(String t, String m) {
        final String title = t;
        final String msg = m;
        Log.d(TAG_EM, "*** SSL ERROR *** " + msg);
        loginActivity.runOnUiThread(new Runnable() {
            public void run() {
                loginActivity.showSSLError(title, msg);
            }
        });
    }

    /**
     * Decodes the user name as UTF-8; a decoding or other failure is logged and the event is
     * dropped. Buffered entries keep the role and use channel 0.
     */
    public synchronized void userEntered(int userId, byte[] u, int lightChannelId, int userRole) {
        try {
            final int userId_ = userId;
            final int lightChannelId_ = lightChannelId;
            final int userRole_ = userRole;
            final String username = new String(u, "UTF-8");
            Log.d(TAG_EM, "USer " + userId + "(" + username + ") entered on channel " + lightChannelId);
            if (conferenceActivity == null) {
                ConferenceUser cu = new ConferenceUser();
                cu.username = username;
                cu.channel = 0;
                cu.userId = userId;
                cu.lightChannel = lightChannelId;
                cu.userRole = userRole_;
                usersToBeEntered.add(cu);
            } else {
                conferenceActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        conferenceActivity.userEnteredOnChannel(userId_, username, lightChannelId_, userRole_);
                    }
                });
            }
        } catch (Exception e) {
            Logger.e(TAG_EM, e.getMessage());
        }
    }

    /**
     * Exits are not buffered: with no conference activity attached, the event is ignored.
     */
    public void userExited(int userId, String username) {
        if (conferenceActivity == null)
            return;
        final int userId_ = userId;
        final String username_ = username;
        conferenceActivity.runOnUiThread(new Runnable() {
            public void run() {
                conferenceActivity.userExited(userId_, username_);
            }
        });
    }

    /**
     * Buffered activations leave userRole at its default of 0.
     */
    public synchronized void userActivated(int userId, byte[] u, int channelId, int lightChannelId) {
        try {
            final int userId_ = userId;
            final int channelId_ = channelId;
            final int lightChannelId_ = lightChannelId;
            final String username = new String(u, "UTF-8");
            Log.d(TAG_EM, "USer " + userId + "(" + username + ") activated on channel " + channelId + " from light " + lightChannelId);
            if (conferenceActivity == null) {
                ConferenceUser cu = new ConferenceUser();
                cu.username = username;
                cu.channel = channelId;
                cu.userId = userId;
                cu.lightChannel = lightChannelId;
                usersToBeActivated.add(cu);
            } else {
                // Unmutes the microphone on the calling thread before posting the UI update.
                AudioManager audioManager = (AudioManager) conferenceActivity.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMicrophoneMute(false);
                conferenceActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        conferenceActivity.userActivatedOnChannel(userId_, username, lightChannelId_, channelId_);
                    }
                });
            }
        } catch (Exception e) {
            Logger.e(TAG_EM, e.getMessage());
        }
    }

    public void userDeactivated(int userId, String username, int channelId, int lightChannelId) {
        final int userId_ = userId;
        final String username_ = username;
        final int channelId_ = channelId;
        final int lightChannelId_ = lightChannelId;
        Log.d(TAG_EM, "USer " + userId + "(" + username + ") deactivated from channel " + channelId + " to light " + lightChannelId);
        if (conferenceActivity != null) {
            conferenceActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The activity callback takes the light channel before the channel, which is
                    // the reverse of this method's parameter order.
                    conferenceActivity.userDeactivatedFromChannel(userId_, username_, lightChannelId_, channelId_);
                }
            });
        }
    }

    /**
     * Without a conference activity, the booking result is only logged.
     */
    public void bookingAccepted(boolean accept, int id) {
        Log.d(TAG, "Booking accepted?" + accept);
        if (null != conferenceActivity) {
            final boolean accepted = accept;
            final int id_ = id;
            conferenceActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (accepted) {
                        conferenceActivity.bookingAccepted(id_);
                    } else {
                        conferenceActivity.bookingCanceled(id_);
                    }
                }
            });
        }
    }

    /**
     * Buffered event record; entries fill userRole and use channel 0, while activations fill
     * channel and leave userRole at 0.
     */
    private class ConferenceUser {
        int userId;
        String username;
        int channel;
        int lightChannel;
        int userRole;
    }

}

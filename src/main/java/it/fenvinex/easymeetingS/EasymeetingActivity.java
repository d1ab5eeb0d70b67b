package it.fenvinex.easymeetingS;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brarolor.bdSES;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import it.fenvinex.easymeetingS.Common.Logger;
import it.fenvinex.easymeetingS.Common.Manager.SettingsManager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class EasymeetingActivity extends LoginActivity implements SensorEventListener {
    /**
     * Request code used by CheckPermissions; onRequestPermissionsResult acts only on results
     * carrying this code.
     */
    public static final int MY_PERMISSIONS_REQUEST_ALL = 1;
    /**
     * Extra key read in onCreate on the no-url route; the value OnCallFirst makes the activity
     * remove the extra and finish.
     */
    public static final String LAUNCH_KEY = "launchFrom";
    private static final String TAG = "EMAct";
    public static final String EXTRA_KEY_CMD = "extra__cmd";

    public bdSES bdSES_Cl;

    /**
     * Start time from Utility.StopWatch, handed to ElapsedWatch to log how long loading the native
     * library took.
     */
    long t1;

    private PopupWindow popupLoginWindow = null;
    /**
     * Set true once connectWithIvq returns a nonzero status; the ivq route in onCreate runs only
     * while it is false.
     */
    private boolean alreadyStartedWithIVQ = false;
    private boolean usingIVQ = false;
    private String ABI = android.os.Build.CPU_ABI;
    private SettingsManager settings = null;

    /* A handle to the SensorManager object */
    private SensorManager mSensorManager;
    /**
     * Default proximity sensor, or null when the device has none; onResume registers this activity
     * for it only when the feature is reported, and onPause unregisters it.
     */
    private Sensor mProximity;

    private boolean isBackPress  = false;

    /**
     * Created by the first showLoginPopup call and reused afterwards, so every later call shows
     * the same instance with the message it was first built with.
     */
    private Fragment loginFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // LoginActivity.onCreate runs first, recording the launching intent and giving the
        // singleton the application context before the calls below use it.
        super.onCreate(savedInstanceState);
        try {
            CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
                    .disabled(false)
                    .build();
            // Crash reporting covers both Java and native crashes, with the core kit explicitly
            // enabled.
            Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build(), new CrashlyticsNdk());

            setContentView(R.layout.main);
            Window window = getWindow();
            // Lets the window appear over the lock screen, dismiss the keyguard, turn the screen
            // on and keep it on while this activity is visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

            Log.e(TAG,"onCreate Starting EasyMeeting 1");
            if((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 ) {
                Log.e(TAG,"onCreate Starting EasyMeeting FLAG_ACTIVITY_BROUGHT_TO_FRONT => finishing EasymeetingActivity, intent: + getIntent()");
                Utility.appendLog(TAG,"onCreate Starting EasyMeeting FLAG_ACTIVITY_BROUGHT_TO_FRONT => finishing EasymeetingActivity, intent: + getIntent()", Config.LOG_DEBUG);
            }

            Log.d(TAG,"onCreate Starting EasyMeeting 2");
            t1 = Utility.StopWatch(TAG);
            // The native library is loaded before init and the other singleton calls, and
            // alreadyLoadedLib records that it has been done.
            System.loadLibrary("coreengine");
            Utility.ElapsedWatch(TAG + " after load", t1);
            Easymeeting em = Easymeeting.getInstance();
            em.init();
            em.OpaqueInitTF();
            // Registers this activity with the singleton as both its login and its controller
            // activity, then copies the language from settings for the string lookups below.
            em.setLoginActivity(this);
            em.controllerActivity = this;
            settings = SettingsManager.getInstance();
            em.fLanguage = settings.Language;
            em.alreadyLoadedLib = true;
            if((bdSES_Cl!=null) && (bdSES_Cl.getRouteReceiver()!=null)) {
                unregisterReceiver(bdSES_Cl.getRouteReceiver());
            }

            if(em.USE_AEC)
                em.CreateBdses(this);
            Log.d(TAG,"onCreate Unlocked screen?");

            /* intent from a QR code, an easymeeting url or an ivq file */
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            String url = null;
            Uri data = intent.getData();
            // The query is cleared before logging because it can carry a password, as the url
            // route below shows.
            Log.e(TAG, "Starting EasyMeeting:4 reading params, action="+action + " type="+type+", data="+(data != null ? data.buildUpon().clearQuery().build() : null));
            // Language string 1 is the text of every progress dialog shown in this method.
            String easyString = em.getLanguageString(1, em.fLanguage, Utility.LANGUAGE_ERR);
            usingIVQ = false;
            // Reset here; only the login route near the end sets it true, which makes onResume
            // request permissions.
            em.checkPermissionEmActivity = false;
            // A SEND or VIEW intent enters when it has the ivq MIME type or carries data; with the
            // MIME type but no data, only the log below runs and the code falls through to the
            // other routes.
            if(((Intent.ACTION_SEND.equals(action)) || (Intent.ACTION_VIEW.equals(action))) && ( ("application/easymeeting.ivq".equals(type)) || (data!=null))) {
                if( (data!=null) && (!alreadyStartedWithIVQ)) {
                    // A positive current user id makes the activity show language string 5 and
                    // finish instead of joining again.
                    if(em.getCurrentUserId()>0) {
                        Toast.makeText(this, em.getLanguageString(5, em.fLanguage, Utility.LANGUAGE_ERR), Toast.LENGTH_LONG).show();
                        Log.d(TAG,"onCreate Application already in conference!");
                        finish();
                        return;
                    }
                    Log.d(TAG, "TROVATO IVQ URI!" + data);
                    em.checkPermissionEmActivity = false;
                    try {
                        usingIVQ = true;
                        // The ivq query parameter goes straight to connectWithIvq; a status of 0
                        // is treated as an invalid file and finishes the activity.
                        String sFile = data.getQueryParameter("ivq");

                        Log.d(TAG, "READ " + sFile);
                        loadingDialog = ProgressDialog.show(EasymeetingActivity.this, "", easyString, true);

                        int status = em.connectWithIvq(sFile, 0, false, em.fLanguage);
                        if (status == 0) {
                            Toast.makeText(EasymeetingActivity.this, "easymeeting: File not valid! ", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        loadingDialog.show();
                        alreadyStartedWithIVQ = true;
                    } catch (Exception e) {
                        Log.e(TAG, "Error reading IVQ file : " + e);
                        loadingDialog.dismiss();
                        Toast.makeText(this, "File not supported! ", Toast.LENGTH_LONG).show();
                    }
                    // This route always returns here, whether the connect succeeded or threw, so
                    // url parsing, the login form and the CheckService start are all skipped for
                    // it.
                    return;
                }
                Log.d(TAG, "IVQ file not found..doing proper login");
            }

            // Reached only when the block above did not return; a non-empty LinkId connects
            // through connectWithIvq, otherwise a url-encoded query parameter becomes the
            // candidate meeting url.
            if (data != null) {
                String sLinkId = data.getQueryParameter("LinkId");
                if ((sLinkId != null) && (sLinkId.length() > 0)) {
                    loadingDialog = ProgressDialog.show(EasymeetingActivity.this, "", easyString, true);
                    em.connectWithIvq(sLinkId, 0, false, em.fLanguage);
                    loadingDialog.show();
                } else {
                    try {
                        String qParam = data.getQueryParameter("query");
                        if (qParam != null)
                            url = URLDecoder.decode(qParam, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Logger.e(TAG, "exception raised in URLDecoder.decode: " + e.getMessage() + ";");
                    }
                }
            }

            // a url saved in the bundle takes precedence over the one from the intent
            if(savedInstanceState!=null) {
                String bundleUrl = savedInstanceState.getString("url");
                if ((bundleUrl != null) && (bundleUrl.length() > 0)) {
                    Log.e(TAG, "FOUND saved URL for INTENT: " + bundleUrl);
                    url = bundleUrl;
                    savedInstanceState.remove("url");
                }
            }


            // Only the easymeeting scheme is accepted; any other prefix throws, and the catch
            // below logs it and finishes the activity.
            if((url!=null) && (url.length()>0)) {
                try {
                    if (!url.startsWith("easymeeting://"))
                        throw new MalformedURLException("Can only handle \"easymeeting\" protocol! " + url);

                    // Swapping the scheme for http lets java.net.URL split host and query, since
                    // URL rejects a protocol it has no handler for.
                    url = url.replace("easymeeting://", "http://");
                    URL aURL = new URL(url);
                    String server = em.tlsUnescape(aURL.getHost());

                    // getQuery returns null for a url with no query; StringTokenizer then throws a
                    // NullPointerException, which also ends in the catch below.
                    StringTokenizer st = new StringTokenizer(aURL.getQuery(), "&");

                    String username = null;
                    String sUriPass = null;
                    String room = null;
                    boolean fromEmoc = false;
                    int ComMode = 0;
                    int onlyaudio = 0;
                    int portTLS=0;
                    while (st.hasMoreTokens()) {
                        String attr_val = st.nextToken();
                        // A token without '=' or with an empty value is skipped; a value
                        // containing '=' keeps only its first part, so room=a=b gives room a.
                        String pair[] = attr_val.split("=");
                        if(pair.length<2) // skip params without a value
                            continue;

                        if(pair[0].equals("username"))
                            username = pair[1];
                        else if(pair[0].equals("password")) {
                            // Only the password is url-decoded; username and room are used exactly
                            // as they appear in the url.
                            sUriPass = URLDecoder.decode(pair[1], "utf-8");
                        }
                        else if(pair[0].equals("room"))
                            room = pair[1];
                        else if(pair[0].equals("fromemoc")) {
                            // Any nonzero number sets the flag; a non-numeric value throws
                            // NumberFormatException and the activity finishes in the catch below.
                            if (Integer.parseInt(pair[1]) != 0)
                                fromEmoc = true;
                            else
                                fromEmoc = false;
                        }
                        else if(pair[0].equals("tlsport"))
                            portTLS = Integer.parseInt(pair[1]);
                        else if(pair[0].equals("onlyaudio")) {
                            if (Integer.parseInt(pair[1]) != 0)
                                onlyaudio = 1;
                            else
                                onlyaudio = 0;
                        } else if(pair[0].equals("commode"))
                            ComMode = Integer.parseInt(pair[1]);
                    }
                    em.fromEmoc = fromEmoc;
                    em.ComMode = ComMode;
                    // The summary masks the password as *** and shows null when it is absent.
                    String sParams = String.format("s=%s,u=%s,p=%s,r=%s,fe=%d,port=%d,only=%d,commode=%d", server, username, (sUriPass != null ? "***" : null), room, (fromEmoc?1:0), portTLS, (onlyaudio!=0?1:0), ComMode);
                    Log.d(TAG, "Read params from URL: "+sParams);
                    // Username, password and room must all be non-empty; absent numeric params
                    // keep their initial values, so a missing tlsport stays 0.
                    if((username==null) || (username.length()==0) || ((sUriPass==null) ||(sUriPass.length()==0)) ||
                        ((room==null) || (room.length()==0))) {
                        Log.e(TAG,"Malformed url: missing params in  "+sParams);
                        finish();
                        return;
                    }
                    loadingDialog = ProgressDialog.show(EasymeetingActivity.this, "", easyString, true);
                    // The singleton is marked with START_EMOC and as connecting before connect
                    // runs; onlyaudio with a nonzero value turns video off.
                    em.startMode = Easymeeting.START_EMOC;
                    em.connectionInProgress = true;
                    em.videoEnable = (onlyaudio==0);
                    // Feedback and http ports come from Config defaults; only the TLS port can
                    // come from the url.
                    em.connect(username, sUriPass, room, server, Config.DEFAULT_FBK_PORT, Config.DEFAULT_HTTP_PORT, portTLS, "", em.ComMode, false, em.videoEnable,em.fLanguage);
                    loadingDialog.show();
                } catch (Exception ex) {
                    Log.e(TAG,"Malformed url or params for Easymeeting, ex:"+ex);
                    ex.printStackTrace();
                    finish();
                }

            }else {
                // With no url, a launchFrom extra equal to OnCallFirst is removed from the intent
                // and the activity is finished.
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    String value = bundle.getString(LAUNCH_KEY); //retrive
                    if (value != null && value.equals("OnCallFirst")) {
                        //close this
                        Log.d(TAG, value);
                        intent.removeExtra(LAUNCH_KEY);
                        finish();
                    }
                }

                // Only this route makes onResume call CheckPermissions.
                em.checkPermissionEmActivity = true;
                Bundle loginMsg = intent.getExtras();
                String msg = null;
                if(loginMsg!=null)
                    msg = loginMsg.getString(EXTRA_KEY_LOGIN_MSG);

                // Copied into a final local so the Runnable can capture it; it stays null when the
                // intent has no login message extra.
                final String loginMsgFinal = msg;
                final EasymeetingActivity activity = this;
                Runnable task = new Runnable() {
                    public void run() {
                        showLoginPopup(loginMsgFinal, false, activity);
                    }
                };
                Handler worker = new Handler();
                Log.d(TAG, "Check connected? ");
                // When not connected, the login form is posted with a 500 ms delay on this
                // thread's Handler; when connected, ConferenceActivity is started instead.
                if (!em.isConnected()) {
                    worker.postDelayed(task, 500);
                } else {
                    Log.d(TAG, "Instead of login, launch conference");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dismissLoginAndEnter();
                        }
                    });
                }
            }

            // Reached on the url and login routes; the ivq route has already returned.
            startService(new Intent(this, CheckService.class));
        } catch (Exception e) {
            // Any exception in onCreate is only logged, after stopping the singleton's
            // intentService if it was set.
            if (em.intentService != null) {
                stopService(em.intentService);
                Utility.appendLog(TAG, "Destroy - stopservice", Config.LOG_DEBUG);
            }
            Log.d(TAG, "onCreate FAULT " + e.getMessage());
            Utility.appendLog(TAG, e.getMessage(), Config.LOG_DEBUG);
        }
    }


    /**
     * On Android 6.0 (M) and later, gathers whichever of the five permissions below are not yet
     * granted and requests them together under MY_PERMISSIONS_REQUEST_ALL; below M, or when all
     * are granted, nothing is requested.
     */
    private void     CheckPermissions()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(android.Manifest.permission.READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(android.Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(android.Manifest.permission.RECORD_AUDIO);
            }


            if (permissionsList.size() > 0) {
                String[] stringArray = new String[permissionsList.size()];
                for (int i = 0; i < permissionsList.size(); i++) {
                    stringArray[i] = permissionsList.get(i);
                }
                ActivityCompat.requestPermissions(this, stringArray, MY_PERMISSIONS_REQUEST_ALL);
            }
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        // Only logs; getIntent() keeps returning the original intent, so onCreate and onResume
        // never see this one.
        super.onNewIntent(intent);

        Log.d(TAG, "Received new intent!!!" + intent);
        Utility.appendLog(TAG, "new intent", Config.LOG_DEBUG);

    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        // Proximity updates stop while paused and are registered again in onResume.
        mSensorManager.unregisterListener(this);
        Log.d(TAG,"onPause RUN_IN_BACKGROUND");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        try {
            // Set by onCreate on the login route, so each resume on that route asks again for any
            // permission still missing.
            if (em.checkPermissionEmActivity)
                CheckPermissions();

            em.emActivityPause(false);
            /* Register the listener only if the device has a proximity sensor. */
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)) {
                mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
            }


            Intent appLinkIntent = getIntent();
            Uri appLinkData = appLinkIntent.getData();

            Bundle b = getIntent().getExtras();
            if (b != null) {

                try {
                    String cmd = b.getString(EXTRA_KEY_CMD);
                    String url = b.getString("url");
                    Logger.d(TAG, url);
                } catch (Exception e1) {
                    Logger.d(TAG, "oh jesus");
                }
            }
            // the form comes back only when it was made and then taken away; the first one is
            // shown by onCreate, with the message of the intent
            if (loginFragment != null && !loginFragment.isAdded())
                showLoginPopup("", false, this);

        } catch (Exception e1) {
            e1.printStackTrace();
            Logger.d(TAG, e1.getMessage());
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "EasymeetingActivity::onStop");
        Utility.appendLog(TAG, "EasymeetingActivity::onStop", Config.LOG_DEBUG);
        em.cleanup();
        if (em.isApplicationBroughtToBackground())
        {
            if(em.isConnected()) {
                em.disconnect();
            }
            System.exit(1);
        }

        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if((bdSES_Cl!=null) && (bdSES_Cl.getRouteReceiver()!=null)) {
                unregisterReceiver(bdSES_Cl.getRouteReceiver());
            }

            // The dialog is dismissed before the window goes and the field cleared, so the
            // LoginActivity dismiss methods find nothing left to close.
            if(loadingDialog!=null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // LoginActivity.onBackPressed already moves the task back; this call repeats it only when
        // em.loginFragment is null.
        super.onBackPressed();

        Log.d(TAG, "onBackPressed");
        if(em.loginFragment == null) {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
    }

    @Override
    public void terminateLoadingWithError(final String msg)
    {
        // LoginActivity dismisses and clears the progress dialog first.
        super.terminateLoadingWithError(msg);
        try {
            Log.d(TAG, "terminateLoadingWithError");
            final EasymeetingActivity activity = this;
            runOnUiThread(new Runnable() {
                public void run() {
                    // The Handler is created inside runOnUiThread so the 3.5 s delayed task runs
                    // on the main looper even when this method is called from another thread; the
                    // form is not shown if the activity is already finishing.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!activity.isFinishing()) {
                                showLoginPopup(msg, false, activity);
                            }
                        }
                    }, 3500);
                }


            });
            // em.loginFragment, when set, is told of the error at once, before the delayed form
            // appears.
            if(em.loginFragment!=null)
                em.loginFragment.terminateLoadingWithError(msg);
        }catch(Exception e) {
            Log.e(TAG,"Error terminateLoadingWithError:"+e);
            // A failure here ends the whole process with status 0.
            System.exit(0);
        }
    }


    /**
     * Replaces the whole content view with the login fragment and pushes it onto the back stack
     * under the name LoginFragment, always on the UI thread.
     */
    private void showLoginPopup(String msg, boolean needMaintenance, final Activity activity)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                try{
                    Log.d(TAG, "showLoginPopup msg:"+msg+" this:"+this);
                    if (loginFragment == null )
                        loginFragment = LoginFragment.newInstance(msg);

                    android.app.FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(android.R.id.content,loginFragment);
                    ft.addToBackStack("LoginFragment");
                    ft.commit();
                } catch (IllegalStateException ex) {
                    Logger.d(TAG, ex.getMessage());
                }
            }
        });
    }

    /**
     * Starts ConferenceActivity with CLEAR_TOP and finishes this activity; LoginActivity's version
     * is not called, so the progress dialog is left for onDestroy to dismiss.
     */
    @Override
    public void dismissLoginAndEnter()
    {
        try {
            if(popupLoginWindow!=null && popupLoginWindow.isShowing()) {
                popupLoginWindow.dismiss();
            }
            Intent intentAct = new Intent(getApplicationContext(), ConferenceActivity.class);

            intentAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentAct);
            finish();
        }
        catch(Exception e)
        {
            Log.d(TAG, "dismissLoginAndEnter " + e.getMessage());
            Utility.appendLog(TAG, e.getMessage(), Config.LOG_DEBUG);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // get the distance as a float
        float distance = event.values[0];

        if(mProximity!=null) {
            float maxRange = mProximity.getMaximumRange();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // An empty result array leaves this true, so the activity stays open.
        boolean requiredPermissionsOk = true;
        if (requestCode == MY_PERMISSIONS_REQUEST_ALL) {
            // setEchoMode runs for every result of the combined request, before the grants are
            // checked.
            em.setEchoMode();
            for (int i = 0; i < grantResults.length; i++) {
                // A single denied permission is enough to show the notice and finish the activity.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    requiredPermissionsOk = false;
                }
            }
            if (!requiredPermissionsOk) {
                Toast.makeText(this, "The app cannot function properly without the requested permissions", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

}

/*
 * Provides the base login activity tied to the shared Easymeeting singleton, holding the progress
 * dialog that subclasses show while connecting. onCreate records the launching intent and gives
 * the singleton the application context; both dismiss methods close and clear the dialog, and
 * subclasses override them with extra steps. Back presses and the back key send the task to the
 * background.
 */
package it.fenvinex.easymeetingS;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import it.fenvinex.easymeetingS.Common.Manager.SettingsManager;

public class LoginActivity extends EMActivity implements View.OnKeyListener {
    private static final String TAG = "EMAct";

    static final String MY_PREFS_FILE_NAME = "emprefs";
    public static final String EXTRA_KEY_LOGIN_MSG = "__EXTRA_LOGIN_MSG__";
    private static final String KEY_USE_PIN_FLAG = "__KEY_USE_PIN_FLAG__";


    /**
     * Subclasses assign it when connecting; both dismiss methods set it back to null, so a second
     * dismiss skips it.
     */
    protected ProgressDialog loadingDialog = null;

    private int portFBK;
    private int portTLS;
    private int ComMode;

    private boolean HttpProxy;
    private View popupView = null;

    Intent restartIntent = null;

    private SettingsManager settings = null;
    int fLanguage = 0;

    /**
     * Fetched when the object is built, before onCreate, so every lifecycle method can use it.
     */
    Easymeeting em = Easymeeting.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restartIntent = getIntent();
        fLanguage = 0;
        em.androidContext = getApplicationContext();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");

        if ((em.isConnected() == false) && (em.connectionInProgress == false) && (em.isConnected() == false)) {
            Log.d(TAG, "Login: sys exit!");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");
        moveTaskToBack(true);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        Log.d(TAG, "onKey keyCode:" + keyCode + " event:" + keyEvent);
        // Only the key release is consumed, so the task moves back once per press instead of on
        // both down and up.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
            moveTaskToBack(true);
            return true;
        }
        return false;
    }

    public void terminateLoadingWithError(String msg) {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }catch(Exception e) {
            Log.e(TAG,"Error terminateloading:"+e);
            System.exit(0);
        }
    }

    public void dismissLoginAndEnter() {
        // A dialog that is no longer showing is left referenced.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Shows an alert whose single Ok button only closes it.
     */
    public void showSSLError(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(title).setMessage(message).setPositiveButton("Ok", null);
        alert.show();

    }
}

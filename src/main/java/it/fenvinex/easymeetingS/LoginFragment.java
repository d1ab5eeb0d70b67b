/*
 * Builds the login screen inside LoginActivity, with labels from the engine's language strings for
 * em.fLanguage and fields prefilled from the SettingsManager singleton. A login click saves the
 * edited fields, disables the button, puts a progress dialog on the host activity and calls
 * em.connect. The button becomes usable again only through terminateLoadingWithError. The fragment
 * registers itself on em.loginFragment for as long as its view lives.
 */
package it.fenvinex.easymeetingS;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.fenvinex.easymeetingS.Common.Manager.SettingsManager;

/**
 * The login form: server, user name, password and room, filled from SettingsManager, a message
 * line and the login and settings buttons. em.loginFragment holds it while its view exists.
 */
public class LoginFragment extends Fragment {
    private static final String TAG = "LoginFragment";
    private static final String ARG_MSG = "msg";

    // Ids of the engine's language strings used as labels (kind LANGUAGE_GENERIC).
    static final int STR_SERVER = 610;
    static final int STR_USERNAME = 611;
    static final int STR_PASSWORD = 612;
    static final int STR_ROOM = 613;
    static final int STR_LOGIN = 614;
    static final int STR_SETTINGS = 629;

    Easymeeting em = Easymeeting.getInstance();

    private EditText etServer = null;
    private EditText etUser = null;
    private EditText etPassword = null;
    private EditText etRoom = null;
    private TextView tvMessage = null;
    private Button btLogin = null;

    /**
     * The message travels in the arguments Bundle, so it is still there if the system recreates
     * the fragment; null shows an empty message line.
     */
    public static LoginFragment newInstance(String msg) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSG, msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login, container, false);
        // The language is read once per view creation, so a later change to em.fLanguage shows
        // only in a new view.
        int lang = em.fLanguage;
        ((TextView) v.findViewById(R.id.tvServer)).setText(em.getLanguageString(STR_SERVER, lang, Utility.LANGUAGE_GENERIC));
        ((TextView) v.findViewById(R.id.tvUser)).setText(em.getLanguageString(STR_USERNAME, lang, Utility.LANGUAGE_GENERIC));
        ((TextView) v.findViewById(R.id.tvPassword)).setText(em.getLanguageString(STR_PASSWORD, lang, Utility.LANGUAGE_GENERIC));
        ((TextView) v.findViewById(R.id.tvRoom)).setText(em.getLanguageString(STR_ROOM, lang, Utility.LANGUAGE_GENERIC));

        SettingsManager settings = SettingsManager.getInstance();
        etServer = v.findViewById(R.id.etServer);
        etUser = v.findViewById(R.id.etUser);
        etPassword = v.findViewById(R.id.etPassword);
        etRoom = v.findViewById(R.id.etRoom);
        etServer.setText(settings.ServerAddress);
        etUser.setText(settings.UserName);
        etPassword.setText(settings.UserPass);
        etRoom.setText(settings.Room);

        tvMessage = v.findViewById(R.id.tvMessage);
        // A fragment created without arguments shows an empty message line.
        tvMessage.setText(getArguments() != null ? getArguments().getString(ARG_MSG) : null);

        btLogin = v.findViewById(R.id.btLogin);
        btLogin.setText(em.getLanguageString(STR_LOGIN, lang, Utility.LANGUAGE_GENERIC));
        btLogin.setOnClickListener(view -> login());

        Button btSettings = v.findViewById(R.id.btSettings);
        btSettings.setText(em.getLanguageString(STR_SETTINGS, lang, Utility.LANGUAGE_GENERIC));
        btSettings.setOnClickListener(view -> startActivity(new Intent(getActivity(), SettingsActivity.class)));

        // Set on every view creation and cleared in onDestroyView only while it still points here,
        // so a newer fragment's registration survives.
        em.loginFragment = this;
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (em.loginFragment == this)
            em.loginFragment = null;
    }

    /**
     * Saves the form through SettingsManager and connects with its values, in the argument order
     * of EasymeetingActivity's link join.
     */
    private void login() {
        SettingsManager settings = SettingsManager.getInstance();
        // Server, user and room are trimmed; the password is kept exactly as typed, spaces
        // included.
        settings.ServerAddress = etServer.getText().toString().trim();
        settings.UserName = etUser.getText().toString().trim();
        settings.UserPass = etPassword.getText().toString();
        settings.Room = etRoom.getText().toString().trim();
        // Saved before connecting, so the form is refilled with these values even if the login
        // fails.
        settings.SaveLoginData();

        Log.d(TAG, "login " + settings.UserName + "@" + settings.ServerAddress + " room " + settings.Room);
        tvMessage.setText("");
        // Stays disabled until terminateLoadingWithError, which blocks a second connect while one
        // is running.
        btLogin.setEnabled(false);
        em.connectionInProgress = true;
        em.ComMode = settings.ComMode;
        // The cast fails unless the host is a LoginActivity; the dialog is stored in that
        // activity's field rather than here.
        LoginActivity activity = (LoginActivity) getActivity();
        activity.loadingDialog = ProgressDialog.show(activity, "", em.getLanguageString(1, em.fLanguage, Utility.LANGUAGE_ERR), true);
        // With UseTLS off, the TLS port argument is 0 instead of TlsServerPort.
        em.connect(settings.UserName, settings.UserPass, settings.Room, settings.ServerAddress,
                settings.FbkServerPort, settings.HttpServerPort, settings.UseTLS ? settings.TlsServerPort : 0,
                "", em.ComMode, false, em.videoEnable, em.fLanguage);
    }

    /**
     * Shows the error of the last try and lets the user try again.
     */
    public void terminateLoadingWithError(String msg) {
        // tvMessage is null until the view is created, so a call before then does nothing.
        if (tvMessage == null)
            return;
        tvMessage.setText(msg);
        btLogin.setEnabled(true);
    }
}

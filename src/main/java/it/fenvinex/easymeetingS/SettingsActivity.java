/*
 * Settings screen that shows and edits the values held by the shared SettingsManager singleton:
 * language, log level, communication protocol, layout style and camera mode. onCreate finds the
 * views and fills the three picker labels through the init*Dialog methods. It then applies
 * translated texts through updateGuiForSelectedLanguage, which runs those init methods again so
 * dialog titles and labels follow the chosen language. Each picker writes its choice into
 * SettingsManager and saves it at once. actionClose saves again, then either finishes or reopens
 * EasymeetingActivity. The activity stores itself in em.settingsActivity, and the dialogs use that
 * reference as their context.
 */
package it.fenvinex.easymeetingS;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import it.beppi.tristatetogglebutton_library.TriStateToggleButton;
import it.fenvinex.easymeetingS.Common.Logger;
import it.fenvinex.easymeetingS.Common.Manager.SettingsManager;

public class SettingsActivity extends EMActivity {

    private static final String TAG = "SETTINGS";

    /**
     * Fetched in onCreate and null until then, so the init methods and
     * updateGuiForSelectedLanguage can only run after that assignment.
     */
    private SettingsManager settings = null;
    Easymeeting em = Easymeeting.getInstance();

    LinearLayout llContainer = null;
    TextView tvLangSelected = null;
    TextView tvVersion = null;
    TextView tvGeneral = null;
    TextView tvLogLevel = null;
    TextView tvCameraType = null;
    TextView tvLanguage = null;
    TextView tvImpBase = null;
    TextView tvLogSelected = null;
    TextView tvComProtocol = null;
    TextView tvProtocolSelected = null;
    Button btSaveClose = null;
    TextView tvConnection = null;
    TextView tvPolicy = null;
    /**
     * Language index used for translated titles; it starts from settings.Language and is replaced
     * by each accepted call to updateGuiForSelectedLanguage.
     */
    int fLanguage = 0;

    /**
     * Time in milliseconds of the last close that actionClose accepted, used to drop repeated
     * taps.
     */
    long tsave_click = 0;

    /**
     * Camera mode text kept apart from its translated prefix, so a language change can rebuild the
     * camera label without reading the toggle again.
     */
    String strCameraType = "";
    String langCameraType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // The dialogs built on later clicks and actionClose reach this instance through
        // em.settingsActivity.
        em.settingsActivity = this;
        // top margin for the container
        llContainer = findViewById(R.id.llContainer);
        // The cast assumes the container's parent supplies MarginLayoutParams; any other kind
        // throws ClassCastException here.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) llContainer.getLayoutParams();
        marginParams.leftMargin = 0;
        marginParams.topMargin = 20;
        marginParams.rightMargin = 0;
        llContainer.setLayoutParams(marginParams);

        settings = SettingsManager.getInstance();
        fLanguage = settings.Language;

        tvLangSelected = findViewById(R.id.tvLangSelected);
        tvVersion = findViewById(R.id.tvVersion);
        tvImpBase = findViewById(R.id.tvImpBase);
        tvGeneral = findViewById(R.id.tvGeneral);
        tvLanguage = findViewById(R.id.tvLanguage);
        tvLogLevel = findViewById(R.id.tvLogLevel);
        tvCameraType = findViewById(R.id.tvCameraType);
        tvComProtocol = findViewById(R.id.tvComProtocol);
        tvLogSelected = findViewById(R.id.tvLogSelected);
        tvProtocolSelected = findViewById(R.id.tvProtocolSelected);
        btSaveClose = findViewById(R.id.btSaveClose);

        tvConnection = findViewById(R.id.tvConnection);
        tvPolicy = findViewById(R.id.tvPolicy);

        // These need the settings instance and the views found above; updateGuiForSelectedLanguage
        // runs them again further down.
        initLangDialog();
        initLogDialog();
        initCommDialog();

        // Maps CameraModeSet 0, 1 and 2 to a label; any other value leaves the text empty, which
        // updateGuiForSelectedLanguage then shows as auto.
        if(settings.CameraModeSet == 0) strCameraType = "auto";
        else if(settings.CameraModeSet == 1) strCameraType = "camera1";
        else if(settings.CameraModeSet == 2) strCameraType = "camera2";

        tvPolicy.setOnClickListener(v -> {
            // open link https of privacy policy
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.vendor.example/easymeeting_privacy_policy.html"));
            startActivity(i);
        });

        // Runs after the camera mapping above, so the camera label shows the stored mode.
        updateGuiForSelectedLanguage(settings.Language);

        // Layout type switch
        SwitchCompat sw = findViewById(R.id.sw_layout);
        TextView tvLayoutType = findViewById(R.id.tvLayoutType);
        // Toggling only changes settings.newLayout in memory; the value is written when
        // actionClose calls SaveSettings.
        sw.setChecked(settings.newLayout);
        if(settings.newLayout){
            tvLayoutType.setText("Layout Type: 2-new style");
        }
        else{
            tvLayoutType.setText("Layout Type: 1-old style");
        }
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.newLayout = isChecked;
                if (isChecked) {
                    tvLayoutType.setText("Layout Type: 2-new style");
                } else {
                    tvLayoutType.setText("Layout Type: 1-old style");
                }
                Toast.makeText(SettingsActivity.this, "The new layout will change on the next call",
                               Toast.LENGTH_SHORT).show();
            }
        });

        // CAMERA CHOOSER
        TriStateToggleButton tstb = findViewById(R.id.tstb_1);
        // The stored mode sets the toggle's start state; the listener below maps off, mid and on
        // back to 0, 1 and 2.
        tstb.setToggleStatus(settings.CameraModeSet);
        tstb.setOnToggleChanged((toggleStatus, booleanToggleStatus, toggleIntValue) -> {
            String strCurTxt = "";
            if (toggleStatus == TriStateToggleButton.ToggleStatus.off) {
                settings.CameraModeSet = 0;
                settings.SaveSettings();
                strCameraType = "auto";
            }
            else if (toggleStatus == TriStateToggleButton.ToggleStatus.mid) {
                settings.CameraModeSet = 1;
                settings.SaveSettings();
                strCameraType = "camera1";
            }
            else if (toggleStatus == TriStateToggleButton.ToggleStatus.on) {
                // Before switching to mode 2, any camera held by an open conference screen is
                // released.
                if(em.conferenceActivity != null){
                    em.conferenceActivity.releaseCamera();
                }
                settings.CameraModeSet = 2;
                settings.SaveSettings();
                strCameraType = "camera2";
            }
            // The label is rebuilt with the current translated prefix, so it matches the selected
            // language.
            strCurTxt = langCameraType + ": " + strCameraType;
            tvCameraType.setText(strCurTxt);
        });
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Back goes through actionClose so that saving, the debounce and the choice of next screen
        // all happen in one place.
        actionClose(null);
    }

    // Language Dialog
    private void initLangDialog() {
        // An out-of-range language index shows the first entry of language_arrays.
        tvLangSelected.setText(getLanguageString(settings.Language));
        // The dialog is built anew on each click, so the preselected item is the current
        // settings.Language rather than the value at init time.
        tvLangSelected.setOnClickListener(arg0 -> new MaterialDialog.Builder(em.settingsActivity)
                .title(em.getLanguageString(625, fLanguage, Utility.LANGUAGE_GENERIC) + ":")
                .items(R.array.language_arrays)
                .itemsCallbackSingleChoice(settings.Language, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // alwaysCallSingleChoiceCallback makes this run on every tap, so choosing
                        // the current language saves nothing and triggers no GUI update.
                        if(which != settings.Language) {
                            settings.Language = which;
                            settings.SaveSettings();
                            em.updateGuiForSelectedLanguage(settings.Language);
                        }
                        return true;
                    }
                })
                .titleColorRes(R.color.black)
                .widgetColorRes(R.color.EM_blue_fg)
                .alwaysCallSingleChoiceCallback()
                .autoDismiss(true)
                .show());
    }

    /**
     * Sets every translated text on this screen for the given language index and refreshes the
     * picker labels and listeners.
     */
    public void updateGuiForSelectedLanguage(int fLang){
        Logger.d("SETTINGS","SettingsActivity::updateGuiForSelectedLanguage");
        // Only values above em.getLangClientNum() are rejected: if it returns 3, an index of 3
        // still passes and 4 returns early.
        if(fLang > em.getLangClientNum()){
            return;
        }
        fLanguage = fLang;
        String version = "";
        try {
            // If the package lookup fails, the version stays empty and the error is only logged.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.getMessage());
        }
        String strVersion = "easymeeting S V. "+ version + " " + Build.CPU_ABI;
        strVersion += " Media component "+ Utility.readVersionComponent(getApplicationContext());
        strVersion += " NDK Revision "+ Utility.read_NDK_Version(getApplicationContext());
        tvVersion.setText(strVersion);
        tvImpBase.setText(em.getLanguageString(629, fLanguage, Utility.LANGUAGE_GENERIC));
        tvGeneral.setText(em.getLanguageString(627, fLanguage, Utility.LANGUAGE_GENERIC));
        tvConnection.setText(em.getLanguageString(628, fLanguage, Utility.LANGUAGE_GENERIC));
        if(tvLogLevel != null) {
            tvLogLevel.setText(em.getLanguageString(624, fLanguage, Utility.LANGUAGE_GENERIC));
        }
        langCameraType = em.getLanguageString(632, fLanguage, Utility.LANGUAGE_GENERIC);
        // An empty camera text, left by an unmapped mode, is shown as auto.
        if(strCameraType == ""){
            strCameraType = "auto";
        }
        String resCam = langCameraType + ": " + strCameraType;
        tvCameraType.setText(resCam);
        tvLanguage.setText(em.getLanguageString(625, fLanguage, Utility.LANGUAGE_GENERIC));
        tvComProtocol.setText(em.getLanguageString(626, fLanguage, Utility.LANGUAGE_GENERIC));
        btSaveClose.setText(em.getLanguageString(258, fLanguage, Utility.LANGUAGE_GENERIC));
        tvPolicy.setText(em.getLanguageString(35, em.fLanguage, Utility.LANGUAGE_GENERIC));
        // To update the dialogs
        initLangDialog();
        initLogDialog();
        initCommDialog();
    }

    /**
     * Returns the display name for a language index; with three entries, an index of 5 or -1
     * returns entry 0.
     */
    private String getLanguageString(final int index) {
        Resources res = getResources();
        String[] str = res.getStringArray(R.array.language_arrays);
        int fLang = index;
        if ((index < 0) || (index >= str.length)) {
            fLang = 0; // fall back to the first entry
        }
        return str[fLang];
    }

    // Log Dialog
    private void initLogDialog() {
        // LogLevel is stored with an offset of 2 from the list position. A level of 3 shows entry
        // 1. A stored level below 2 gives a negative index, which getLogString replaces with entry
        // 0.
        int logLevel = settings.LogLevel - 2;
        tvLogSelected.setText(getLogString(logLevel));
        tvLogSelected.setOnClickListener(arg0 -> {
            // The level is computed again at click time, so the dialog preselects the current
            // level rather than the one read at init.
            int logLevel1 = settings.LogLevel - 2;
            new MaterialDialog.Builder(em.settingsActivity)
                    .title(em.getLanguageString(624, fLanguage, Utility.LANGUAGE_GENERIC) + ":")
                    .items(R.array.loglevel_arrays)
                    .itemsCallbackSingleChoice(logLevel1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // Reverses the offset: picking position 0 stores level 2.
                            int newLogLevel = which + 2;
                            if (newLogLevel != settings.LogLevel) {
                                settings.LogLevel = newLogLevel;
                                settings.SaveSettings();
                                // The label update is posted to the UI thread after the new level
                                // is saved.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int logLevel = settings.LogLevel - 2;
                                        tvLogSelected.setText(getLogString(logLevel));
                                    }
                                });
                            }
                            return true;
                        }
                    })
                    .titleColorRes(R.color.black)
                    .widgetColorRes(R.color.EM_blue_fg)
                    .alwaysCallSingleChoiceCallback()
                    .autoDismiss(true).show();
        });
    }

    // Communication Dialog
    private void initCommDialog() {
        // ComMode is used directly as the position in comprotocol_arrays, with no offset.
        tvProtocolSelected.setText(getCommString(settings.ComMode));
        // The title is a fixed English string, unlike the translated titles of the language and
        // log dialogs.
        tvProtocolSelected.setOnClickListener(arg0 -> new MaterialDialog.Builder(em.settingsActivity)
                .title("Communication Protocol:")
                .items(R.array.comprotocol_arrays)
                .itemsCallbackSingleChoice(settings.ComMode, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(final MaterialDialog dialog, View view, final int which, final CharSequence text) {
                        if(which != settings.ComMode) {
                            settings.ComMode = which;
                            settings.SaveSettings();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvProtocolSelected.setText(getCommString(settings.ComMode));
                                }
                            });
                        }
                        return true;
                    }
                })
                .titleColorRes(R.color.black)
                .widgetColorRes(R.color.EM_blue_fg)
                .alwaysCallSingleChoiceCallback()
                .autoDismiss(true).show());
    }

    /**
     * An out-of-range position falls back to the first log level entry.
     */
    private String getLogString(final int index) {
        Resources res = getResources();
        String[] str = res.getStringArray(R.array.loglevel_arrays);
        int string_index = index;
        if ((index < 0) || (index >= str.length)) {
            string_index = 0; // fall back to the first entry
        }
        return str[string_index];
    }

    /**
     * Same fallback as getLogString, applied to the protocol names.
     */
    private String getCommString(final int index) {
        Resources res = getResources();
        String[] str = res.getStringArray(R.array.comprotocol_arrays);
        int string_index = index;
        if ((index < 0) || (index >= str.length)) {
            string_index = 0;
        }
        return str[string_index];
    }

    // Actions
    public void actionClose(View v){
        // Ignores a call within 800 ms of the last accepted one. With taps at t, t+500 and t+900,
        // the second is dropped and the third is accepted, because it is measured from t.
        if((System.currentTimeMillis() - tsave_click)<=800)
            return;
        tsave_click = System.currentTimeMillis();
        // Persists everything held in memory, including the layout flag that the switch did not
        // save.
        settings.SaveSettings();

        // Close the activity, and open the main activity if there isn't a conference active
        if(em.conferenceActivity != null){
            em.settingsActivity.finish();
        }
        else {
            final Intent i = new Intent(this, EasymeetingActivity.class);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    startActivity(i);
                    em.settingsActivity.finish();
                }
            }, 250);
        }
    }
}

/*
 * Robolectric tests of the settings screen and of SettingsManager. Most start the app, open a
 * SettingsActivity, tap its controls, and then check both the labels shown and what a newly
 * constructed SettingsManager reads back from storage. Dialog choices are made by laying out the
 * MaterialDialog's list and clicking a row, and delayed closes are reached by advancing the main
 * looper by set amounts. The last test checks that the logger writes to a dated file under the
 * app's external storage folder.
 */
package it.fenvinex.easymeetingS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import it.fenvinex.easymeetingS.Common.Logger;
import it.fenvinex.easymeetingS.Common.Manager.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The settings screen, the settings kept across starts, and the file logs. */
public class SettingsTest extends AppTestBase {

    /**
     * Starts the app first and drains the intents it queued, so later getNextStartedActivity calls
     * see only what the settings screen starts.
     */
    private SettingsActivity openSettings() {
        startApp(launchIntent());
        while (shadowOf(app).getNextStartedActivity() != null)
            ;   // the ones started before
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Picks a row of the MaterialDialog that the tap opened, as a user does. */
    private static void pick(int row) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        // The list is measured and laid out at 400x800 so its rows have view holders to click;
        // without a layout pass findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Runs the work the click posted, so the label and the saved setting are updated before
        // the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theScreenShowsTheVersionLineAndTheEnginesLabels() {
        SettingsActivity s = openSettings();
        // Build.CPU_ABI is that of the test runtime, so the expected line is built from it.
        assertEquals("easymeeting S V. 3.8.8 " + Build.CPU_ABI + " Media component 20210226 NDK Revision 21.0",
                text(s, R.id.tvVersion));
        assertEquals("Settings", text(s, R.id.tvImpBase));
        assertEquals("Language", text(s, R.id.tvLanguage));
        assertEquals("English", text(s, R.id.tvLangSelected));
        assertEquals("Camera type: auto", text(s, R.id.tvCameraType));
        assertEquals("Save & close", text(s, R.id.btSaveClose));
        assertEquals("Privacy policy", text(s, R.id.tvPolicy));
        assertEquals("Info", text(s, R.id.tvLogSelected));
        assertEquals("FBK", text(s, R.id.tvProtocolSelected));
    }

    @Test
    public void anotherLanguageIsSavedAndRelabelsTheScreen() {
        SettingsActivity s = openSettings();
        s.findViewById(R.id.tvLangSelected).performClick();
        // Row 1 is Italian: the choice goes to the singleton and to the engine's fLanguage, and
        // relabels the screen at once.
        pick(1);
        assertEquals(1, SettingsManager.getInstance().Language);
        assertEquals(1, em.fLanguage);
        assertEquals("Italiano", text(s, R.id.tvLangSelected));
        assertEquals("Lingua", text(s, R.id.tvLanguage));
        assertEquals("Salva e chiudi", text(s, R.id.btSaveClose));
        // A new SettingsManager reads from storage, so this proves the choice was saved, not just
        // held by the singleton.
        assertEquals(1, new SettingsManager().Language);
    }

    @Test
    public void theDefaultLanguageFollowsTheLocalesLanguageNotItsCountry() {
        startApp(launchIntent());
        Locale before = Locale.getDefault();
        try {
            // For es-AR the language es, not the country AR, must select index 2.
            Locale.setDefault(new Locale("es", "AR"));
            SettingsManager settings = SettingsManager.getInstance();
            settings.ResetDefaultSettings(false);
            assertEquals(2, settings.Language);
        } finally {
            // The default locale is restored so later tests don't run under Spanish.
            Locale.setDefault(before);
        }
    }

    @Test
    public void theLogLevelAndProtocolDialogsSaveTheirChoice() {
        SettingsActivity s = openSettings();
        s.findViewById(R.id.tvLogSelected).performClick();
        // Row 2 of the log dialog is Warning; row 1 of the protocol dialog is HTTP, saved as
        // ComMode 1.
        pick(2);
        assertEquals("Warning", text(s, R.id.tvLogSelected));
        s.findViewById(R.id.tvProtocolSelected).performClick();
        pick(1);
        assertEquals("HTTP", text(s, R.id.tvProtocolSelected));
        SettingsManager saved = new SettingsManager();
        assertEquals(Config.LOG_WARNING, saved.LogLevel);
        assertEquals(1, saved.ComMode);
    }

    @Test
    public void theCameraToggleSavesAtOnceAndCamera2ReleasesTheConferencesCamera() {
        addFrontCamera();
        // With a front camera added and login argument 1, the settings screen shows camera1 and
        // the conference holds an open camera.
        ConferenceActivity c = loginToConference("alice", 1);
        assertNotNull(ReflectionHelpers.getField(c, "camera"));
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Camera type: camera1", text(s, R.id.tvCameraType));
        // The toggle goes camera1, camera2, auto, saving 2 and then 0 immediately; reaching
        // camera2 also clears the conference's camera field.
        s.findViewById(R.id.tstb_1).performClick();
        assertEquals("Camera type: camera2", text(s, R.id.tvCameraType));
        assertEquals(2, new SettingsManager().CameraModeSet);
        assertNull(ReflectionHelpers.getField(c, "camera"));
        s.findViewById(R.id.tstb_1).performClick();
        assertEquals("Camera type: auto", text(s, R.id.tvCameraType));
        assertEquals(0, new SettingsManager().CameraModeSet);
    }

    @Test
    public void theLayoutSwitchShowsItsLabelAndIsSavedBySaveAndClose() {
        SettingsActivity s = openSettings();
        assertEquals("Layout Type: 1-old style", text(s, R.id.tvLayoutType));
        // The switch only relabels and toasts; newLayout stays false until Save & close stores it.
        s.findViewById(R.id.sw_layout).performClick();
        assertEquals("Layout Type: 2-new style", text(s, R.id.tvLayoutType));
        assertEquals("The new layout will change on the next call", ShadowToast.getTextOfLatestToast());
        assertFalse(new SettingsManager().newLayout);
        s.findViewById(R.id.btSaveClose).performClick();
        assertTrue(new SettingsManager().newLayout);
    }

    @Test
    public void thePrivacyLabelOpensABrowser() {
        SettingsActivity s = openSettings();
        s.findViewById(R.id.tvPolicy).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
    }

    @Test
    public void saveAndCloseStartsTheMainScreenOnceAfter250Ms() {
        SettingsActivity s = openSettings();
        // Two clicks still give one start: nothing has started at 200 ms, exactly one
        // EasymeetingActivity has by 300 ms, and the queue is then empty.
        s.findViewById(R.id.btSaveClose).performClick();
        s.findViewById(R.id.btSaveClose).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(EasymeetingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(s.isFinishing());
    }

    @Test
    public void backSavesAndClosesToo() {
        SettingsActivity s = openSettings();
        // Back runs the same delayed save and close; 300 ms is past the 250 ms delay.
        s.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(EasymeetingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Test
    public void theLastLoginFlagAndTheMenuStatesReadBackAsSaved() {
        startApp(launchIntent());
        SettingsManager settings = SettingsManager.getInstance();
        // On a fresh start the last-login flag reads false.
        assertFalse(settings.isLastLoginSuccessful(app));
        settings.setLastLoginSuccessful(app, true);
        settings.saveTopMenuStatus(app, true);
        settings.saveBottomMenuStatus(app, false);
        SettingsManager next = new SettingsManager();
        assertTrue(next.isLastLoginSuccessful(app));
        assertTrue(next.getTopMenuStatus(app));
        assertFalse(next.getBottomMenuStatus(app));
        // The stored map, turned into text, contains no "true" even though two true values were
        // saved.
        String stored = app.getSharedPreferences("emprefs", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored.contains("true"));
    }

    @Test
    public void logsGoToADatedFileUnderTheAppsFolder() throws Exception {
        // The permission is granted before the start; the app folder doesn't exist until the
        // started app creates it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File appFolder = new File(Environment.getExternalStorageDirectory(), "easymeeting S");
        assertFalse(appFolder.exists());
        startApp(launchIntent());
        Logger.e("LogTest", "written to the file");
        // The file name is the current date as yyyyMMdd followed by _emocLog.txt, inside the Log
        // folder.
        File log = new File(appFolder, "Log/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_emocLog.txt");
        // The message follows a prefix that ends with an asterisk and two spaces.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("*  written to the file"));
        // The launch file is absent until saveLaunchFile writes it.
        assertFalse(Logger.launchFileExists());
        Logger.saveLaunchFile();
        assertTrue(Logger.launchFileExists());
    }
}

/*
 * Robolectric tests of the app's entry paths: a plain start with its login form and permission
 * request, a typed login, a join from an easymeeting link, a LinkId guest join, and a join from a
 * meeting file given as a file URI. Each starts EasymeetingActivity with a built intent, then
 * checks the ConferenceActivity it starts, the engine's connection state, a toast, an alert dialog
 * or the form's message. Some joins also check that the password shows up in no log line and in no
 * stored preference as plain text.
 */
package it.fenvinex.easymeetingS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import it.fenvinex.easymeetingS.Common.Manager.AudioStateManager;
import it.fenvinex.easymeetingS.Common.Manager.SettingsManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.net.URLEncoder;

/** The start, the login form, and the joins from a link or a meeting file. */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void startShowsTheLoginFormAndAsksThePermissions() {
        EasymeetingActivity a = startApp(launchIntent());
        assertNotNull(em.loginFragment);
        assertEquals("Server", text(a, R.id.tvServer));
        assertEquals("Login", text(a, R.id.btLogin));
        // One request must include at least the camera, microphone and phone-state permissions.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).containsAll(java.util.Arrays.asList(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)));
    }

    @Test
    public void aDeniedPermissionToastsAndFinishes() {
        EasymeetingActivity a = startApp(launchIntent());
        // A single denial among granted permissions is enough to toast and finish.
        a.onRequestPermissionsResult(EasymeetingActivity.MY_PERMISSIONS_REQUEST_ALL,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("The app cannot function properly without the requested permissions", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginOpensTheConferenceAndTheNextStartShowsTheSavedLogin() {
        EasymeetingActivity a = startApp(launchIntent());
        fillForm(a, "conf.local", "alice", "s3cret!", "room1");
        a.findViewById(R.id.btLogin).performClick();
        // The click sets connectionInProgress before the conference screen starts.
        assertTrue(em.connectionInProgress);
        Intent next = nextStartedActivityAfterLogin();
        assertEquals(ConferenceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(em.isConnected());
        assertEquals("alice", em.getCurrentUserName());

        String stored = app.getSharedPreferences("emprefs", Context.MODE_PRIVATE).getAll().toString();
        // None of the four typed values may appear in the stored preferences as plain text.
        for (String plain : new String[]{"alice", "s3cret!", "room1", "conf.local"})
            assertFalse(plain + " stored in plain text", stored.contains(plain));

        // After newProcess the form is refilled from storage with all four values readable again.
        newProcess();
        EasymeetingActivity again = startApp(launchIntent());
        assertEquals("conf.local", text(again, R.id.etServer));
        assertEquals("alice", text(again, R.id.etUser));
        assertEquals("s3cret!", text(again, R.id.etPassword));
        assertEquals("room1", text(again, R.id.etRoom));
    }

    @Test
    public void theRestartMessageShowsOnTheFormAndAResumeAddsNoSecondForm() {
        Intent restart = launchIntent().putExtra(LoginActivity.EXTRA_KEY_LOGIN_MSG, "Server closed the conference");
        ActivityController<EasymeetingActivity> controller = launch(restart);
        assertEquals("Server closed the conference", text(controller.get(), R.id.tvMessage));
        // Pausing and resuming must not push a second login fragment, so the back stack stays at
        // one entry.
        controller.pause().resume();
        idle();
        assertEquals(1, controller.get().getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aRefusedLoginShowsTheEnginesMessageOnTheForm() {
        EasymeetingActivity a = startApp(launchIntent());
        // An empty password makes the engine refuse the login.
        fillForm(a, "conf.local", "alice", "", "room1");
        a.findViewById(R.id.btLogin).performClick();
        waitFor("the refusal", () -> !text(a, R.id.tvMessage).isEmpty());
        assertEquals("Login refused: server, user name, password and room are required", text(a, R.id.tvMessage));
        assertFalse(em.connectionInProgress);
        assertFalse(em.isConnected());
        // After a refusal the login button is enabled again for another try.
        assertTrue(a.findViewById(R.id.btLogin).isEnabled());
    }

    private Intent linkIntent(String link) throws Exception {
        Intent i = new Intent("it.fenvinex.easymeetingS.LAUNCH");
        // The whole join link is URL-encoded into the query parameter of a launch URI.
        i.setData(Uri.parse("easymeeting://launch?query=" + URLEncoder.encode(link, "utf-8")));
        return i;
    }

    private static void assertNotLogged(String secret) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.tag + " logs the password", String.valueOf(item.msg).contains(secret));
    }

    @Test
    public void aLinkJoinConnectsAndOpensTheConference() throws Exception {
        // The host is written with %2E for its dot; onlyaudio=1 is expected to leave video off and
        // the start mode at START_EMOC.
        startApp(linkIntent("easymeeting://conf%2Elocal?username=bob&password=Pw7secret&room=r2&onlyaudio=1"));
        Intent next = nextStartedActivityAfterLogin();
        assertNotLogged("Pw7secret");
        assertEquals(ConferenceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bob", em.getCurrentUserName());
        assertFalse(em.videoEnable);
        assertEquals(Easymeeting.START_EMOC, em.startMode);
    }

    @Test
    public void aLinkWithoutARoomFinishesWithoutConnecting() throws Exception {
        EasymeetingActivity a = startApp(linkIntent("easymeeting://conf.local?username=bob&password=Pw7secret"));
        assertNotLogged("Pw7secret");
        assertTrue(a.isFinishing());
        assertFalse(em.connectionInProgress);
        // The sleep and idle() give a stray background connect time to finish, so the final check
        // shows none took place.
        Thread.sleep(200);
        idle();
        assertFalse(em.isConnected());
    }

    private Intent ivqIntent(File file) {
        // The ivq parameter carries the meeting file's absolute path.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("file:///meeting?ivq=" + file.getAbsolutePath()));
    }

    private File meetingFile(String content) throws Exception {
        // Meeting files are key=value lines, written to a temporary .ivq file in the app's files
        // folder.
        File f = File.createTempFile("meeting", ".ivq", app.getFilesDir());
        try (FileWriter w = new FileWriter(f)) {
            w.write(content);
        }
        return f;
    }

    @Test
    public void aMeetingFileJoinsItsRoom() throws Exception {
        startApp(ivqIntent(meetingFile("server=conf.local\nusername=carol\npassword=pw\nroom=r3\n")));
        Intent next = nextStartedActivityAfterLogin();
        assertEquals(ConferenceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("carol", em.getCurrentUserName());
    }

    @Test
    public void aMeetingFileWithoutARoomIsNotValid() throws Exception {
        EasymeetingActivity a = startApp(ivqIntent(meetingFile("server=conf.local\nusername=carol\npassword=pw\n")));
        // The expected toast ends with a space.
        assertEquals("easymeeting: File not valid! ", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLinkIdJoinsAsGuest() {
        // A LinkId with no user name joins as guest.
        Intent i = new Intent("it.fenvinex.easymeetingS.LAUNCH", Uri.parse("easymeeting://launch?LinkId=abc123"));
        startApp(i);
        nextStartedActivityAfterLogin();
        assertEquals("guest", em.getCurrentUserName());
    }

    @Test
    public void aMeetingFileDuringAConferenceIsRefused() throws Exception {
        // A non-zero currentUserId makes the engine count as already in a conference, so the file
        // is refused.
        ReflectionHelpers.setField(em, "currentUserId", 7);
        EasymeetingActivity a = startApp(ivqIntent(meetingFile("server=s\nusername=u\npassword=p\nroom=r\n")));
        assertEquals("You are already in a conference", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aTlsLoginWithoutACertificateShowsTheSslError() throws Exception {
        // The tlsport parameter asks for TLS; the error dialog shows up asynchronously, so the
        // test polls until it appears.
        startApp(linkIntent("easymeeting://conf.local?username=bob&password=pw&room=r2&tlsport=9010"));
        waitFor("the SSL error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Secure connection error", shadowOf(dialog).getTitle().toString());
        assertEquals("No certificate found for the TLS connection", shadowOf(dialog).getMessage().toString());
        assertFalse(em.isConnected());
    }
}

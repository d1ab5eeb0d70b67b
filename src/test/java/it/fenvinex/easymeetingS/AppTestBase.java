package it.fenvinex.easymeetingS;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.brarolor.bdSES;

import it.fenvinex.easymeetingS.Common.Manager.AudioStateManager;
import it.fenvinex.easymeetingS.Common.Manager.SettingsManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each test is a fresh start of the app: the process-wide singletons are dropped, as a new
 * process would have none, and the host stands for the phone's parts (its pid, a microphone).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final short MIC_LEVEL = 1000;
    protected Application app;
    protected Easymeeting em;

    @Before
    public void newProcess() {
        app = RuntimeEnvironment.getApplication();
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        ReflectionHelpers.setStaticField(Easymeeting.class, "instance", null);
        ReflectionHelpers.setStaticField(Easymeeting.class, "bdSES_Cl", null);
        ReflectionHelpers.setStaticField(bdSES.class, "bdSES_reference", null);
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AudioStateManager.class, "instance", null);
        em = Easymeeting.getInstance();
        ReflectionHelpers.setStaticField(AudioStateManager.class, "em", em);
        micHears(MIC_LEVEL);
    }

    /** The phone's microphone hears a steady level, at its real pace: 48 samples a millisecond. */
    protected static void micHears(short level) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, level);
                try {
                    Thread.sleep(Math.max(1, sizeInShorts / 48));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
    }

    /** The phone's front camera, for android.hardware.Camera. */
    protected static void addFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; engine answers come from other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected EasymeetingActivity startApp(Intent intent) {
        return launch(intent).get();
    }

    /** Starts the app and lets it run past the login form's 500 ms delay. */
    protected ActivityController<EasymeetingActivity> launch(Intent intent) {
        ActivityController<EasymeetingActivity> controller = Robolectric.buildActivity(EasymeetingActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return controller;
    }

    protected Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    protected static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the engine's login thread has reported the user, then the activity it opened. */
    protected Intent nextStartedActivityAfterLogin() {
        List<?> pending = ReflectionHelpers.getField(em, "usersToBeActivated");
        waitFor("the engine to report the user", () -> !pending.isEmpty());
        waitFor("the conference to open", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Logs in from the form, as a user does; gives the intent of the screen that the login opens. */
    protected Intent loginFromForm(String user) {
        EasymeetingActivity a = startApp(launchIntent());
        fillForm(a, "conf.local", user, "secret", "room1");
        a.findViewById(R.id.btLogin).performClick();
        return nextStartedActivityAfterLogin();
    }

    protected ActivityController<ConferenceActivity> openConference(Intent intent) {
        ActivityController<ConferenceActivity> controller = Robolectric.buildActivity(ConferenceActivity.class, intent).setup();
        idle();
        return controller;
    }

    protected ConferenceActivity loginToConference(String user) {
        return openConference(loginFromForm(user)).get();
    }

    /** As loginToConference, with the camera mode that the settings screen would have saved. */
    protected ConferenceActivity loginToConference(String user, int cameraMode) {
        Intent next = loginFromForm(user);
        SettingsManager.getInstance().CameraModeSet = cameraMode;
        return openConference(next).get();
    }

    protected static void fillForm(android.app.Activity a, String server, String user, String password, String room) {
        ((TextView) a.findViewById(R.id.etServer)).setText(server);
        ((TextView) a.findViewById(R.id.etUser)).setText(user);
        ((TextView) a.findViewById(R.id.etPassword)).setText(password);
        ((TextView) a.findViewById(R.id.etRoom)).setText(room);
    }
}

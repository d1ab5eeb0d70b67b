/*
 * Robolectric tests that log into a conference and then drive the conference screen's buttons, the
 * engine's remote requests and system broadcasts, checking the audio route, the views and the
 * engine's log lines that result. Tests that check played audio register a ShadowAudioTrack
 * listener that collects every written buffer, and the @After method removes it so buffers never
 * land in a later test's list. Checks on played audio read the first 16-bit sample of the newest
 * buffer. Checks for silence sample the list over a fixed window.
 */
package it.fenvinex.easymeetingS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolor.bdSES;

import it.fenvinex.easymeetingS.Common.Manager.AudioStateManager;
import it.fenvinex.easymeetingS.Common.Manager.SettingsManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The conference controls, the engine's remote events and the audio routes. */
public class ControlsTest extends AppTestBase {
    /**
     * Appended by whichever thread writes to the AudioTrack while the test thread clears and reads
     * it; the copy-on-write list lets both happen without locking.
     */
    private final List<byte[]> played = new CopyOnWriteArrayList<>();
    /**
     * Keeps each buffer written to any AudioTrack; only tests that check the played audio register
     * it.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener player = (track, data, format) -> played.add(data);

    @After
    public void leave() {
        // The listener registration is static and outlives the test, so it is removed here rather
        // than left to collect into the next test.
        ShadowAudioTrack.removeAudioDataListener(player);
        // Disconnects only when a conference screen was opened, which some tests, such as the
        // bdSES one, never do.
        if (em.conferenceActivity != null)
            em.disconnect();
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Joins every message logged under the engine's EM_BK tag, one per line, so a test can look
     * for an answer line with contains.
     */
    private static String engineLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EM_BK"))
            log.append(item.msg).append('\n');
        return log.toString();
    }

    /** The microphone's samples, through the engine, reach the player as 16-bit little-endian. */
    private void waitForPlayedLevel(int level) {
        // Clearing first means only buffers written after this call count, so a buffer from before
        // a mute or gain change can't satisfy the check.
        played.clear();
        waitFor("the microphone to be played", () -> !played.isEmpty());
        // The newest buffer is taken because it reflects the latest gain or mute state.
        byte[] data = played.get(played.size() - 1);
        // Low byte first with the high byte's sign kept: bytes 0x30 and 0xF8 give 48 | (-8 << 8) =
        // -2000, while masking the low byte stops its own sign bit from spreading.
        assertEquals(level, (short) ((data[0] & 0xff) | (data[1] << 8)));
    }

    /**
     * The first sleep lets buffers already in flight arrive before the clear; any buffer appended
     * in the following 200 ms fails the test, though nothing later than that window is checked.
     */
    private void assertNothingPlayed() throws InterruptedException {
        Thread.sleep(100);
        played.clear();
        Thread.sleep(200);
        assertTrue(played.isEmpty());
    }

    @Test
    public void theMicButtonMutesAndUnmutesTheUsersVoice() throws Exception {
        ShadowAudioTrack.addAudioDataListener(player);
        ConferenceActivity c = loginToConference("alice");
        // Hearing the unmuted level first shows the audio path works, so the silence after the
        // mute click can't come from an engine that never played.
        waitForPlayedLevel(MIC_LEVEL);

        c.findViewById(R.id.btMic).performClick();
        assertFalse(em.getAudioSend());
        assertEquals("Mic off", text(c, R.id.btMic));
        assertNothingPlayed();

        c.findViewById(R.id.btMic).performClick();
        assertEquals("Mic on", text(c, R.id.btMic));
        waitForPlayedLevel(MIC_LEVEL);

        // leaving stops the recorder only once its thread has ended
        Thread recording = ReflectionHelpers.getField(ReflectionHelpers.getField(em, "emAudio"), "recordingThread");
        // The thread reference is read before disconnecting; isAlive being false as soon as
        // disconnect returns means the call doesn't come back while the recording thread still
        // runs.
        em.disconnect();
        assertFalse(recording.isAlive());
    }

    @Test
    public void aMicGainAboveOneClipsLoudNegativeSamplesAtTheMinimum() {
        // The sample is set before the login so the recorder starts with it: doubled, -20000
        // becomes -40000, below Short.MIN_VALUE (-32768), and the played sample must stop there
        // rather than wrap to 25536.
        micHears((short) -20000);
        ShadowAudioTrack.addAudioDataListener(player);
        ConferenceActivity c = loginToConference("alice");
        c.setMicVolume(2f);
        waitForPlayedLevel(Short.MIN_VALUE);
    }

    @Test
    public void aPhoneCallMutesTheEngineUntilItEnds() throws Exception {
        ShadowAudioTrack.addAudioDataListener(player);
        loginToConference("alice");
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing must silence the microphone; idle() runs after each state change so the
        // phone-state listener has acted before the check.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertNothingPlayed();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        // The same level returns once the call is idle, so the mute is undone and the engine keeps
        // running.
        waitForPlayedLevel(MIC_LEVEL);
    }

    @Test
    public void aRemoteAudioLevelWriteSetsTheCallVolumeAndTheMicGain() {
        ShadowAudioTrack.addAudioDataListener(player);
        loginToConference("alice");
        int max = audio().getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // The arguments come back unchanged in the logged answer; the test expects 65535 to set
        // the voice-call stream to its maximum and 32767 to become a mic gain of 32767/65535,
        // about 0.5.
        em.rcReqWriteAudioLvl(9, 65535, 32767);
        idle();
        assertEquals(max, audio().getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(0.5f, em.getMicGain(), 0.001f);
        assertTrue(engineLog().contains("LOG:ansWriteAudioLvl 9 65535 32767"));
        // The expected sample is MIC_LEVEL times 0.49999, truncated by the int cast; a level of
        // 1000, for example, would give 499.
        waitForPlayedLevel((int) (MIC_LEVEL * (32767 / 65535f)));

        // The read answer repeats the values just written.
        em.rcReqReadAudioLvl(9);
        idle();
        assertTrue(engineLog().contains("LOG:ansReadAudioLvl 9 65535 32767"));
    }

    @Test
    public void aRemoteMicStatusWriteMutesAndIsReadBack() {
        ConferenceActivity c = loginToConference("alice");
        // The false passed last is logged as 0 in the answer line.
        em.rcReqWriteMicStatus(9, 0, false);
        idle();
        assertEquals("Mic off", text(c, R.id.btMic));
        // No idle() follows the read request: its answer must already be logged when the call
        // returns.
        em.rcReqReadMicStatus(9);
        assertTrue(engineLog().contains("LOG:ansWriteMicStatus 9 0 0"));
        assertTrue(engineLog().contains("LOG:ansReadMicStatus 9 0 0"));
    }

    @Test
    public void aHeadsetTakesTheAudioAndUnpluggingItBringsBackTheSpeaker() {
        ConferenceActivity c = loginToConference("alice");
        AudioStateManager state = AudioStateManager.getInstance();
        // Login starts on the loudspeaker with no headset; each plug broadcast moves the shared
        // AudioStateManager singleton between the two handsfree states.
        assertEquals(AudioStateManager.HANDSFREE_NO_HEADSET, state.actualSystemState);
        assertTrue(audio().isSpeakerphoneOn());
        assertEquals("Speaker", text(c, R.id.btSpeaker));

        // In ACTION_HEADSET_PLUG the state extra is 1 for plugged in and 0 for unplugged.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertEquals(AudioStateManager.HANDSFREE_WITH_HEADSET, state.actualSystemState);
        assertFalse(audio().isSpeakerphoneOn());
        assertEquals("Handset", text(c, R.id.btSpeaker));

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertEquals(AudioStateManager.HANDSFREE_NO_HEADSET, state.actualSystemState);
        assertTrue(audio().isSpeakerphoneOn());
    }

    @Test
    public void theSpeakerButtonSwitchesBetweenSpeakerAndHandset() {
        ConferenceActivity c = loginToConference("alice");
        // Each click toggles between TELEPHONE_PRESET and HANDSFREE_PRESET, states distinct from
        // the HANDSFREE_NO_HEADSET reached at login; the label names the route in use.
        c.findViewById(R.id.btSpeaker).performClick();
        assertEquals(AudioStateManager.TELEPHONE_PRESET, AudioStateManager.getInstance().actualSystemState);
        assertFalse(audio().isSpeakerphoneOn());
        assertEquals("Handset", text(c, R.id.btSpeaker));
        c.findViewById(R.id.btSpeaker).performClick();
        assertEquals(AudioStateManager.HANDSFREE_PRESET, AudioStateManager.getInstance().actualSystemState);
        assertTrue(audio().isSpeakerphoneOn());
        assertEquals("Speaker", text(c, R.id.btSpeaker));
    }

    @Test
    public void theBluetoothButtonLooksForTheHeadset() {
        ConferenceActivity c = loginToConference("alice");
        // The button starts disabled, yet performClick still runs its click listener, which shows
        // the searching label.
        assertFalse(c.findViewById(R.id.btBluetooth).isEnabled());
        c.findViewById(R.id.btBluetooth).performClick();
        assertEquals("BT...", text(c, R.id.btBluetooth));
    }

    @Test
    public void withBdsesTheRoutesGoThroughTheSdk() {
        // No login here: the app is only started, then the bdSES instance is created and the route
        // setters are called directly.
        startApp(launchIntent());
        em.CreateBdses(app);
        // Route codes as the assertions read them: 1 on the handset, 0 after the speaker setter, 2
        // after the Bluetooth setter.
        bdSES sdk = em.getBdsesInstance();
        assertEquals(1, sdk.getAudioRoute());       // the phone starts on its handset
        em.SetHandsfreeModeSpeaker();
        assertEquals(0, sdk.getAudioRoute());
        assertTrue(audio().isSpeakerphoneOn());
        em.SetHandsetMode();
        assertTrue(em.isHandsetMode());
        assertFalse(audio().isSpeakerphoneOn());
        em.SetBluetoothtSpeaker();
        assertEquals(2, sdk.getAudioRoute());
        // The static scoBtEnabled flag is set by the Bluetooth route and cleared again by the
        // handset setter at the end.
        assertTrue((Boolean) ReflectionHelpers.getStaticField(bdSES.class, "scoBtEnabled"));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertEquals(2, sdk.getAudioRoute());       // unplugging a wired headset keeps Bluetooth
        em.SetHandsetMode();
        assertFalse((Boolean) ReflectionHelpers.getStaticField(bdSES.class, "scoBtEnabled"));
    }

    @Test
    public void askingToSpeakShowsTheAnswer() {
        ConferenceActivity c = loginToConference("alice");
        assertEquals("Ask to speak", text(c, R.id.btBooking));
        c.findViewById(R.id.btBooking).performClick();
        // idle() lets the answer to the request update the label before it is read.
        idle();
        assertEquals("Release", text(c, R.id.btBooking));
        c.findViewById(R.id.btBooking).performClick();
        idle();
        assertEquals("Ask to speak", text(c, R.id.btBooking));
    }

    @Test
    public void aSharedScreenIsDrawnWithItsCursor() {
        ConferenceActivity c = loginToConference("alice");
        em.enableScreenSharing(true);
        idle();
        EMView screen = c.emViews[Config.SCREENSHARE_VIEW_ID];
        assertEquals(View.VISIBLE, screen.getVisibility());

        // The pointer is placed before any frame arrives; its x of 2 is checked below against the
        // 4-pixel-wide image.
        em.setVideoPointer(1, 1);
        em.drawTunnelPointer(2, 1);
        idle();
        // Four bytes per pixel for a 4 by 2 image, 32 bytes in all, every one 0xff.
        ByteBuffer pixels = ByteBuffer.allocateDirect(4 * 2 * 4);
        while (pixels.hasRemaining())
            pixels.put((byte) 0xff);
        // The last two arguments are the width and height the shown bitmap must have; the test
        // also expects the view mirrored (scaleX -1) and drawn at half alpha.
        em.enableScreenView(7, 1, pixels, 32, true, 4, 2);
        idle();
        Bitmap shown = ((BitmapDrawable) screen.screenshareView.getDrawable()).getBitmap();
        assertEquals(4, shown.getWidth());
        assertEquals(2, shown.getHeight());
        assertEquals(-1f, screen.screenshareView.getScaleX(), 0f);
        assertEquals(0.5f, screen.screenshareView.getAlpha(), 0f);
        assertEquals(View.VISIBLE, screen.cursor.getVisibility());
        // Fit-inside scale: on a 600x200 view, min(150, 100) = 100, so the 400-pixel image is
        // centred with a (600 - 400) / 2 = 100 margin and pointer x 2 lands at 100 + 2 * 100 =
        // 300.
        float scale = Math.min(screen.getWidth() / 4f, screen.getHeight() / 2f);
        assertEquals((int) ((screen.getWidth() - 4 * scale) / 2 + 2 * scale),
                ((RelativeLayout.LayoutParams) screen.cursor.getLayoutParams()).leftMargin);

        em.enableScreenSharing(false);
        idle();
        assertEquals(View.GONE, screen.getVisibility());
        // Stopping the share clears the bitmap instead of leaving the last frame on the view.
        assertEquals(null, ((BitmapDrawable) screen.screenshareView.getDrawable()).getBitmap());
    }

    @Test
    public void theRemotePointerShowsOnItsVideoTileAndHides() {
        ConferenceActivity c = loginToConference("alice");
        EMView tile = c.getViewForChannel(1);
        // The test expects a first argument of 1 to show the pointer on channel 1's tile and 0 to
        // hide it; drawTunnelPointer gives it a position.
        em.setVideoPointer(1, 1);
        em.drawTunnelPointer(0, 0);
        idle();
        assertEquals(View.VISIBLE, tile.pointer.getVisibility());
        em.setVideoPointer(0, 1);
        idle();
        assertEquals(View.GONE, tile.pointer.getVisibility());
    }

    @Test
    public void aRecordingMarkFollowsTheServerAndIsKeptUntilTheScreenOpens() {
        Intent next = loginFromForm("alice");
        // The mark arrives after the login but before the conference screen exists, so the engine
        // has to hold it in userRecList and apply it when the screen builds its light views,
        // leaving the list empty.
        em.userRec(em.getCurrentUserId(), 1, 1);
        ConferenceActivity c = openConference(next).get();
        // The first child of llLight is taken as the current user's light view.
        EMLightView me = (EMLightView) ((LinearLayout) c.findViewById(R.id.llLight)).getChildAt(0);
        assertTrue(me.isRecording);
        assertTrue(em.userRecList.isEmpty());
        em.userRec(em.getCurrentUserId(), 1, 0);
        idle();
        assertFalse(me.isRecording);
    }

    @Test
    public void theStopperStartsAndStopsOnTheServersRequest() {
        ConferenceActivity c = loginToConference("alice");
        View stopper = c.findViewById(R.id.tvStopper);
        // Command 0x1b with "1" leaves the stopper hidden; 0x1a with "1" shows it and with "0"
        // hides it again.
        em.genericReq(1, 0x1b, "1", "", "");
        idle();
        assertEquals(View.GONE, stopper.getVisibility());
        em.genericReq(1, 0x1a, "1", "", "");
        idle();
        assertEquals(View.VISIBLE, stopper.getVisibility());
        em.genericReq(1, 0x1a, "0", "", "");
        idle();
        assertEquals(View.GONE, stopper.getVisibility());
    }

    /**
     * A down and an up 50 ms apart at x 100 with no move events between them; the vertical
     * distance decides the gesture.
     */
    private static void swipe(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void swipesHideAndShowTheControlsAndTheStateIsKept() {
        ConferenceActivity c = loginToConference("alice");
        View root = c.findViewById(R.id.rlConference);
        // A 200-pixel downward swipe hides both bars and saves true as the bottom menu state.
        swipe(root, 100, 300);
        assertEquals(View.GONE, c.findViewById(R.id.llControls).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.llTop).getVisibility());
        assertTrue(SettingsManager.getInstance().getBottomMenuStatus(c));
        swipe(root, 300, 290);      // too short
        assertEquals(View.GONE, c.findViewById(R.id.llControls).getVisibility());
        // An upward swipe of 200 pixels shows the controls again and stores false for the top
        // menu.
        swipe(root, 300, 100);
        assertEquals(View.VISIBLE, c.findViewById(R.id.llControls).getVisibility());
        assertFalse(SettingsManager.getInstance().getTopMenuStatus(c));
    }

    @Test
    public void settingsOpenFromTheConferenceAndSaveAndCloseComesBack() {
        ConferenceActivity c = loginToConference("alice");
        // getNextStartedActivity removes one intent per call, so the loop empties the queue left
        // by the login.
        while (shadowOf(app).getNextStartedActivity() != null)
            ;   // the ones started before
        c.findViewById(R.id.btSettings).performClick();
        Intent opened = shadowOf(c).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        // Opened from the conference, Save & close finishes the settings screen and the test
        // expects no further activity to be queued.
        s.findViewById(R.id.btSaveClose).performClick();
        assertTrue(s.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}

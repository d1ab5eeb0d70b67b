/*
 * Runs the conference screen around the Easymeeting singleton. onCreate builds a fixed array of
 * video tiles inside flVideo and registers the activity with em. It then replays the recording ids
 * queued in em.userRecList, applies any frame size em already knows, and starts the local camera.
 * Participant events move a user between the thumbnail strip and a video tile, and each change of
 * tile visibility reruns layoutVideoViews to rebuild the grid. Shared-screen frames built on
 * another thread reach the UI thread through screenShareBitmap and the pointer fields. Local video
 * goes out through either the old Camera API or camera2 on its own HandlerThread, and
 * releaseCamera tears down whichever path was started.
 */
package it.fenvinex.easymeetingS;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.fenvinex.easymeetingS.Camera2.AutoFitTextureView;
import it.fenvinex.easymeetingS.Common.Listener.CustomPhoneStateListener;
import it.fenvinex.easymeetingS.Common.Listener.LayoutTouchListener;
import it.fenvinex.easymeetingS.Common.Manager.AudioStateManager;
import it.fenvinex.easymeetingS.Common.Manager.SettingsManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The conference screen: a video tile (EMView) per channel and the shared-screen tile, a strip of
 * participants (EMLightView), the local camera, the controls, and the engine's events that
 * Easymeeting hands on.
 */
public class ConferenceActivity extends Activity {
    private static final String TAG = "CONF";
    /**
     * Capture size requested on both camera paths; camera2 also uses it for the preview texture
     * buffer and for the 4:3 aspect ratio of the AutoFitTextureView.
     */
    private static final int CAPTURE_WIDTH = 640;
    private static final int CAPTURE_HEIGHT = 480;
    /**
     * Size of each participant thumbnail in the strip, converted to pixels by screen density in
     * userEnteredOnChannel.
     */
    private static final int LIGHT_VIEW_WIDTH_DP = 80;
    private static final int LIGHT_VIEW_HEIGHT_DP = 60;

    /**
     * Shared engine singleton; the activity reads conference state from it (frame size, queued
     * recordings, the video flag) and registers itself on it.
     */
    Easymeeting em = Easymeeting.getInstance();
    private SettingsManager settings = null;

    /**
     * Public so code outside this class can feed it touch events; its SimpleOnGestureListener
     * overrides nothing, so every gesture callback gives the default answer.
     */
    public GestureDetector gestureDetector = null;

    /** Video tiles; the one at Config.SCREENSHARE_VIEW_ID shows the shared screen. */
    EMView[] emViews = new EMView[Config.MAX_VIEWS];

    private FrameLayout flVideo = null;
    private FrameLayout flCamera = null;
    private LinearLayout llLight = null;
    private View llTop = null;
    private View llControls = null;
    private Chronometer tvStopper = null;
    private Button btMic = null;
    private Button btSpeaker = null;
    private Button btBluetooth = null;
    private Button btBooking = null;

    /**
     * State of the ask-to-speak button. Only showBooking writes it, and the click handler reads it
     * to decide between asking and releasing.
     */
    private TFTVkeyFunzStatus bookingStatus = TFTVkeyFunzStatus.KeyReady;

    private TelephonyManager telephonyManager = null;
    private CustomPhoneStateListener phoneStateListener = null;

    // camera1
    private Camera camera = null;
    private CameraPreview cameraPreview = null;
    // camera2
    private CameraDevice cameraDevice = null;
    private CameraCaptureSession captureSession = null;
    private ImageReader imageReader = null;
    private AutoFitTextureView textureView = null;
    private HandlerThread cameraThread = null;
    private Handler cameraHandler = null;
    /**
     * Reused camera2 output buffer of w * h * 3 / 2 bytes, reallocated only when the frame size
     * changes.
     */
    private byte[] i420Frame = null;
    /**
     * uptimeMillis of the last camera2 frame actually sent, used by the frame-rate limit.
     */
    private long lastCamera2Frame = 0;
    /**
     * At least 1 once startCamera has run, so the 1000 / requiredFPS in sendCamera2Frame cannot
     * divide by zero.
     */
    private int requiredFPS = 0;

    // screen share and pointer
    private Bitmap screenShareBitmap = null;
    /**
     * Last pointer state from drawPointer, in video-frame pixels; drawScreenShare copies x and y
     * into each task so the cursor follows the newest pointer.
     */
    private boolean pointerShown = false;
    private int pointerX = 0;
    private int pointerY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = SettingsManager.getInstance();
        // Picks one of two layouts; both must contain every id looked up below, or findViewById
        // returns null and the first use of that view throws.
        setContentView(Utility.getNewLayout() ? R.layout.conference_new : R.layout.conference);

        flVideo = findViewById(R.id.flVideo);
        flCamera = findViewById(R.id.flCamera);
        llLight = findViewById(R.id.llLight);
        llTop = findViewById(R.id.llTop);
        llControls = findViewById(R.id.llControls);
        tvStopper = findViewById(R.id.tvStopper);
        btMic = findViewById(R.id.btMic);
        btSpeaker = findViewById(R.id.btSpeaker);
        btBluetooth = findViewById(R.id.btBluetooth);
        btBooking = findViewById(R.id.btBooking);
        ((TextView) findViewById(R.id.tvTitle)).setText(em.getCurrentUserName());

        // Every slot except Config.SCREENSHARE_VIEW_ID gets an ordinary tile built with i + 1. All
        // tiles start GONE, so layoutVideoViews places only the ones a later event makes visible.
        for (int i = 0; i < Config.MAX_VIEWS; i++) {
            emViews[i] = (i == Config.SCREENSHARE_VIEW_ID) ? new EMView(this, true) : new EMView(this, 0, i + 1);
            emViews[i].setVisibility(View.GONE);
            // below the local camera preview
            flVideo.addView(emViews[i], i);
        }
        // Reruns the grid only when the container's size really changes. Posting defers the work
        // until the current layout pass ends, so getWidth and getHeight return the new size.
        flVideo.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot)
                v.post(this::layoutVideoViews);
        });

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener());
        findViewById(R.id.rlConference).setOnTouchListener(new LayoutTouchListener(this));
        // A saved true means the bar was hidden by hideControlsMenu, so the bars come back hidden.
        if (settings.getTopMenuStatus(this))
            llTop.setVisibility(View.GONE);
        if (settings.getBottomMenuStatus(this))
            llControls.setVisibility(View.GONE);

        // Toggles against the engine's current state, not the button label.
        btMic.setOnClickListener(v -> actionAudioSend(!em.getAudioSend()));
        // Switches to the telephone preset when handsfree is active, otherwise to the handsfree
        // preset.
        btSpeaker.setOnClickListener(v -> AudioStateManager.getInstance().UpdateAudioState(
                AudioStateManager.getInstance().isActualHandsfree() ? AudioStateManager.TELEPHONE_PRESET : AudioStateManager.HANDSFREE_PRESET));
        btBluetooth.setOnClickListener(v -> em.SetBluetoothtSpeaker());
        // The flag is read before showBooking sets KeyBusy: from KeyActive a click releases, from
        // any other state it asks. The button then stays disabled until bookingAccepted or
        // bookingCanceled runs.
        btBooking.setOnClickListener(v -> {
            boolean request = bookingStatus != TFTVkeyFunzStatus.KeyActive;
            showBooking(TFTVkeyFunzStatus.KeyBusy);
            em.requestBooking(request);
        });
        findViewById(R.id.btSettings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        findViewById(R.id.btHangup).setOnClickListener(v -> em.disconnect());
        // Sets the button's label and enabled state to match the initial KeyReady.
        showBooking(TFTVkeyFunzStatus.KeyReady);

        // Each id in em.userRecList is replayed as recording on (status 1), and the list is then
        // cleared so no id is applied twice.
        em.setConferenceActivity(this);
        // Each id must parse as an int, or parseInt throws and onCreate fails.
        for (String userId : em.userRecList)
            userRec(Integer.parseInt(userId), 0, 1);
        em.userRecList.clear();
        // Applies a frame size the engine already knows; zero means the size is not known yet.
        if (em.conferenceWidth > 0 && em.conferenceHeight > 0)
            setupWithBufferData(em.conferenceWidth, em.conferenceHeight, em.conferenceBufferFormat);

        em.registerAudioIntentReceiver(this);
        // the conference starts on the loudspeaker; a headset or the buttons change it from there
        AudioStateManager.getInstance().ClearState();
        AudioStateManager.getInstance().UpdateAudioState(AudioStateManager.HANDSFREE_NO_HEADSET);
        // Button states are synced from the engine, because the activity keeps no audio state of
        // its own.
        UpdateBluetoothButton();
        actionAudioSend(em.getAudioSend());

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new CustomPhoneStateListener(this);
        // Removed again in onDestroy with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        settings.setLastLoginSuccessful(this, true);
        startCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the engine the screen is in front, and stops the foreground service that onPause
        // may have started.
        em.confActivityPause(false);
        if (em.intentService != null)
            stopService(em.intentService);
    }

    /**
     * While the conference is in the background ClientService keeps it going with its ongoing
     * notification.
     */
    @Override
    protected void onPause() {
        super.onPause();
        em.confActivityPause(true);
        // The service starts only for a live connection leaving the foreground; nothing is started
        // when the activity is finishing.
        if (Config.RUN_IN_BACKGROUND && em.isConnected() && !isFinishing()) {
            em.intentService = new Intent(this, ClientService.class);
            ContextCompat.startForegroundService(this, em.intentService);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the camera before em forgets the activity. The identity check keeps the
        // registration of a newer ConferenceActivity if this older one is destroyed later.
        super.onDestroy();
        releaseCamera();
        em.unregisterAudioReceiver(this);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (em.intentService != null)
            stopService(em.intentService);
        if (em.conferenceActivity == this)
            em.conferenceActivity = null;
    }

    @Override
    public void onBackPressed() {
        // Back only moves the task behind others, so the conference keeps running instead of the
        // activity finishing.
        moveTaskToBack(true);
    }

    // Participants and video tiles

    public EMView getViewForChannel(int ch) {
        // Linear scan that skips the screen-share tile, so a channel number can match only an
        // ordinary tile; returns null when no tile has that channel.
        for (EMView v : emViews) {
            if (v != null && !v.isScreenShare && v.getChannel() == ch)
                return v;
        }
        return null;
    }

    /**
     * Null when no tile has the channel.
     */
    public TextView getFPSTextViewForChannel(int ch) {
        EMView v = getViewForChannel(ch);
        return v != null ? v.tvFPS : null;
    }

    /**
     * Every child of llLight must be an EMLightView, since the cast is unchecked; the first match
     * wins, and null means no thumbnail.
     */
    private EMLightView getLightViewForUser(int userId) {
        for (int i = 0; i < llLight.getChildCount(); i++) {
            EMLightView lv = (EMLightView) llLight.getChildAt(i);
            if (lv.userId == userId)
                return lv;
        }
        return null;
    }

    /**
     * Same scan as getLightViewForUser but matched on the light channel.
     */
    private EMLightView getLightViewForChannel(int lightChannel) {
        for (int i = 0; i < llLight.getChildCount(); i++) {
            EMLightView lv = (EMLightView) llLight.getChildAt(i);
            if (lv.channel == lightChannel)
                return lv;
        }
        return null;
    }

    public void userEnteredOnChannel(int userId, String username, int lightChannel, int userRole) {
        Log.d(TAG, "userEnteredOnChannel " + userId + " " + username + " light " + lightChannel);
        // Drops any earlier thumbnail of the same user first (passing null when there is none), so
        // re-entering replaces the thumbnail rather than adding a second one.
        llLight.removeView(getLightViewForUser(userId));
        // The 80 x 60 dp size becomes pixels by density; at density 2 that is 160 x 120 px.
        int w = (int) Utility.dipToPixels(this, LIGHT_VIEW_WIDTH_DP);
        int h = (int) Utility.dipToPixels(this, LIGHT_VIEW_HEIGHT_DP);
        EMLightView lv = new EMLightView(this, userId, lightChannel, w, h, userRole);
        lv.tvUsername.setText(username);
        llLight.addView(lv, new LinearLayout.LayoutParams(w, h));
    }

    /**
     * Only the thumbnail goes here; the video tile is reset by userDeactivatedFromChannel.
     */
    public void userExited(int userId, String username) {
        Log.d(TAG, "userExited " + userId + " " + username);
        llLight.removeView(getLightViewForUser(userId));
    }

    /**
     * Binds the user to the tile for that channel, shows the tile and rebuilds the grid, then
     * marks the thumbnail as on the channel. A channel without a tile or a user without a
     * thumbnail is skipped silently.
     */
    public void userActivatedOnChannel(int userId, String username, int lightChannel, int channel) {
        Log.d(TAG, "userActivatedOnChannel " + userId + " " + username + " channel " + channel);
        EMView v = getViewForChannel(channel);
        if (v != null) {
            v.userId = userId;
            v.active = true;
            v.tvUsername.setText(username);
            v.setVisibility(View.VISIBLE);
            layoutVideoViews();
        }
        EMLightView lv = getLightViewForUser(userId);
        if (lv != null)
            lv.setOnChannel(channel, "Ch");
    }

    /**
     * Reverses userActivatedOnChannel: clears the tile's user, labels and active flag, hides the
     * tile, rebuilds the grid and takes the thumbnail off the channel.
     */
    public void userDeactivatedFromChannel(int userId, String username, int lightChannel, int channel) {
        Log.d(TAG, "userDeactivatedFromChannel " + userId + " " + username + " channel " + channel);
        EMView v = getViewForChannel(channel);
        if (v != null) {
            v.userId = 0;
            v.active = false;
            v.tvUsername.setText("");
            v.tvFPS.setText("");
            v.setVisibility(View.GONE);
            layoutVideoViews();
        }
        EMLightView lv = getLightViewForUser(userId);
        if (lv != null)
            lv.setOffChannel();
    }

    /**
     * Places the visible tiles in a grid that fills the video area.
     */
    private void layoutVideoViews() {
        // Tiles are collected in array order, so their place in the grid follows their slot index,
        // not the order users arrived.
        List<EMView> shown = new ArrayList<EMView>();
        for (EMView v : emViews) {
            if (v.getVisibility() == View.VISIBLE)
                shown.add(v);
        }
        // With nothing visible, earlier layout params are left as they are.
        if (shown.isEmpty())
            return;
        // Before flVideo's first layout its size is 0, so the screen width and half the screen
        // height are used; the layout listener rebuilds the grid once the real size is known.
        int width = flVideo.getWidth() > 0 ? flVideo.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = flVideo.getHeight() > 0 ? flVideo.getHeight() : getResources().getDisplayMetrics().heightPixels / 2;
        // Columns are ceil(sqrt(n)) and rows follow from them. Five tiles in 1000 x 600 give 3
        // columns and 2 rows of 333 x 300, and tile 4 sits at left 333, top 300. Integer division
        // drops the leftover pixels at the right and bottom edges.
        int cols = (int) Math.ceil(Math.sqrt(shown.size()));
        int rows = (shown.size() + cols - 1) / cols;
        int w = width / cols;
        int h = height / rows;
        for (int i = 0; i < shown.size(); i++) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
            lp.leftMargin = (i % cols) * w;
            lp.topMargin = (i / cols) * h;
            shown.get(i).setLayoutParams(lp);
            shown.get(i).setViewSize(w, h);
        }
    }

    public void setupWithBufferData(int width, int height, int format) {
        Log.d(TAG, "setupWithBufferData " + width + "x" + height + " format " + format);
        // Only ordinary tiles get the conference frame size; the screen-share tile receives its
        // picture size with each drawScreenShare call.
        for (EMView v : emViews) {
            if (!v.isScreenShare)
                v.glView.setFrameSize(width, height);
        }
    }

    /**
     * Lookup is by light channel, not by user; an unknown channel does nothing.
     */
    public void clearLightView(int lightChannel) {
        EMLightView lv = getLightViewForChannel(lightChannel);
        if (lv != null)
            lv.clearImage();
    }

    public void noVideoLightView(int lightChannel) {
        EMLightView lv = getLightViewForChannel(lightChannel);
        // A black fill marks a participant without video.
        if (lv != null)
            lv.imageView.setImageDrawable(new ColorDrawable(Color.BLACK));
    }

    /**
     * The buffer holds width x height ARGB_8888 pixels.
     */
    public void drawLightView(int lightChannel, int width, int height, ByteBuffer buffer, int len) {
        // Makes a new bitmap for every frame. copyPixelsFromBuffer reads from the buffer's
        // position, hence the rewind, and needs at least width * height * 4 bytes (19200 for 80 x
        // 60) or it throws.
        EMLightView lv = getLightViewForChannel(lightChannel);
        if (lv == null || width <= 0 || height <= 0)
            return;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buffer.rewind();
        bmp.copyPixelsFromBuffer(buffer);
        lv.imageView.setImageBitmap(bmp);
    }

    /**
     * Marks the participant's tile in red while the server records it.
     */
    public void userRec(int userId, int channel, int status) {
        // Status 0 means not recording and any other value means recording; green marks a
        // participant who is not being recorded. A user without a thumbnail is ignored.
        EMLightView lv = getLightViewForUser(userId);
        if (lv == null)
            return;
        lv.isRecording = status != 0;
        lv.setBackgroundColor(lv.isRecording ? Color.RED : Color.GREEN);
    }

    // Shared screen and pointer

    public void enableScreenSharing(boolean enable) {
        // Turning sharing off lets the tile clear itself before it hides. Either way the grid is
        // rebuilt so the other tiles give up or take back the space.
        EMView v = emViews[Config.SCREENSHARE_VIEW_ID];
        if (enable) {
            v.active = true;
            v.setVisibility(View.VISIBLE);
        } else {
            v.disableScreensharing();
            v.setVisibility(View.GONE);
        }
        layoutVideoViews();
    }

    /**
     * Called on the engine's thread: makes the picture from width x height ARGB_8888 pixels and
     * hands it to the UI thread, with the cursor where the remote pointer was last drawn.
     */
    public void drawScreenShare(int srv, int halfTrns, ByteBuffer buffer, boolean hFlip, int width, int height) {
        // A size of zero or less skips the frame before any bitmap is created.
        EMView v = emViews[Config.SCREENSHARE_VIEW_ID];
        if (v == null || width <= 0 || height <= 0)
            return;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buffer.rewind();
        bmp.copyPixelsFromBuffer(buffer);
        // showScreenShare reads this field rather than a parameter, so if a newer frame is stored
        // before the task runs, the newer one is shown.
        screenShareBitmap = bmp;
        // The tile size and pointer position are read now, on this thread, and carried into the
        // task.
        runOnUiThread(new ShowScreenShareTask(this, v, hFlip, srv, halfTrns,
                width, height, v.screenshareView, v.getWidth(), v.getHeight(), pointerX, pointerY));
    }

    /**
     * Shows the picture on the shared-screen tile (mirrored with hFlip, half transparent with
     * halfTrns) and places the cursor on it, scaled from picture to tile pixels.
     */
    void showScreenShare(EMView view, boolean hFlip, int srv, int halfTrns, int width, int height,
                         ImageView image, int tileWidth, int tileHeight, int cursorX, int cursorY) {
        Log.d(TAG, "drawScreenShare from " + srv + " " + width + "x" + height);
        // FIT_CENTER keeps the picture's aspect ratio, and the cursor math below assumes that
        // scaling.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(screenShareBitmap);
        // A negative scaleX mirrors the picture around the view's pivot, which is its centre by
        // default.
        image.setScaleX(hFlip ? -1f : 1f);
        image.setAlpha(halfTrns != 0 ? 0.5f : 1f);
        view.active = true;
        if (pointerShown && tileWidth > 0 && tileHeight > 0) {
            // Follows FIT_CENTER. A 1280 x 720 picture in a 640 x 480 tile gives scale min(0.5,
            // 0.667) = 0.5, so the image is 640 x 360 with 60 px bands above and below. Cursor
            // (100, 200) therefore lands at left 0 + 50 = 50 and top 60 + 100 = 160.
            float scale = Math.min((float) tileWidth / width, (float) tileHeight / height);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.leftMargin = (int) ((tileWidth - width * scale) / 2 + cursorX * scale);
            p.topMargin = (int) ((tileHeight - height * scale) / 2 + cursorY * scale);
            view.setCursorParam(p);
        } else {
            // With no pointer or an unmeasured tile, the cursor is removed.
            view.setCursorParam(null);
        }
    }

    /**
     * x and y are in the pixels of the video frame; they are scaled to the tile.
     */
    public void drawPointer(EMView view, boolean hasCursor, int x, int y) {
        // Stored before any scaling, so the next shared-screen frame places the cursor from the
        // raw position.
        pointerShown = hasCursor;
        pointerX = x;
        pointerY = y;
        if (!hasCursor) {
            view.setPointerParam(null);
            return;
        }
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Integer scaling by tile size over conference frame size: x 320 in a 640-wide frame on a
        // 1000-wide tile gives 320 * 1000 / 640 = 500. If either size is 0, the raw value is used.
        p.leftMargin = (em.conferenceWidth > 0 && view.getWidth() > 0) ? x * view.getWidth() / em.conferenceWidth : x;
        p.topMargin = (em.conferenceHeight > 0 && view.getHeight() > 0) ? y * view.getHeight() / em.conferenceHeight : y;
        view.setPointerParam(p);
    }

    // Audio

    public void actionAudioSend(boolean enable) {
        // The label follows the requested state, not an answer from the engine.
        em.enableAudioSend(enable);
        btMic.setText(enable ? "Mic on" : "Mic off");
    }

    public void setMicVolume(float volume) {
        em.setMicGain(volume);
    }

    public void UpdateHandsfreeButton(boolean handset) {
        btSpeaker.setText(handset ? "Handset" : "Speaker");
    }

    public void UpdateBluetoothButton() {
        // Enabled while a device is connected or ready; the label shows "BT on" only when the
        // device is ready.
        btBluetooth.setEnabled(em.isBluetoothDeviceConnected() || em.isBluetoothDeviceReady());
        btBluetooth.setText(em.isBluetoothDeviceReady() ? "BT on" : "BT");
    }

    public void UpdateBluetoothButtonSearching() {
        btBluetooth.setText("BT...");
    }

    // Ask to speak

    private void showBooking(TFTVkeyFunzStatus status) {
        // Only this method writes bookingStatus. KeyBusy disables the button, so no second request
        // can be sent while one is pending.
        bookingStatus = status;
        btBooking.setEnabled(status != TFTVkeyFunzStatus.KeyBusy);
        btBooking.setText(status == TFTVkeyFunzStatus.KeyActive ? "Release" : status == TFTVkeyFunzStatus.KeyBusy ? "Asking..." : "Ask to speak");
    }

    /**
     * Speaking is granted, so the next click releases.
     */
    public void bookingAccepted(int id) {
        showBooking(TFTVkeyFunzStatus.KeyActive);
    }

    /**
     * Back to KeyReady, so the next click asks again.
     */
    public void bookingCanceled(int id) {
        showBooking(TFTVkeyFunzStatus.KeyReady);
    }

    // Stopper

    public void enableStopper() {
        // Setting the base to the current elapsedRealtime makes the chronometer count from zero.
        tvStopper.setBase(SystemClock.elapsedRealtime());
        tvStopper.setVisibility(View.VISIBLE);
        tvStopper.start();
    }

    public void disableStopper() {
        tvStopper.stop();
        tvStopper.setVisibility(View.GONE);
    }

    // Controls menu

    public void hideControlsMenu() {
        llTop.setVisibility(View.GONE);
        llControls.setVisibility(View.GONE);
        // Saved so onCreate brings the bars back hidden next time; true means hidden.
        settings.saveTopMenuStatus(this, true);
        settings.saveBottomMenuStatus(this, true);
    }

    public void showControlsMenu() {
        llTop.setVisibility(View.VISIBLE);
        llControls.setVisibility(View.VISIBLE);
        settings.saveTopMenuStatus(this, false);
        settings.saveBottomMenuStatus(this, false);
    }

    // Camera

    private void startCamera() {
        // With the conference's video off, no camera is opened at all.
        if (!em.videoEnable)
            return;
        // Clamped to at least 1 because sendCamera2Frame divides 1000 by it.
        requiredFPS = Math.max(1, em.getRequiredFPS());
        // Any camera failure is only logged, and the conference goes on without local video.
        try {
            if (Utility.CanUseCamera2())
                startCamera2();
            else
                startCamera1();
        } catch (Exception e) {
            Log.e(TAG, "no camera: " + e);
        }
    }

    /**
     * android.hardware.Camera, the front one when there is one, shown and sent by CameraPreview.
     */
    private void startCamera1() {
        // Uses the front camera if there is one, otherwise id 0.
        int count = Camera.getNumberOfCameras();
        if (count == 0)
            return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
                break;
            }
        }
        // Read again because, when no front camera is found, the loop leaves info holding the last
        // camera scanned rather than camera 0; em.cInfo gets the chosen camera's info.
        Camera.getCameraInfo(id, info);
        em.cInfo = info;
        camera = Camera.open(id);
        cameraPreview = new CameraPreview(this, camera, requiredFPS, CAPTURE_WIDTH, CAPTURE_HEIGHT,
                info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        flCamera.addView(cameraPreview);
    }

    /**
     * camera2: the preview on an AutoFitTextureView, and every frame of an ImageReader sent as
     * planar I420.
     */
    private void startCamera2() throws CameraAccessException {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        String[] ids = manager.getCameraIdList();
        if (ids.length == 0)
            return;
        // Uses the front lens if there is one, otherwise the first listed id.
        String id = ids[0];
        for (String c : ids) {
            Integer facing = manager.getCameraCharacteristics(c).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                id = c;
                break;
            }
        }
        // Camera opening, session setup and every frame callback run on this thread, off the UI
        // thread.
        cameraThread = new HandlerThread("camera2");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        // The reader holds at most 2 images, so every acquired image must be closed or frames stop
        // arriving.
        imageReader = ImageReader.newInstance(CAPTURE_WIDTH, CAPTURE_HEIGHT, ImageFormat.YUV_420_888, 2);
        imageReader.setOnImageAvailableListener(this::sendCamera2Frame, cameraHandler);

        textureView = new AutoFitTextureView(this);
        textureView.setAspectRatio(CAPTURE_WIDTH, CAPTURE_HEIGHT);
        // When the surface appears, the session is rebuilt so the preview is added to it.
        // startCaptureSession can therefore run twice, and the second run closes the first
        // session.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
                cameraHandler.post(() -> startCaptureSession());
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) {
            }

            // Returning true lets the TextureView release the SurfaceTexture itself.
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                return true;
            }

            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        flCamera.addView(textureView);

        // onOpened stores the device and starts a session at once; if the preview surface is not
        // ready yet, that session feeds only the reader.
        manager.openCamera(id, new CameraDevice.StateCallback() {
            public void onOpened(CameraDevice device) {
                cameraDevice = device;
                startCaptureSession();
            }

            public void onDisconnected(CameraDevice device) {
                device.close();
            }

            public void onError(CameraDevice device, int error) {
                Log.e(TAG, "camera2 error " + error);
                device.close();
            }
        }, cameraHandler);
    }

    /**
     * Runs on the camera thread, once the camera is open and again when the preview surface comes.
     */
    private void startCaptureSession() {
        // Does nothing until the device is open, because the texture callback can arrive first.
        if (cameraDevice == null)
            return;
        try {
            // A previous session is closed before a new one is built, so only one stays open.
            if (captureSession != null)
                captureSession.close();
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Copied into an ArrayList because Arrays.asList is fixed-size and the preview surface
            // may still be added.
            List<Surface> surfaces = new ArrayList<Surface>(Arrays.asList(imageReader.getSurface()));
            if (textureView.isAvailable()) {
                SurfaceTexture texture = textureView.getSurfaceTexture();
                // Sets the preview stream to the capture size, 640 x 480.
                texture.setDefaultBufferSize(CAPTURE_WIDTH, CAPTURE_HEIGHT);
                surfaces.add(new Surface(texture));
            }
            for (Surface s : surfaces)
                builder.addTarget(s);
            // The repeating request is sent only once the session is configured; captureSession is
            // set in this callback, on the camera thread.
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        session.setRepeatingRequest(builder.build(), null, cameraHandler);
                    } catch (Exception e) {
                        Log.e(TAG, "camera2 repeating request: " + e);
                    }
                }

                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(TAG, "camera2 session failed");
                }
            }, cameraHandler);
        } catch (Exception e) {
            Log.e(TAG, "camera2 session: " + e);
        }
    }

    private void sendCamera2Frame(ImageReader reader) {
        // Takes only the newest image and drops older queued ones; null when none is ready.
        Image image = reader.acquireLatestImage();
        if (image != null)
            sendCamera2Frame(image);
    }

    /**
     * Sends the YUV_420_888 image as planar I420, at most em.getRequiredFPS() frames a second;
     * frames in between are dropped.
     */
    void sendCamera2Frame(Image image) {
        try {
            long now = SystemClock.uptimeMillis();
            // Rate limit: requiredFPS 15 gives 1000 / 15 = 66 ms, so a frame 50 ms after the last
            // one sent is dropped. Integer division puts the real rate slightly above 15 (about
            // 15.2).
            if (now - lastCamera2Frame < 1000 / requiredFPS)
                return;
            lastCamera2Frame = now;
            int w = image.getWidth();
            int h = image.getHeight();
            // I420 is a full-size Y plane followed by quarter-size U and V planes: 640 x 480 gives
            // 307200 + 2 * 76800 = 460800 bytes.
            int size = w * h * 3 / 2;
            // The buffer and the engine's input are set up again only when the size changes, which
            // includes the first frame.
            if (i420Frame == null || i420Frame.length != size) {
                i420Frame = new byte[size];
                em.initInputVideoBuffer(w, h, 4);
            }
            Image.Plane[] planes = image.getPlanes();
            // Planes go Y, U, V, and the offsets chain, so U starts at w * h and V at w * h * 5 /
            // 4.
            int offset = copyPlane(planes[0], w, h, i420Frame, 0);
            offset = copyPlane(planes[1], w / 2, h / 2, i420Frame, offset);
            copyPlane(planes[2], w / 2, h / 2, i420Frame, offset);
            em.putImage(i420Frame, size);
        } finally {
            image.close();
        }
    }

    /**
     * Copies w x h samples of one plane into out from offset and returns the offset after them.
     * Rows lie rowStride apart, which can exceed w. With pixelStride 1 each row is one bulk get;
     * otherwise samples are picked one at a time, so a U plane with pixelStride 2 reads every
     * other byte.
     */
    private static int copyPlane(Image.Plane plane, int w, int h, byte[] out, int offset) {
        ByteBuffer b = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        for (int y = 0; y < h; y++) {
            if (pixelStride == 1) {
                b.position(y * rowStride);
                b.get(out, offset, w);
                offset += w;
            } else {
                for (int x = 0; x < w; x++)
                    out[offset++] = b.get(y * rowStride + x * pixelStride);
            }
        }
        return offset;
    }

    public void releaseCamera() {
        // The preview callback is cleared before stopping, so no frame arrives for a released
        // camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // camera2 parts close in the order session, device, reader, thread, and each field is
        // nulled so a second call closes nothing again.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (cameraThread != null) {
            // quitSafely lets messages already due finish before the looper stops.
            cameraThread.quitSafely();
            cameraThread = null;
        }
        cameraPreview = null;
        textureView = null;
        // runOnUiThread runs this at once on the UI thread and posts it otherwise; the camera
        // views leave flCamera.
        runOnUiThread(() -> flCamera.removeAllViews());
    }
}

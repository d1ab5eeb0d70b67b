package it.fenvinex.easymeetingS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.fenvinex.easymeetingS.Common.IVCConst;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The conference screen, its tiles, the camera, leaving and the background. */
public class ConferenceTest extends AppTestBase {

    private static EMLightView lightViewOf(ConferenceActivity c, String name) {
        LinearLayout strip = c.findViewById(R.id.llLight);
        for (int i = 0; i < strip.getChildCount(); i++) {
            EMLightView lv = (EMLightView) strip.getChildAt(i);
            if (lv.tvUsername.getText().toString().equals(name))
                return lv;
        }
        return null;
    }

    private static ByteBuffer bufferToDraw(EMView v) {
        Object renderer = ReflectionHelpers.getField(v.glView, "renderer");
        return ReflectionHelpers.getField(renderer, "bufferToDraw");
    }

    @Test
    public void loginOpensTheScreenWithTheUsersTileAndVideo() {
        ConferenceActivity c = loginToConference("alice");
        EMLightView me = lightViewOf(c, "alice");
        assertNotNull(me);
        assertEquals("Ch 1", me.tvOnChannel.getText().toString());
        EMView video = c.getViewForChannel(1);
        assertTrue(video.active);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("alice", video.tvUsername.getText().toString());
        assertEquals(View.GONE, c.getViewForChannel(2).getVisibility());
        assertNull(c.getViewForChannel(Config.MAX_VIEWS));
        assertTrue(c.emViews[Config.SCREENSHARE_VIEW_ID].isScreenShare);
    }

    /** Sends one NV21 frame (the Y plane, then V,U pairs) from the camera; gives what the tile draws. */
    private ByteBuffer sendCamera1Frame(ConferenceActivity c, byte luma, byte chroma) {
        // the phone lays out the preview surface; Robolectric's holder has none of its own
        CameraPreview preview = ReflectionHelpers.getField(c, "cameraPreview");
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface(new SurfaceTexture(false));
            }
        };
        ReflectionHelpers.setField(preview, "mHolder", holder);
        preview.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 480);
        idle();
        Camera camera = ReflectionHelpers.getField(c, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, 0, size.width * size.height, luma);
        Arrays.fill(nv21, size.width * size.height, nv21.length, chroma);
        shadowOf(camera).invokePreviewCallback(nv21);
        waitFor("the frame to be drawn", () -> bufferToDraw(c.getViewForChannel(1)) != null);
        ByteBuffer drawn = bufferToDraw(c.getViewForChannel(1));
        assertEquals(size.width * size.height * 3 / 2, drawn.capacity());
        return drawn;
    }

    @Test
    public void aCamera1FrameReachesTheUsersVideoTile() {
        addFrontCamera();
        ConferenceActivity c = loginToConference("alice", 1);
        ByteBuffer drawn = sendCamera1Frame(c, (byte) 0x55, (byte) 0x80);
        int frameSize = drawn.capacity() * 2 / 3;
        assertEquals(0x55, drawn.get(0));
        assertEquals((byte) 0x80, drawn.get(frameSize));
        idle();
        TextView fps = c.getFPSTextViewForChannel(1);
        assertTrue(fps.getText().toString().startsWith("FPS "));
        assertEquals(c.getViewForChannel(1), fps.getParent());
    }

    @Test
    public void aCamera1FrameOnAnUpsideDownDisplayKeepsItsColours() {
        addFrontCamera();
        Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        shadowOf(display).setRotation(Surface.ROTATION_180);
        ConferenceActivity c = loginToConference("alice", 1);
        ByteBuffer drawn = sendCamera1Frame(c, (byte) 0x10, (byte) 0x80);
        for (int i = drawn.capacity() * 2 / 3; i < drawn.capacity(); i++)
            assertEquals("chroma byte " + i, (byte) 0x80, drawn.get(i));
    }

    @Test
    public void aVideoKeepsItsAspectOnAPortraitTile() {
        ConferenceActivity c = loginToConference("alice");
        em.setRenderViewBufferData(640, 480, 0);
        idle();
        // the GL thread's calls, which Robolectric does not make
        EMGLViewRenderer20 renderer = ReflectionHelpers.getField(c.getViewForChannel(1).glView, "renderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        // the 4:3 video fills the width and 480/640*480/800 = 0.45 of the height
        assertEquals(-1f, renderer.verts.get(0), 1e-6f);
        assertEquals(1f, renderer.verts.get(2), 1e-6f);
        assertEquals(-0.45f, renderer.verts.get(1), 1e-6f);
        assertEquals(0.45f, renderer.verts.get(5), 1e-6f);
    }

    /** A YUV_420_888 image with 2-byte pixel strides in its chroma planes, as many cameras give. */
    private static Image cameraImage(int w, int h) {
        byte[] y = new byte[w * h];
        Arrays.fill(y, (byte) 0x21);
        byte[] chroma = new byte[w * h / 2];
        for (int i = 0; i < chroma.length; i++)
            chroma[i] = (byte) (i % 2 == 0 ? 0x40 : 0x7f);
        Image.Plane[] planes = {plane(ByteBuffer.wrap(y), w, 1), plane(ByteBuffer.wrap(chroma), w, 2),
                plane(ByteBuffer.wrap(chroma, 1, chroma.length - 1).slice(), w, 2)};
        return new Image() {
            public int getFormat() { return ImageFormat.YUV_420_888; }
            public int getWidth() { return w; }
            public int getHeight() { return h; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return planes; }
            public void close() { }
        };
    }

    private static Image.Plane plane(ByteBuffer b, int rowStride, int pixelStride) {
        return new Image.Plane() {
            public int getRowStride() { return rowStride; }
            public int getPixelStride() { return pixelStride; }
            public ByteBuffer getBuffer() { return b; }
        };
    }

    @Test
    public void aCamera2FrameIsSentAsI420AndReachesTheUsersVideoTile() throws Exception {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ReflectionHelpers.callInstanceMethod(org.robolectric.shadow.api.Shadow.extract(characteristics), "set",
                ReflectionHelpers.ClassParameter.from(CameraCharacteristics.Key.class, CameraCharacteristics.LENS_FACING),
                ReflectionHelpers.ClassParameter.from(Object.class, CameraCharacteristics.LENS_FACING_FRONT));
        shadowOf((CameraManager) app.getSystemService(CameraManager.class)).addCamera("1", characteristics);
        ConferenceActivity c = loginToConference("alice", 2);
        assertNotNull(ReflectionHelpers.getField(c, "imageReader"));
        assertTrue(((View) ReflectionHelpers.getField(c, "textureView")).getParent() != null);
        waitFor("the camera to open", () -> ReflectionHelpers.getField(c, "cameraDevice") != null);

        c.sendCamera2Frame(cameraImage(64, 48));
        waitFor("the frame to be drawn", () -> bufferToDraw(c.getViewForChannel(1)) != null);
        ByteBuffer drawn = bufferToDraw(c.getViewForChannel(1));
        assertEquals(64 * 48 * 3 / 2, drawn.capacity());
        assertEquals(0x21, drawn.get(64 * 48 - 1));
        assertEquals(0x40, drawn.get(64 * 48));                 // U plane, first and last
        assertEquals(0x40, drawn.get(64 * 48 * 5 / 4 - 1));
        assertEquals(0x7f, drawn.get(64 * 48 * 5 / 4));         // V plane
        assertEquals(0x7f, drawn.get(64 * 48 * 3 / 2 - 1));
    }

    @Test
    public void aSecondParticipantsEventsChangeTheTiles() {
        ConferenceActivity c = loginToConference("alice");
        byte[] dave = "dave".getBytes(StandardCharsets.UTF_8);
        em.userEntered(42, dave, 2, IVCConst.ROLE_SPK);
        idle();
        EMLightView lv = lightViewOf(c, "dave");
        assertNotNull(lv);
        assertEquals("", lv.tvOnChannel.getText().toString());

        em.userActivated(42, dave, 2, 2);
        idle();
        EMView v = c.getViewForChannel(2);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals("dave", v.tvUsername.getText().toString());
        assertEquals("Ch 2", lv.tvOnChannel.getText().toString());

        ByteBuffer white = ByteBuffer.allocateDirect(2 * 2 * 4);
        while (white.hasRemaining())
            white.put((byte) 0xff);
        em.drawLightView(2, 2, 2, white, 16);
        idle();
        Bitmap shown = ((BitmapDrawable) lv.imageView.getDrawable()).getBitmap();
        assertEquals(Color.WHITE, shown.getPixel(1, 1));
        em.clearLightView(2);
        idle();
        assertFalse(lv.imageView.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) lv.imageView.getDrawable()).getBitmap() == shown);

        em.userDeactivated(42, "dave", 2, 2);
        idle();
        assertEquals(View.GONE, v.getVisibility());
        assertFalse(v.active);
        assertEquals("", lv.tvOnChannel.getText().toString());

        em.userExited(42, "dave");
        idle();
        assertNull(lightViewOf(c, "dave"));
        assertNotNull(lightViewOf(c, "alice"));
    }

    @Test
    public void theNewLayoutStyleShowsAfterTheSwitchIsSet() {
        startApp(launchIntent());
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.sw_layout).performClick();
        settings.get().findViewById(R.id.btSaveClose).performClick();
        newProcess();
        ConferenceActivity c = loginToConference("alice");
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) c.findViewById(R.id.llLight)).getOrientation());
    }

    @Test
    public void theOldLayoutStyleIsTheDefault() {
        ConferenceActivity c = loginToConference("alice");
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) c.findViewById(R.id.llLight)).getOrientation());
    }

    @Test
    public void inTheBackgroundClientServiceRunsWithItsNotification() {
        ActivityController<ConferenceActivity> controller = openConference(loginFromForm("alice"));
        while (shadowOf(app).getNextStartedService() != null)
            ;   // the services started before (CheckService)
        controller.pause();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ClientService.class.getName(), service.getComponent().getClassName());
        assertEquals(service, em.intentService);

        ClientService running = Robolectric.buildService(ClientService.class, service).create().startCommand(0, 1).get();
        Notification n = shadowOf(running).getLastForegroundNotification();
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent reopen = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ConferenceActivity.class.getName(), reopen.getComponent().getClassName());

        controller.resume();
        assertEquals(ClientService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void hangingUpDisconnectsAndFinishesTheScreen() {
        ConferenceActivity c = loginToConference("alice");
        c.findViewById(R.id.btHangup).performClick();
        idle();
        assertTrue(c.isFinishing());
        assertFalse(em.isConnected());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitAndRestartSchedulesTheLoginWithItsMessageAndExits() {
        ConferenceActivity c = loginToConference("alice");
        SecurityManager before = System.getSecurityManager();
        // System.exit would end the test JVM: the exit is caught here instead
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            em.exitAndRestart("Server closed the conference");
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(c.isFinishing());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(EasymeetingActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("Server closed the conference", restart.getStringExtra(LoginActivity.EXTRA_KEY_LOGIN_MSG));
    }
}

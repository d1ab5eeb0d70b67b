/*
 * Shows one channel's video frames in a GLSurfaceView that renders only on request. Callers first
 * give the frame size with setFrameSize, which the renderer needs to build its textures.
 * renderBuffer then hands each frame buffer to EMGLViewRenderer20 and requests a draw, counting
 * frames so it can post a frame rate to the activity's label for this channel. setSize resizes the
 * view so the frame keeps its aspect ratio inside a given area.
 */
package it.fenvinex.easymeetingS;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.ByteBuffer;

public class EMGLView extends GLSurfaceView {
    private String TAG = "EMGLVIEW";

    private EMGLViewRenderer20 renderer;

    private boolean animating = false;
    private boolean resizing = false;
    private long dt;
    private boolean nextDeltaTimeZero_ = false;
    private long accumDt = 0;

    private long lastUpdate = 0;
    private int frames = 0;
    private float frameRate = 0;

    private int frameWidth = 0;
    private int frameHeight = 0;
    private int channelOneBased;

    private ConferenceActivity activity;

    /**
     * This constructor creates no renderer and leaves animating false, so renderBuffer returns at
     * once and SetHorizzontalFlip does nothing.
     */
    public EMGLView(Context context) {
        super(context);
    }

    public EMGLView(ConferenceActivity c, int channelOneBased) {
        super(c);
        // The one-based channel number becomes the log tag suffix and selects this channel's FPS
        // label in the activity.
        this.channelOneBased=channelOneBased;

        this.activity=c;
        TAG += channelOneBased;
        //Define glES 2.0 rendering
        setEGLContextClientVersion(2);

        renderer = new EMGLViewRenderer20(c);
        setRenderer(renderer);
        //Render only on demand
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        animating = true;
    }
    public void SetHorizzontalFlip(boolean flip) {
        if(renderer!=null)
        renderer.SetHorizzontalFlip(flip);
    }
    /**
     * Changes only which FPS label receives updates; the log tag keeps the number given to the
     * constructor.
     */
    public void setChannelOneBased(int channelOneBased) {
        this.channelOneBased=channelOneBased;

    }
    void refresh() {
        renderer.refresh();
    }
    void renderBuffer(ByteBuffer b) {

        if (!animating || resizing) {
            Log.d(TAG, "Non render xche non animo");
            return;
        }
        // Frames that arrive before setFrameSize are dropped, because the renderer needs the size
        // to lay out its textures.
        if (frameHeight == 0 || frameWidth == 0) {
            Log.d(TAG, "Non rendero xche non so dimensione buffer");
            return;
        }
        // Must run before dt is added to accumDt below, since dt is the time since the previous
        // frame.
        calculateDeltaTime(); //Invoke before 'frame' rendering

        if (renderer != null) {
            renderer.setBuffer(b);
            requestRender();
        }
        System.gc();
        frames++;
        accumDt += dt;
        // Once more than 300 ms have gathered, the rate is frames per accumulated millisecond
        // times 1000. For example, 10 frames in 320 ms give 31.25, shown as FPS 31.3, with the
        // decimal separator following the default locale.
        if (accumDt > 300) {
            frameRate = (float) (frames * 1000.0) / (float) accumDt;
            frames = 0;
            accumDt = 0;

            // The label is a UI view, so the update is posted to the UI thread, which reads
            // frameRate when the runnable runs.
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    TextView fpsTextView= activity.getFPSTextViewForChannel(channelOneBased);
                    if(fpsTextView!=null) {
                        fpsTextView.setText("FPS " + String.format("%.1f", frameRate));
                    }
                }
            });

        }
    }

    private void calculateDeltaTime()
    {
        long currentTime = SystemClock.uptimeMillis();

        if (nextDeltaTimeZero_) {
            dt = 0;
            nextDeltaTimeZero_ = false;
        } else {
            // On the first call lastUpdate is 0, so dt equals the whole uptime and the first
            // reported rate covers that span.
            dt = Math.max(0, currentTime - lastUpdate);
        }

        lastUpdate = currentTime;
    }

    /**
     * Stores the size and passes it on. If the surface size is not known yet, the renderer keeps
     * the size and builds its textures when the surface changes.
     */
    void setFrameSize(int w, int h) {
        frameWidth = w;
        frameHeight = h;
        if (renderer != null)
            renderer.setFrameSize(frameWidth, frameHeight);
    }


    /**
     * Fits the frame inside width by height while keeping its aspect ratio. A 640x480 frame in a
     * 1000x500 area has a view ratio of 2.0, above 1.33, so height stays 500 and width becomes
     * 666. In an 800x800 area width stays 800 and height becomes 600.
     */
    void setSize(int width, int height) {
        float viewAspectRatio, imageAspectRatio;
        int resultWidth, resultHeight;
        imageAspectRatio = (float) frameWidth / (float) frameHeight;
        viewAspectRatio = (float) width / (float) height;
        if (imageAspectRatio > 1.0f) {
            if (viewAspectRatio > imageAspectRatio) {
                resultHeight = height;
                resultWidth = (int) (height * imageAspectRatio);
            } else {
                resultWidth = width;
                resultHeight = (int) (width / imageAspectRatio);
            }
        } else {
            if (viewAspectRatio > imageAspectRatio) {
                resultHeight = height;
                resultWidth = (int) (height * imageAspectRatio);
            } else {
                resultWidth = width;
                resultHeight = (int) (width / imageAspectRatio);
            }
        }
        // The view must already have layout parameters; they are changed in place and set back to
        // trigger a new layout.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = resultHeight;
        params.width = resultWidth;
        this.setLayoutParams(params);
    }

}

/*
 * Draws one video frame at a time with OpenGL ES 2.0 through a shader loaded as renderYUV. A frame
 * is a byte buffer holding a full-size plane followed by a plane read as half width and full
 * height. render uploads both planes into two power-of-two LUMINANCE textures and draws one quad.
 * Whenever the frame size or surface size changes, prepareTexture rebuilds the textures, quad
 * vertices, texture coordinates and both projection matrices, doing nothing until both sizes are
 * non-zero. setBuffer and onDrawFrame share bufferToDraw under the object lock.
 */
package it.fenvinex.easymeetingS;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_LINEAR;
import static android.opengl.GLES20.GL_REPEAT;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_S;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_T;

public class EMGLViewRenderer20 implements GLSurfaceView.Renderer {

    /**
     * Texture unit numbers and indexes into textures: unit 0 holds the full-size plane, unit 1 the
     * half-width plane.
     */
    private static final int TEXTURE_FRAME = 0;
    private static final int TEXTURE_UV = 1;
    private final String TAG = "Render";
    private Shader shader;
    private Context context;
    private ByteBuffer bufferToDraw;

    private int backingHeight = 0;
    private int backingWidth = 0;

    private boolean horizzontalFlip = false;
    int mFrameH;
    int mFrameW;
    int mTexH;
    int mTexW;
    float baseColorR = 0;
    float baseColorG = 0;
    float baseColorB = 0;
    /**
     * Direct, native-order buffers of 8 floats (four corners of x and y), because the vertex
     * pointers set in setupShader read them straight from memory at draw time.
     */
    FloatBuffer verts = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    FloatBuffer texCoords = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    boolean textureIsSetUp = false;
    /**
     * maxS and maxT are the fractions of the power-of-two texture that the frame covers;
     * textureOffset is half of maxT and goes to the shader uniform of the same name.
     */
    float maxS;
    float maxT;
    int sampler0;
    float textureOffset;

    private float[] proj = new float[16];
    private float[] rot = new float[16];
    private float[] mvp = new float[16];
    /**
     * mvp is used by default and mvp_horizzontalflip after SetHorizzontalFlip(true);
     * prepareTexture builds both.
     */
    private float[] mvp_horizzontalflip = new float[16];
    /**
     * Texture names from glGenTextures; 0 means none has been created yet, which the delete checks
     * in prepareTexture rely on.
     */
    int[] textures = {0, 0};


    public EMGLViewRenderer20(Context context) {
        this.context = context;
        bufferToDraw = null;
    }

    /**
     * Read during render, so the change shows with the next drawn frame.
     */
    public void SetHorizzontalFlip(boolean flip) {
        horizzontalFlip = flip;
    }

    /**
     * Only the reference is kept. onDrawFrame draws it once and then drops it, so a new buffer is
     * needed before each requestRender. The contents are read later on the GL thread. A buffer set
     * while a frame is drawn waits for that frame, so it is not dropped with the drawn one.
     */
    public synchronized void setBuffer(ByteBuffer b) {
        if (b != null) {
            bufferToDraw = b;
        } else {
            bufferToDraw = b;
        }
    }

    /**
     * Runs on the GL thread when the context is created. position and inputTextureCoordinate get
     * indices 0 and 1 before the program is loaded; if setup throws, the error is logged and the
     * uniforms are never registered.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            shader = new Shader();
            shader.addAttribute("position", 0);
            shader.addAttribute("inputTextureCoordinate", 1);

            shader.loadProgram("renderYUV", this.context, false, 0);
        } catch (Exception e) {
            Log.e("SHADER 0 SETUP", e.getLocalizedMessage());
            return;
        }
        GLES20.glClearColor(0.5f, 1.0f, 0.5f, 1.0f);
        shader.addUniform("textureOffset");
        shader.addUniform("baseColor");
        shader.addUniform("videoFrame");
        shader.addUniform("videoFrameUV");
        shader.addUniform("viewProjectionMatrix");
        Log.d(TAG, "shader ready");

    }

    /**
     * Records the surface size and retries texture setup with the last known frame size, which
     * covers a setFrameSize call made before the surface had a size.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "Surface changed, set backingWH " + width + "x" + height + " while frameW=" + mFrameW + "x" + mFrameH);
        GLES20.glViewport(0, 0, width, height);
        backingWidth = width;
        backingHeight = height;

        GLES20.glFlush();
        prepareTexture(nextPowerOfTwo(mFrameW), nextPowerOfTwo(mFrameH), mFrameW, mFrameH);

    }

    /**
     * Records the frame size even when prepareTexture returns early, so onSurfaceChanged can build
     * the textures later. For a 640x480 frame the textures become 1024x512.
     */
    public void setFrameSize(int frameW, int frameH) {
        int textH = nextPowerOfTwo(frameH);
        int textW = nextPowerOfTwo(frameW);
        mFrameW = frameW;
        mFrameH = frameH;
        Log.d(TAG, "Set resize frame " + mFrameW + "x" + mFrameH);

        prepareTexture(textW, textH, frameW, frameH);

    }

    /**
     * Logs at most one pending error per call, since glGetError returns and clears one error flag
     * at a time.
     */
    private void ERRGL(String s) {
        int i;
        if ((i = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
            Log.d("ERRORGL", s + " err=" + i);

    }

    private void prepareTexture(int textureW, int textureH, int frameW, int frameH) {
        // Either size may arrive first; this call does nothing until both are known, and the later
        // call builds everything.
        if (backingHeight == 0 || backingWidth == 0 || frameW == 0 || frameH == 0) {
            Log.d(TAG, "Unable to prepare texture with zero backing w/h or zero frame size: backingw " + backingWidth + " frameW=" + frameW);
            return;
        }
        Log.d(TAG, "PreparingTextureW   backing " + backingWidth + "x" + backingHeight + ", tex " + textureW + "x" + textureH + ", frame " + frameW + "x" + frameH);
        float frameWF = frameW;
        float frameHF = frameH;
        float videoAspect = frameWF / frameHF;
        float backingAspect = (float) backingWidth / (float) backingHeight;
        float videoViewPortW = -1;
        float videoViewPortH = 1;
        float videoViewPortL = 1;
        float videoViewPortR = -1;

        // Letterboxing in normalised coordinates: a 640x480 frame on a 1080x1920 surface has
        // aspect 1.33, at least 0.5625, so the quad spans x from -1 to 1 and y from -0.42 to 0.42
        // (1080/640*480/1920).
        if (videoAspect >= backingAspect) {
            // the video fills the width: its height is the frame height scaled by backingW/frameW
            videoViewPortH = backingWidth / frameWF * frameHF / (float) backingHeight;
            videoViewPortW = -videoViewPortH;
            videoViewPortL = -1;
            videoViewPortR = 1;
        } else {
            // the video fills the height: its width is the frame width scaled by backingH/frameH
            videoViewPortR = backingHeight / frameHF * frameWF / (float) backingWidth;
            // Pillarboxing: a 640x480 frame on 1920x1080 gives 1080/480*640/1920 = 0.75, so x runs
            // from -0.75 to 0.75 while the bottom edge keeps its initial -1.
            videoViewPortL = -videoViewPortR;
            videoViewPortH = 1;
        }

        ERRGL("0abc");
        // The old textures are deleted before new ones are generated, so a size change does not
        // leave the previous ones allocated.
        if (textures[TEXTURE_FRAME] > 0) {
            GLES20.glDeleteTextures(1, textures, 0);
            ERRGL("01");
        }
        if (textures[TEXTURE_UV] != 0) {
            GLES20.glDeleteTextures(1, textures, 1);
            ERRGL("01");
        }
        // The texture is allocated at power-of-two size with no data; render later writes each
        // frame at offset 0,0 with glTexSubImage2D.
        GLES20.glGenTextures(1, textures, 0);
        ERRGL("2");
        GLES20.glBindTexture(GL_TEXTURE_2D, textures[TEXTURE_FRAME]);
        ERRGL("3");
        GLES20.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        GLES20.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        GLES20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
        GLES20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
        ERRGL("7");
        GLES20.glTexImage2D(GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, textureW, textureH, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, null);
        ERRGL("t1");
        GLES20.glGenTextures(1, textures, 1);
        ERRGL("2");
        GLES20.glBindTexture(GL_TEXTURE_2D, textures[TEXTURE_UV]);
        ERRGL("3");
        GLES20.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        GLES20.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        GLES20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
        GLES20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
        ERRGL("7");
        // The second texture is half as wide and full height, matching the second upload in
        // render.
        GLES20.glTexImage2D(GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, textureW / 2, textureH, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, null);
        ERRGL("t2");
        // Corners go bottom-left, bottom-right, top-left, top-right for a triangle strip;
        // videoViewPortW holds the bottom y and videoViewPortH the top y.
        verts.put(0, videoViewPortL);
        verts.put(1, videoViewPortW);
        verts.put(2, videoViewPortR);
        verts.put(3, videoViewPortW);
        verts.put(4, videoViewPortL);
        verts.put(5, videoViewPortH);
        verts.put(6, videoViewPortR);
        verts.put(7, videoViewPortH);

        // Texture coordinates stop at the frame's share of the texture, so the padding is never
        // sampled: 640 of 1024 gives maxS 0.625, and 480 of 512 gives maxT 0.9375.
        float tempMaxS = frameWF / (float) textureW;
        float tempMaxT = frameHF / (float) textureH;

        texCoords.put(0, 0.0f);
        texCoords.put(1, 0.0f);

        texCoords.put(2, tempMaxS);
        texCoords.put(3, 0.0f);

        texCoords.put(4, 0.0f);
        texCoords.put(5, tempMaxT);

        texCoords.put(6, tempMaxS);
        texCoords.put(7, tempMaxT);
        mFrameH = frameH;
        mFrameW = frameW;

        mTexH = textureH;
        mTexW = textureW;
        maxS = tempMaxS;
        maxT = tempMaxT;
        textureOffset = (float) (maxT / 2.0);
        // rot is a 180 degree turn about z. proj is reused: the first ortho is multiplied into
        // mvp_horizzontalflip before the second overwrites it, so these steps must keep their
        // order. Worked out, mvp negates only y, while mvp_horizzontalflip negates both x and y,
        // mirroring the picture left to right compared with mvp.
        Matrix.setIdentityM(this.rot, 0);
        Matrix.setRotateM(this.rot, 0, 180.0f, 0, 0, 1.0f);
        Matrix.orthoM(proj, 0, -1.0f, 1.0f, -1f, 1f, -1f, 1f);//abcd
        Matrix.multiplyMM(mvp_horizzontalflip, 0, this.rot, 0, proj, 0);

        Matrix.orthoM(proj, 0, 1.0f, -1.0f, -1f, 1f, -1f, 1f);//dcba
        Matrix.multiplyMM(mvp, 0, this.rot, 0, proj, 0);
        // setupShader needs the new texture names and vertex data, so it runs after both are
        // filled; textureIsSetUp then lets render proceed.
        setupShader();
        textureIsSetUp = true;
    }

    /**
     * Binds the program, assigns each sampler to its texture unit and points both attributes at
     * the verts and texCoords buffers, which GL reads at draw time, so those buffers must keep
     * their contents between frames.
     */
    void setupShader() {
        ERRGL("sh a");
        Log.d(TAG, "setupShader0");
        GLES20.glUseProgram(this.shader.get_program());
        ERRGL("sh b");
        GLES20.glUniform1i(this.shader.getUniform("videoFrame"), TEXTURE_FRAME);
        ERRGL("sh c");
        GLES20.glUniform1i(this.shader.getUniform("videoFrameUV"), TEXTURE_UV);
        ERRGL("sh d");
        GLES20.glUniformMatrix4fv(this.shader.getUniform("viewProjectionMatrix"), 1, false, mvp, 0);
        ERRGL("sh e");
        GLES20.glVertexAttribPointer(this.shader.getAttribute("position"), 2, GL_FLOAT, false, 0, verts);

        ERRGL("sh f");
        GLES20.glEnableVertexAttribArray(this.shader.getAttribute("position"));
        ERRGL("sh g");
        // Rows are read with 2-byte alignment, so for an odd frame width GL expects each row
        // padded to an even length.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 2);
        ERRGL("sh m");


        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GL_TEXTURE_2D, textures[TEXTURE_FRAME]);
        GLES20.glVertexAttribPointer(this.shader.getAttribute("inputTextureCoordinate"), 2, GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(this.shader.getAttribute("inputTextureCoordinate"));
        ERRGL("sh e");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GL_TEXTURE_2D, textures[TEXTURE_UV]);
        GLES20.glVertexAttribPointer(this.shader.getAttribute("inputTextureCoordinate"), 2, GL_FLOAT, false, 0, texCoords);

        GLES20.glEnableVertexAttribArray(this.shader.getAttribute("inputTextureCoordinate"));
        ERRGL("sh e");
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {

        // The buffer is dropped after one draw, so repeated render requests without a new
        // setBuffer draw nothing.
        if (bufferToDraw == null) {
            return;
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
        render(bufferToDraw);
        bufferToDraw = null;
    }

    /**
     * Picks random components in [0, 1) for the baseColor uniform that each rendered frame sends.
     */
    public void refresh() {
        baseColorR = (float) Math.random();
        baseColorG = (float) Math.random();
        baseColorB = (float) Math.random();

    }

    private void render(ByteBuffer buffer) {
        // Drawing needs both a surface size and the textures from prepareTexture.
        if (backingWidth == 0 || backingHeight == 0 || !textureIsSetUp) {
            Log.d(TAG, "NOn faccio Renderer xche backingWH" + backingWidth + " & textstet " + textureIsSetUp);
            return; //return until glview has not set buffer and no pixelformat
        }
        // The matrix uniform is set on every frame, so a flip change takes effect on the next one.
        if (horizzontalFlip) {
            GLES20.glUniformMatrix4fv(this.shader.getUniform("viewProjectionMatrix"), 1, false, mvp_horizzontalflip, 0);
        } else
            GLES20.glUniformMatrix4fv(this.shader.getUniform("viewProjectionMatrix"), 1, false, mvp, 0);

        GLES20.glFlush();
        GLES20.glViewport(0, 0, this.backingWidth, this.backingHeight);
        GLES20.glClearColor(1.0f, 1.0f, 0.0f, 1.0f);

        GLES20.glUniform1f(this.shader.getUniform("textureOffset"), this.textureOffset);
        GLES20.glUniform3f(this.shader.getUniform("baseColor"), this.baseColorR, this.baseColorG, this.baseColorB);
        ERRGL("rend1");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        ERRGL("rend2");
        // The buffer must hold at least W*H + (W/2)*H bytes. For 640x480 that is 307200 bytes for
        // the first plane plus 153600 from offset 307200 for the second, 460800 in all.
        buffer.position(0);
        GLES20.glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, mFrameW, mFrameH, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer);
        ERRGL("rend3");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        ERRGL("rend4");
        // The second plane starts right after the first, at byte W*H.
        buffer.position(mFrameH * mFrameW);
        GLES20.glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, mFrameW / 2, mFrameH, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer);
        ERRGL("rend5");
        // Four vertices as one triangle strip cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        ERRGL("rend6");
    }

    /**
     * Rounds up to a power of two by spreading the highest set bit of x-1 into all lower bits and
     * adding one. For example, 480 becomes 479, then 511, then 512; 512 stays 512; 0 gives 0.
     */
    private int nextPowerOfTwo(int x) {
        x--;
        x |= x >> 1; // handle 2 bit numbers
        x |= x >> 2; // handle 4 bit numbers
        x |= x >> 4; // handle 8 bit numbers
        x |= x >> 8; // handle 16 bit numbers
        x |= x >> 16; // handle 32 bit numbers
        x++;
        return x;
    }

}

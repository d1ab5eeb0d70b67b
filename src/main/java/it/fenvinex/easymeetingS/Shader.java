package it.fenvinex.easymeetingS;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A GLES 2.0 program built from the assets NAME.vsh and NAME.fsh. Attributes are bound to their
 * indexes before linking; uniforms are looked up after it. Locations not known give -1.
 */
public class Shader {
    private static final String TAG = "Shader";

    private int program = 0;
    private final Map<String, Integer> attributes = new HashMap<>();
    private final Map<String, Integer> uniforms = new HashMap<>();

    public void addAttribute(String name, int index) {
        attributes.put(name, index);
    }

    /**
     * Compiles and links the program. validate runs glValidateProgram on it; a version above 0 is
     * put at the top of both sources as their "#version" line. A source that does not compile or
     * a program that does not link throws, with GL's log as the message.
     */
    public void loadProgram(String name, Context context, boolean validate, int version) throws IOException {
        String header = version > 0 ? "#version " + version + "\n" : "";
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, header + readAsset(context, name + ".vsh"));
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, header + readAsset(context, name + ".fsh"));
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        for (Map.Entry<String, Integer> attribute : attributes.entrySet())
            GLES20.glBindAttribLocation(program, attribute.getValue(), attribute.getKey());
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0)
            throw new IllegalStateException(name + " link: " + GLES20.glGetProgramInfoLog(program));
        if (validate) {
            GLES20.glValidateProgram(program);
            GLES20.glGetProgramiv(program, GLES20.GL_VALIDATE_STATUS, status, 0);
            Log.d(TAG, name + " validate " + status[0] + ": " + GLES20.glGetProgramInfoLog(program));
        }
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("shader compile: " + log);
        }
        return shader;
    }

    private static String readAsset(Context context, String file) throws IOException {
        try (InputStream in = context.getAssets().open(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Utility.copyFile(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public void addUniform(String name) {
        uniforms.put(name, GLES20.glGetUniformLocation(program, name));
    }

    public int get_program() {
        return program;
    }

    public int getUniform(String name) {
        Integer location = uniforms.get(name);
        return location != null ? location : -1;
    }

    public int getAttribute(String name) {
        Integer location = attributes.get(name);
        return location != null ? location : -1;
    }
}

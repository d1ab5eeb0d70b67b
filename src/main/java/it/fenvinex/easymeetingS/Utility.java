/*
 * Static helpers for an Android client that copy bundled assets to app storage, read version
 * strings from raw resources, append timestamped log lines, convert sizes, read camera and layout
 * flags, check for a mapped native library and time a ping. Most methods are independent and hold
 * no state of their own; the layout and camera flags are read from the SettingsManager singleton
 * on each call. The two version readers send read failures to appendLog, and StopWatch and
 * ElapsedWatch are meant to be used as a pair.
 */
package it.fenvinex.easymeetingS;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import it.fenvinex.easymeetingS.Common.Manager.SettingsManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Utility {
    private static final String TAG = "Utility" ;
    public static final int LANGUAGE_GENERIC    = 1 ;
    public static final int LANGUAGE_BUTTON_HINT = 2 ;
    public static final int LANGUAGE_MENU        = 3 ;
    public static final int LANGUAGE_ERR         = 4 ;

    public static final int LANGUAGE_ERR_SSL = 5 ;

    /**
     * Copies every file listed directly under directoryName in the APK assets into a folder of the
     * same name under the app's external files directory. A file that fails to copy is logged and
     * the loop goes on with the next one.
     */
    public static void copyAssets(Context context, String directoryName) {
        AssetManager assetManager = context.getAssets();

        String[] files = null;
        try {
            files = assetManager.list(directoryName);
        } catch (IOException e) {
            Log.e(TAG, "Failed to get asset file list.", e);
        }
        String externalStoragePath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + directoryName ;

        File inerFolder = new File(externalStoragePath);

        // mkdir creates only the last folder, whose parent is the directory returned by
        // getExternalFilesDir.
        if (!inerFolder.exists()) {
            // Creazione della cartella inerFolder
            inerFolder.mkdir();
        }

        // Names returned by list are relative to directoryName, so they are joined again with "/"
        // to open the asset.
        for (String filename : files) {

            File destinationFile = new File(externalStoragePath, filename);
            // FileOutputStream truncates, so an existing copy with the same name is
            // overwritten on every call. Both streams are closed, also when the copy fails.
            try (InputStream in = assetManager.open(directoryName+"/"+filename);
                 OutputStream out = new FileOutputStream(destinationFile)) {

                copyFile(in, out);
                out.flush();
            } catch (IOException e) {
                Log.e(TAG, "Failed to copy asset file: " + filename, e);
            }
        }

    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes just read; a
     * 2500-byte input is written as 1024, 1024 and 452 bytes. Neither stream is closed here, so
     * the caller still owns both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Returns the text after "version " on the first readme line that contains libeasymeeting and
     * has such text. For a line such as "libeasymeeting version 2.3.1" it returns "2.3.1"; if no
     * line matches or the read fails, it returns "---".
     */
    public static String readVersionComponent(Context ctx){
        String mVersion ="---" ;
        try (InputStream raw = ctx.getResources().openRawResource(R.raw.readme);
             BufferedReader reader = new BufferedReader(new InputStreamReader(raw))) {
            String line = reader.readLine();

            while (line != null) {
                if(line.contains("libeasymeeting")){
                    // split cuts at every "version ", so only the part between the first and
                    // second occurrence is returned.
                    String[] values = line.split("version ");

                    if(values.length>1)
                        return values[1];
                }

                line = reader.readLine();
            }
        }catch (IOException e){
            e.printStackTrace();
            appendLog(TAG,"Failed to get raw file readme.txt ", Config.LOG_ERROR);
        }

        return mVersion;
    }

    /**
     * Works like readVersionComponent, but on the source resource: the first line that contains
     * "Revision" and has a " = " gives the text after the separator. For example, "Pkg.Revision =
     * 21.4" gives "21.4".
     */
    public static String read_NDK_Version(Context ctx){
        String mVersion ="---" ;
        try (InputStream raw = ctx.getResources().openRawResource(R.raw.source);
             BufferedReader reader = new BufferedReader(new InputStreamReader(raw))) {
            String line = reader.readLine();

            while (line != null) {
                if(line.contains("Revision")){
                    String[] values = line.split(" = ");

                    if(values.length>1)
                        return values[1];
                }

                line = reader.readLine();
            }
        }catch (IOException e){
            e.printStackTrace();
            appendLog(TAG,"Failed to get raw file source.properties ", Config.LOG_ERROR);
        }
        return mVersion;
    }

    /**
     * Caller details come from the fixed index 3 of the current stack trace, so the frame that is
     * reported depends on the runtime's own getStackTrace frames. Calling through an extra wrapper
     * method reports the wrapper's caller instead.
     */
    public static void appendLog(String TAG, String text, int level)
    {
        StackTraceElement[] methodes = Thread.currentThread().getStackTrace();
        String caller = methodes[3].getClassName();
        String callerFunc = methodes[3].getMethodName();
        Integer line = methodes[3].getLineNumber();

        String received = methodes[2].getClassName();

        // The path has no leading slash, so File resolves it against the process working
        // directory.
        File logFile = new File("sdcard/emClient.txt");

        // A failed create is only printed; FileWriter then tries the file itself and its
        // IOException is caught too, so the call does not throw.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();

            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            String sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

            // Append mode adds to the end, and the writer is closed after each line, so every
            // entry reaches the file at once. Lines read "timestamp - tag - Caller:
            // class::method::line - text".
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));

            buf.append(sDate+" - "+TAG+" - Caller: "+caller+"::"+callerFunc+"::"+line+" - "+text);
            buf.newLine();
            buf.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales by the display density; at density 2.0, 16 dip gives 32 pixels.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public static boolean getNewLayout()
    {
        return SettingsManager.getInstance().newLayout ;
    }

    /**
     * Mode 0 gives true only on API 23 (M) or later, mode 1 always gives false, and any other
     * value, negatives included, gives true.
     */
    public static boolean CanUseCamera2() {
        boolean receivedFlag ;
        final int camera_mode = SettingsManager.getInstance().CameraModeSet;

        switch (camera_mode) {
            case 0:
                receivedFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
                break ;
            case 1:
                receivedFlag = false ;
                break ;
            default:
                receivedFlag = true ;
        }

        return receivedFlag;
    }

    /**
     * Each line of /proc/<pid>/maps that ends in ".so" is a mapped library region, and its last
     * space-separated field is the path. The set merges the several segments of one library.
     * Returns true if any path contains libcoreengine, and false if none does or the file cannot
     * be read.
     */
    public static boolean CheckNativeLib() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/"
                    + android.os.Process.myPid() + "/maps"))) {
            Set<String> set = new HashSet<String>();
            String line = null;

            while ((line = reader.readLine()) != null) {
                if (line.endsWith(".so")) {
                    int n = line.lastIndexOf(" ");
                    set.add(line.substring(n + 1));
                }
            }

            for (String lib : set) {
                if(lib.contains("libcoreengine"))
                    return true ;
            }
            return false ;

        } catch (IOException e) {
        }
        return false ;
    }

    /**
     * Runs ping for one packet to a fixed host and blocks until it exits. The time comes from
     * elapsedRealtime, which clock changes do not affect, and it includes process start-up and
     * name lookup. For example, a start of 1000 and a stop of 1085 return 85; a non-zero exit or
     * an exception returns -1.
     */
    public static long executePingCommand() {

        Runtime runtime = Runtime.getRuntime();

        try {
            long startTime = SystemClock.elapsedRealtime();
            Process process = runtime.exec("/system/bin/ping -c 1 " + "server1.conference.example");
            int mExitValue = process.waitFor();
            if (mExitValue == 0) {
                long stopTime = SystemClock.elapsedRealtime();
                long elapsedTime = stopTime - startTime;

                return elapsedTime ;
            } else {
                System.out.println(" mExitValue " + mExitValue);
                return -1 ;
            }
        } catch (InterruptedException ignore) {
            // Sets the interrupt flag again so callers can still see the interruption.
            Thread.currentThread().interrupt();
            ignore.printStackTrace();
            System.out.println(" Exception:" + ignore);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(" Exception:" + e);
        }
        return -1 ;
    }


    /**
     * Reads the clock twice, so the logged value and the returned value may differ by a
     * millisecond; pass the result to ElapsedWatch.
     */
    public static long StopWatch(String log_stack){
        Log.d(log_stack, String.valueOf(System.currentTimeMillis())) ;
        return System.currentTimeMillis() ;
    }

    public  static void ElapsedWatch(String log_stack, long start_timer){
        // A start of 5000 and a current time of 5120 log "ElapsedTime ->120".
        Log.d(log_stack, "ElapsedTime ->"+ String.valueOf(System.currentTimeMillis() - start_timer)) ;
    }

    /**
     * Turns 90, 180 and 270 degrees into 1, 2 and 3 quarter turns; any other value, including 0,
     * -90 and 360, gives 0.
     */
    public static int MapCameraRotation(int degrees) {
        switch (degrees) {
            case 90:
                return 1;

            case 180:
                return 2;

            case 270:
                return 3;
        }

        return 0;
    }
}

/*
 * Writes log lines to files under the external storage folder <app_name>/Log/, with one file per
 * day named by date. It also keeps a separate emocLaunch.txt marker that saveLaunchFile appends to
 * and launchFileExists checks for. Each public level method funnels into appendLog. appendLog does
 * nothing without a controller activity or, on Android M and later, without write permission. It
 * drops messages below SettingsManager.LogLevel and stamps each line with the time and the calling
 * class, method and line. Only d and e also write to Logcat. The level methods are static
 * synchronized, so multi-line banners from concurrent threads are not interleaved.
 */
package it.fenvinex.easymeetingS.Common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import it.fenvinex.easymeetingS.Common.Manager.SettingsManager;
import it.fenvinex.easymeetingS.Config;
import it.fenvinex.easymeetingS.Easymeeting;
import it.fenvinex.easymeetingS.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger
{
    private final static String TAG = "Logger";

    // gets a file by name
    private static File getFileFromName(String filename)
    {
        // With no context yet, the method returns null and every caller skips writing.
        Context context = Easymeeting.getInstance().androidContext;
        if (context == null)
            return null;

        File file;
        String folder_main = context.getString(R.string.app_name);
        // Built from external storage plus the app_name string resource, so the folder name
        // follows that resource.
        String logFolder = Environment.getExternalStorageDirectory() + "/" + folder_main + "/Log/";
        File f = new File(logFolder);
        if (!f.exists())
        {
             // mkdirs also creates the missing <app_name> folder above Log.
             f.mkdirs();
        }

        String filepath = logFolder + filename;
        file = new File(filepath);

        // The file is created on first use. If creation fails, null is returned, so callers
        // silently drop the write.
        if (!file.exists())
        {
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
                file = null;
            }
        }
        return file;
    }

    public static boolean launchFileExists()
    {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(Easymeeting.getInstance().androidContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
        {
            return false;
        }

        Context context = Easymeeting.getInstance().androidContext;
        if (context == null)
            return false;

        File file;
        File sdCardDirectory = Environment.getExternalStorageDirectory();
        String folder_main = context.getString(R.string.app_name);

        // The same path that getFileFromName builds for "emocLaunch.txt", so this becomes true
        // after saveLaunchFile has succeeded once.
        file = new File(sdCardDirectory.getPath() + "/" + folder_main + "/Log/emocLaunch.txt");
        return file.exists();
    }

    public static void saveLaunchFile()
    {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(Easymeeting.getInstance().androidContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
        {
            return;
        }

        File file;
        file = getFileFromName("emocLaunch.txt");;
        if (file == null)
            return;

        try
        {
            // Append mode, so each call adds another "clientFirstLaunched" line instead of
            // replacing the file.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
            bw.append("clientFirstLaunched");
            bw.newLine();
            bw.close();
        } catch (IOException e)
        {
            // Reported through e(), which writes to Logcat and also tries the daily log file.
            e(TAG, e.getMessage());
        }
    }

    private static void appendLog(String tag, String message, int level)
    {
        // File logging needs a controller activity, which is also the context used for the
        // permission check below.
        if (Easymeeting.getInstance().controllerActivity == null)
            return;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(Easymeeting.getInstance().controllerActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
        {
            return;
        }

        // The fixed frame index 4 relies on appendLog being reached through exactly one public
        // level method. Adding another wrapper in between would make the line report that wrapper
        // instead of the real caller.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String callerClassName = stackTraceElements[4].getClassName();
        String callerMethodName = stackTraceElements[4].getMethodName();
        Integer callerLineNumber = stackTraceElements[4].getLineNumber();

        SettingsManager settingsMan = SettingsManager.getInstance();
        // Only messages whose level is at or above the configured LogLevel reach the file. A null
        // SettingsManager disables file logging completely.
        if((settingsMan != null) && (level >= settingsMan.LogLevel))
        {
            File file;
            // The yyyyMMdd prefix starts a new file each calendar day in the device's local time.
            String filename = new SimpleDateFormat("yyyyMMdd").format(new Date());
            filename += "_emocLog.txt";
            file = getFileFromName(filename);
            if (file == null)
                return;

            try
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dataOra = sdf.format(new Date());

                BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
                // Line format: timestamp - tag - Caller: class::method::line - message.
                bw.append(dataOra + " - " + tag + " - Caller: " + callerClassName + "::" + callerMethodName + "::" + callerLineNumber + " - " + message);
                bw.newLine();
                bw.close();
            }
            catch (IOException e) {}
        }
    }

    /**
     * v, i and w write only to the file, never to Logcat.
     */
    public synchronized static void v(String tag, String message)
    {
        appendLog(tag, message, Config.LOG_TRACE);
    }

    public synchronized static void d(String tag, String message)
    {
        // Logcat gets the message regardless of LogLevel or permission; the file copy is still
        // filtered.
        Log.d(tag, message);
        appendLog(tag, message, Config.LOG_DEBUG);
    }

    public synchronized static void dNoIO(String tag, String message)
    {
    }

    public synchronized static void i(String tag, String message)
    {
        appendLog(tag, message, Config.LOG_INFO);
    }

    public synchronized static void w(String tag, String message)
    {
        // Writes a five-line banner. Each line passes the level check separately, and all five
        // record the same caller because each comes straight from w.
        appendLog(tag, "wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww", Config.LOG_WARNING);
        appendLog(tag, "w", Config.LOG_WARNING);
        appendLog(tag, "w  " + message, Config.LOG_WARNING);
        appendLog(tag, "w", Config.LOG_WARNING);
        appendLog(tag, "wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww", Config.LOG_WARNING);
    }

    public synchronized static void e(String tag, String message)
    {
        // Errors always reach Logcat, then go to the file inside an asterisk banner so they stand
        // out among plain lines.
        Log.e(tag, message);
        appendLog(tag, "*************************************", Config.LOG_ERROR);
        appendLog(tag, "*", Config.LOG_ERROR);
        appendLog(tag, "*  " + message, Config.LOG_ERROR);
        appendLog(tag, "*", Config.LOG_ERROR);
        appendLog(tag, "*************************************", Config.LOG_ERROR);
    }
}

package it.fenvinex.easymeetingS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/**
 * The start (mvn -q -Pstart test): Robolectric stands for the phone. The app is started the way
 * Android starts it, from the manifest's launcher activity, its main looper runs past the login
 * form's 500 ms delay, and what the screen then shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // on a phone the process has its real pid, under which /proc lists the loaded engine
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        StringBuilder screen = new StringBuilder("\n=== " + launcher.getSimpleName() + " shows ===\n");
        print(activity.getWindow().getDecorView(), "", screen);
        System.out.println(screen);
    }

    private static void print(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String id = v.getId() != View.NO_ID ? v.getResources().getResourceEntryName(v.getId()) : "";
            out.append(indent).append(v.getClass().getSimpleName()).append(' ').append(id)
                    .append(": \"").append(t.getText()).append("\"\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent + "  ", out);
        }
    }
}

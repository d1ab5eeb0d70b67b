/*
 * Runs a background IntentService whose worker never finishes. onHandleIntent loops forever, so
 * IntentService never reaches the point where it stops itself, and START_STICKY asks the system to
 * restart the service if its process is killed.
 */
package it.fenvinex.easymeetingS;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

public class CheckService extends IntentService {
    public static final String TAG = "CheckService";
    public static final String ONCALL_PROCESS = "it.fenvinex.easymeetingS";
    Handler mHandler = new Handler();

    public CheckService() {
        super(TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        while (true) {
            // Each pass sleeps until about three seconds after it began; interrupts are swallowed.
            long endTime = System.currentTimeMillis() + 3 * 1000;
            synchronized(this) {
                try {
                    long toSleep = endTime - System.currentTimeMillis();
                    Thread.sleep(toSleep);
                } catch (Exception e) {
                }
            }
        }
    }

}

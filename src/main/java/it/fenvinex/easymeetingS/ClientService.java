/*
 * Runs a started service that promotes itself to the foreground with an ongoing, silent
 * notification; tapping it reopens ConferenceActivity. onStartCommand builds that notification
 * through createBackgroundNotification, which on Android O and later first registers the
 * low-importance channel it posts to. LocalBinder hands same-process clients the service instance,
 * and isRunning lets a caller check through ActivityManager whether a task rooted at
 * ConferenceActivity has running activities.
 */
package it.fenvinex.easymeetingS;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class ClientService extends Service {
    public static final String TAG = "ClientService";
    /**
     * Bound clients cast this to LocalBinder and call getService. That only works for callers in
     * the same process, because the binder returns the object itself.
     */
    private final IBinder mBinder = new LocalBinder();
    public static final String CLIENT_PROCESS = "it.fenvinex.easymeetingS";
    Handler mHandler = new Handler();
    private NotificationChannel clientChannel;

    public class LocalBinder extends Binder {
        ClientService getService() {
            return ClientService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Utility.appendLog(TAG, "service starting", Config.LOG_DEBUG);
        // Notification id 1 is passed on every start, so a repeated start replaces the same
        // notification rather than adding another.
        startForeground(1, createBackgroundNotification());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private Notification createBackgroundNotification() {
        NotificationManager manager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        Context context = getApplicationContext();
        Notification.Builder builder;
        Intent notificationIntent = new Intent(this, ConferenceActivity.class);
        notificationIntent.setAction("notification");
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // CLEAR_TOP with SINGLE_TOP makes a tap reuse a ConferenceActivity already on top of its
        // task and deliver the intent to it, instead of stacking a new instance.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // intent on each call.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "Client notification");

            CharSequence name = "Client notification";
            String description = "Notification of easymeeting S is in Background Mode";
            int importance = NotificationManager.IMPORTANCE_LOW;

            // The channel id must equal the one passed to the builder above. Registering an id
            // that already exists does not change its importance, so an importance change here
            // only reaches fresh installs.
            clientChannel = new NotificationChannel("Client notification", name, importance);
            clientChannel.setDescription(description);
            clientChannel.enableLights(true);
            clientChannel.setLightColor(Color.BLUE);
            clientChannel.setSound(null, null);
            clientChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (manager != null)
                manager.createNotificationChannel(clientChannel);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle("easymeeting S");
        builder.setSmallIcon(R.drawable.easymeeting_client_notif_material);
        builder.setContentText("easymeeting S" + " is in Background Mode");
        builder.setContentIntent(intent);
        builder.setAutoCancel(false);
        // Light is 1000 ms on and 1200 ms off; on Android O and later the channel's light settings
        // apply instead.
        builder.setLights(ContextCompat.getColor(context, R.color.EM_blue_fg), 1000, 1200);
        builder.setColor(ContextCompat.getColor(context, R.color.EM_blue_fg));
        Notification notif = builder.build();
        // The ongoing and no-clear flags stop the user or clear-all from dismissing the
        // notification.
        notif.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        return notif;
    }

    public boolean isRunning(ActivityManager activityManager) {
        // On newer Android releases getRunningTasks is deprecated and returns only the caller's
        // own tasks. The match is case-insensitive on the base activity's full class name and also
        // needs at least one running activity.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if ("it.fenvinex.easymeetingS.ConferenceActivity".equalsIgnoreCase(task.baseActivity.getClassName()) &&
                    task.numRunning > 0)
                return true;
        }
        return false;
    }

}

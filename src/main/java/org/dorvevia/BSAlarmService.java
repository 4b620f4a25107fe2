package org.dorvevia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by an alarm of StartAlarm: shows the intent's "message" in a notification under the id in
 * its "ID" extra, titled with the app's label.
 */
public class BSAlarmService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            CharSequence title = getApplicationInfo().loadLabel(getPackageManager());
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(title)
                    .setContentText(intent.getStringExtra("message"))
                    .setAutoCancel(true)
                    .build();
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.notify(intent.getIntExtra("ID", 0), notification);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

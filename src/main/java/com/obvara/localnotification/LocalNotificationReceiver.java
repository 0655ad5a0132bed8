package com.obvara.localnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obvara.common.LogWrapper;

public class LocalNotificationReceiver extends BroadcastReceiver {
    public static final int LOCAL_NOTIFICATION_TAG = 11231;
    private static final String TAG = LocalNotificationReceiver.class.getSimpleName();
    private static final String CHANNEL_ID = "LOCAL_NOTIFICATION_CHANNEL";

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        try {
            if (arg1 == null) {
                LogWrapper.e(TAG, "Problem In registerNotification ---- intent is Null");
                return;
            }
            // Alarms scheduled by a different build are dropped. A missing extra reads as -1,
            // which is also what getVersionCode returns when its lookup fails.
            if (arg1.getIntExtra("VersionCode", -1) != ModuleLocalNotification.getVersionCode(arg0)) {
                LogWrapper.e(TAG, "Version code has changed since notification was scheduled");
                return;
            }
            String content_title = arg1.getStringExtra("Title");
            String contents = arg1.getStringExtra("Message");
            String notification_tag = arg1.getStringExtra("Tag");

            // Missing icon extras fall back to 0.
            int iconID = arg1.getIntExtra("IconIdentifier", 0);
            int iconIDColoured = arg1.getIntExtra("IconIdentifierColoured", 0);
            String fullClassName = arg1.getStringExtra("ClassName");

            Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The class name is the activity recorded at scheduling time; an unknown name lands in
            // the ClassNotFoundException handler and nothing is shown.
            Intent contentIntent = new Intent(arg0, Class.forName(fullClassName));
            // Request code 0 is shared by every notification, so all taps use one PendingIntent
            // whose contents are replaced each time.
            PendingIntent pI = PendingIntent.getActivity(arg0, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder no = new NotificationCompat.Builder(arg0, CHANNEL_ID)
                .setContentTitle(content_title)
                .setContentText(contents)
                .setSound(alarmUri)
                .setSmallIcon(iconID)
                .setLargeIcon(BitmapFactory.decodeResource(arg0.getResources(), iconIDColoured))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contents))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pI);

            Notification notification = no.build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                no.setChannelId(CHANNEL_ID);
            }

            NotificationManager mNotificationManager = (NotificationManager)arg0.getSystemService(Context.NOTIFICATION_SERVICE);

            // Posting on Android O and later needs the channel to exist; creating it again with
            // the same id is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Local Notifications";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNotificationManager.createNotificationChannel(channel);
            }

            // The id is fixed, so a new notification with the same tag replaces the old one, while
            // different tags show side by side.
            mNotificationManager.notify(notification_tag, LOCAL_NOTIFICATION_TAG, notification);
        } catch(ClassNotFoundException e) {
            LogWrapper.e(TAG, "Unable to find Class Name " + arg1.getStringExtra("ClassName"));
        }
    }
}

/*
 * Posts a scheduled local notification when its alarm broadcast arrives. It reads the title,
 * message, tag, icon ids and activity class name that ModuleLocalNotification stored as intent
 * extras. It drops the broadcast when the stored version code differs from the installed app's, so
 * alarms set by an earlier build are never shown. Tapping the notification opens the stored
 * activity class, and on Android 8.0 and later the channel is created before posting.
 */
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
    /**
     * One shared notification id is used for every post, so the tag from each intent is what tells
     * notifications apart. A new notification with the same tag replaces the earlier one.
     */
    public static final int LOCAL_NOTIFICATION_TAG = 11231;
    private static final String TAG = LocalNotificationReceiver.class.getSimpleName();
    private static final String CHANNEL_ID = "LOCAL_NOTIFICATION_CHANNEL";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null) {
                LogWrapper.e(TAG, "Problem In registerNotification ---- intent is Null");
                return;
            }
            // An absent extra reads as -1, and getVersionCode also returns -1 when its lookup
            // fails.
            if (intent.getIntExtra("VersionCode", -1) != ModuleLocalNotification.getVersionCode(context)) {
                LogWrapper.e(TAG, "Version code has changed since notification was scheduled");
                return;
            }
            String content_title = intent.getStringExtra("Title");
            String contents = intent.getStringExtra("Message");
            String notification_tag = intent.getStringExtra("Tag");

            int iconID = intent.getIntExtra("IconIdentifier", 0);
            int iconIDColoured = intent.getIntExtra("IconIdentifierColoured", 0);
            String fullClassName = intent.getStringExtra("ClassName");

            Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Class.forName throws ClassNotFoundException if the stored class name no longer
            // exists. The catch at the end logs it, and the notification is not shown.
            Intent contentIntent = new Intent(context, Class.forName(fullClassName));
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one content
            // PendingIntent. This works because the content intent carries no extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(content_title)
                .setContentText(contents)
                .setSound(alarmUri)
                .setSmallIcon(iconID)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconIDColoured))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contents))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent);

            Notification notification = builder.build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(CHANNEL_ID);
            }

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Local Notifications";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Creating a channel whose id already exists does not add a second one, so
                // repeating this on each broadcast keeps a single channel.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(notification_tag, LOCAL_NOTIFICATION_TAG, notification);
        } catch(ClassNotFoundException e) {
            LogWrapper.e(TAG, "Unable to find Class Name " + intent.getStringExtra("ClassName"));
        }
    }
}

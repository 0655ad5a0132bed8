/*
 * Schedules local notifications through AlarmManager on behalf of the native side, and cancels
 * them. initialize builds a single static handler that holds the activity from ModuleCommon and a
 * counter of alarm request codes. The static entry points reach that handler, so initialize must
 * run before them. Each notification object becomes a broadcast intent to
 * LocalNotificationReceiver carrying the text, icons, tag, activity class and version code,
 * wrapped in a PendingIntent under the next request code. Cancelling walks those request codes
 * upward from 0 and then resets the counter.
 */
package com.obvara.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.easyndk.classes.AndroidNDKHelper;
import com.obvara.common.CommonModuleUtils;
import com.obvara.common.LogWrapper;
import com.obvara.common.ModuleCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleLocalNotification {
    public static final String NOTIFICATION_KEY = "NOTIFICATION_KEY";
    public static final String NOTIFICATION_BODY = "NOTIFICATION_BODY";
    public static final String NOTIFICATION_DELAY = "NOTIFICATION_DELAY";
    public static final String NOTIFICATION_SHOULD_LOOP = "NOTIFICATION_SHOULD_LOOP";
    private static final String TAG = ModuleLocalNotification.class.getSimpleName();

    static ModuleLocalNotification handler;
    Activity activity = null;

    /**
     * Next request code for a scheduled alarm. It starts at 0 whenever the handler is created and
     * only rises until cancelling resets it.
     */
    private int m_uniqueIdentifier = 0;

    public static void initialize() {
        if (handler == null) {
            handler = new ModuleLocalNotification();
            handler.init();
        }
    }

    /**
     * LocalNotificationReceiver also calls this to compare against the code stored at scheduling
     * time. The value -1 marks a failed lookup.
     */
    public static int getVersionCode(Context context) {
        int appVersion;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogWrapper.e(TAG, e.getMessage());
            appVersion = -1;
        }
        return appVersion;
    }

    public void init() {
        this.activity = ModuleCommon._context;

        // Registers under this receiver name, then clears every notification this app has already
        // posted, so old ones disappear when the module starts.
        String receiverName = "ndk-receiver-module-LocalNotification";
        AndroidNDKHelper.AddNDKReceiver(this, receiverName);
        ((NotificationManager)ModuleCommon._context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void ___registerNotifications___(JSONObject obj) {
        try {
            if (obj == null) {
                LogWrapper.e(TAG, "Problem In registerNotifications ---- Obj is Null");
                return;
            }
            JSONArray notifications = obj.getJSONArray("notifications");
            if (notifications == null) {
                LogWrapper.e(TAG, "Problem In registerNotifications ---- notifications is Null");
                return;
            }

            // A JSONException while reading any entry from the array stops the loop, so later
            // entries are not scheduled. A bad key inside one entry is instead caught in
            // scheduleLocalNotificationForData, and only that entry is skipped.
            for (int i = 0; i < notifications.length(); i++) {
                handler.scheduleLocalNotificationForData(notifications.getJSONObject(i));
            }
        } catch (JSONException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
        }
    }

    public static void ___cancelAllLocalNotifications___(JSONObject obj) {
        Intent intent = new Intent(handler.activity, LocalNotificationReceiver.class);
        // FLAG_NO_CREATE returns an existing PendingIntent or null. Intent matching ignores
        // extras, so a bare intent to the receiver finds the alarm stored under that request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(handler.activity, 0, intent, PendingIntent.FLAG_NO_CREATE);
        int requestCode = 0;
        // Request codes are handed out from 0 upwards; cancel them in order until one is missing
        while (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager)handler.activity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself, not just the alarm, also discards the stored
            // intent for this code.
            pendingIntent.cancel();
            intent = new Intent(handler.activity, LocalNotificationReceiver.class);
            // With codes 0, 1 and 2 in use, the loop cancels three alarms, finds nothing at 3 and
            // stops.
            pendingIntent = PendingIntent.getBroadcast(handler.activity, ++requestCode, intent, PendingIntent.FLAG_NO_CREATE);
        }
        // Resetting lets the next scheduled notification start again at request code 0.
        handler.m_uniqueIdentifier = 0;
    }

    private void scheduleLocalNotificationForData(JSONObject obj) {
        try {
            if (obj == null) {
                LogWrapper.e(TAG, "Problem In scheduleLocalNotificationForData --- Object is NULL");
                return;
            }
            String tag = obj.getString(NOTIFICATION_KEY);
            String body = obj.getString(NOTIFICATION_BODY);
            // NOTIFICATION_DELAY is in seconds and any fraction is truncated, so 90.7 becomes 90
            // and the alarm fires 90,000 ms later.
            long delay = (long) obj.getDouble(NOTIFICATION_DELAY);
            boolean shouldLoop = obj.getBoolean(NOTIFICATION_SHOULD_LOOP);

            Intent notificationIntent = new Intent(activity, LocalNotificationReceiver.class);

            // The title always comes from the app's app_name string resource, never from the JSON.
            int appNameId = CommonModuleUtils.getIdentifierFromString("app_name");
            notificationIntent.putExtra("Title", activity.getResources().getString(appNameId));
            notificationIntent.putExtra("Message", body);
            notificationIntent.putExtra("IconIdentifier", CommonModuleUtils.getIdentifierFromDrawable(ModuleCommon._context, "ic_stat_notification"));
            notificationIntent.putExtra("IconIdentifierColoured", CommonModuleUtils.getIdentifierFromDrawable(ModuleCommon._context, "icon"));
            notificationIntent.putExtra("Tag", tag);
            // Stores the running activity's class so that tapping the notification reopens it.
            notificationIntent.putExtra("ClassName", ModuleCommon._context.getClass().getName());
            notificationIntent.putExtra("VersionCode", getVersionCode(ModuleCommon._context));
            // Each call takes a new request code so alarms do not replace one another. If a code
            // is reused, for example after the counter resets, FLAG_UPDATE_CURRENT updates that
            // earlier PendingIntent's extras, and AlarmManager replaces its alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, m_uniqueIdentifier++, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            if (!shouldLoop) {
                // ELAPSED_REALTIME counts from boot and does not wake the device, so the
                // notification appears once the device is next awake after the delay.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay * 1000, pendingIntent);
                return;
            }

            long startTime = SystemClock.elapsedRealtime();
            // Fires first after the delay, then once every day. For example, a delay of 3600 fires
            // in one hour and daily after that.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, startTime + delay * 1000, AlarmManager.INTERVAL_DAY, pendingIntent);
        } catch (JSONException e) {
            LogWrapper.e(TAG, "JSONException In scheduleLocalNotificationForData" + e.getLocalizedMessage());
        }
    }
}

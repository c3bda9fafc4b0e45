// Stand-in for the flutter_local_notifications plugin (its Flutter side is not served): it keeps
// the scheduled notifications in its own preferences and schedules each as an exact AlarmManager
// alarm to ScheduledNotificationReceiver, with the notification id as request code.
package com.dexterous.flutterlocalnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.dexterous.flutterlocalnotifications.models.NotificationDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;

public class FlutterLocalNotificationsPlugin {
    static final String NOTIFICATION_DETAILS = "notificationDetails";
    private static final String SCHEDULED_NOTIFICATIONS = "scheduled_notifications";
    static final Gson gson = new Gson();

    private static void zonedScheduleNotification(Context context, NotificationDetails details, Boolean updateScheduledNotificationsCache) {
        long triggerAt = LocalDateTime.parse(details.scheduledDateTime)
                .atZone(ZoneId.of(details.timeZoneName)).toInstant().toEpochMilli();
        Intent intent = new Intent(context, ScheduledNotificationReceiver.class)
                .putExtra(NOTIFICATION_DETAILS, gson.toJson(details));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, details.id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Here the alarm is always exact and allowed while idle, whatever details.scheduleMode
        // says; the plugin chooses the alarm kind from the schedule mode.
        context.getSystemService(AlarmManager.class)
                .setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        if (updateScheduledNotificationsCache) {
            ArrayList<NotificationDetails> scheduled = loadScheduledNotifications(context);
            scheduled.removeIf(it -> it.id.equals(details.id));
            scheduled.add(details);
            save(context, scheduled);
        }
    }

    private static ArrayList<NotificationDetails> loadScheduledNotifications(Context context) {
        String json = preferences(context).getString(SCHEDULED_NOTIFICATIONS, null);
        ArrayList<NotificationDetails> scheduled = json == null ? null
                : gson.fromJson(json, new TypeToken<ArrayList<NotificationDetails>>() {}.getType());
        return scheduled == null ? new ArrayList<>() : scheduled;
    }

    static void removeNotificationFromCache(Context context, Integer id) {
        ArrayList<NotificationDetails> scheduled = loadScheduledNotifications(context);
        scheduled.removeIf(it -> it.id.equals(id));
        save(context, scheduled);
    }

    private static void save(Context context, ArrayList<NotificationDetails> scheduled) {
        preferences(context).edit().putString(SCHEDULED_NOTIFICATIONS, gson.toJson(scheduled)).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SCHEDULED_NOTIFICATIONS, Context.MODE_PRIVATE);
    }
}

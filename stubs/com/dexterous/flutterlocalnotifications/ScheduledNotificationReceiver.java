// Stand-in for the flutter_local_notifications plugin's receiver (the plugin is not served): when
// a scheduled alarm fires it posts the notification and drops it from the saved list.
package com.dexterous.flutterlocalnotifications;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import com.dexterous.flutterlocalnotifications.models.NotificationDetails;

public class ScheduledNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationDetails details = FlutterLocalNotificationsPlugin.gson.fromJson(
                intent.getStringExtra(FlutterLocalNotificationsPlugin.NOTIFICATION_DETAILS), NotificationDetails.class);
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannel(details.channelId, details.channelName, details.importance));
        manager.notify(details.id, new NotificationCompat.Builder(context, details.channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(details.title)
                .setContentText(details.body)
                .setColor(details.color)
                .setGroup(details.groupKey)
                .setAutoCancel(details.autoCancel)
                .build());
        // This stub removes the notification from the saved list on every firing; the plugin
        // instead schedules the next one when the notification repeats.
        FlutterLocalNotificationsPlugin.removeNotificationFromCache(context, details.id);
    }
}

// Stand-in for the alarm plugin's receiver (the plugin and its audio service are not served): when
// an alarm fires it posts the alarm's notification, with the icon its settings name.
package com.gdelataillade.alarm.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.gdelataillade.alarm.models.AlarmSettings
import kotlinx.serialization.json.Json

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val settings = Json.decodeFromString<AlarmSettings>(intent.getStringExtra("alarmSettings") ?: return)
        val notification = settings.notificationSettings
        val manager = NotificationManagerCompat.from(context)
        manager.createNotificationChannel(NotificationChannel("alarm", "Alarm", NotificationManager.IMPORTANCE_HIGH))
        val icon = context.resources.getIdentifier(notification.icon, "drawable", context.packageName)
        manager.notify(
            settings.id,
            NotificationCompat.Builder(context, "alarm")
                .setSmallIcon(if (icon != 0) icon else context.applicationInfo.icon)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .build(),
        )
    }
}

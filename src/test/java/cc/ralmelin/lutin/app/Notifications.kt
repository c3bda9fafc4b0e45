package cc.ralmelin.lutin.app

import com.dexterous.flutterlocalnotifications.FlutterLocalNotificationsPlugin
import com.dexterous.flutterlocalnotifications.models.NotificationDetails

/** What the notifications plugin has saved as scheduled, read as NotificationService reads it. */
object Notifications {
    @Suppress("UNCHECKED_CAST")
    fun scheduled(): List<NotificationDetails> = FlutterLocalNotificationsPlugin::class.java
        .getDeclaredMethod("loadScheduledNotifications", android.content.Context::class.java)
        .apply { isAccessible = true }.invoke(null, WidgetHost.context) as List<NotificationDetails>
}

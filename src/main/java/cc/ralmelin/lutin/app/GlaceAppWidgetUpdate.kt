/*
 * Makes a Glance app widget run a session. It builds an AppWidgetSession through reflection,
 * stores it in the session manager's private map, then schedules a SessionWorker for it. The work
 * runs in a new Default-dispatcher coroutine, so update returns before any of it happens. Ids that
 * are not an AppWidgetId are ignored.
 */
package cc.ralmelin.lutin.app

import android.annotation.SuppressLint
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.session.SessionWorker
import android.os.Bundle
import android.content.ComponentName
import androidx.glance.appwidget.AppWidgetSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.glance.appwidget.AppWidgetId
import androidx.glance.state.ConfigManager
import androidx.glance.state.GlanceState
import kotlinx.coroutines.Dispatchers
import androidx.glance.GlanceId
import androidx.glance.appwidget.SizeMode
import androidx.glance.session.GlanceSessionManager
import androidx.glance.session.Session
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf

object GlaceAppWidgetUpdate {
    @SuppressLint("RestrictedApi")
    fun update(context: Context, glanceAppWidget: GlanceAppWidget, glanceId: GlanceId) {
        if (glanceId !is AppWidgetId) {
            return
        }

        // Each call creates its own scope, which no lifecycle cancels.
        val coroutineScope = CoroutineScope(Dispatchers.Default)

        coroutineScope.launch {
            // Session creation, the map update and the enqueue all run inside runWithLock, where
            // this is the session manager.
            GlanceSessionManager.runWithLock {
                // The constructor is looked up by its exact parameter types. If no constructor
                // matches, getDeclaredConstructor throws NoSuchMethodException inside the
                // coroutine.
                val session = AppWidgetSession::class.java
                    .getDeclaredConstructor(
                        GlanceAppWidget::class.java,
                        AppWidgetId::class.java,
                        Bundle::class.java,
                        ConfigManager::class.java,
                        ComponentName::class.java,
                        SizeMode::class.java,
                        Boolean::class.java,
                        Any::class.java
                    ).apply { isAccessible = true }
                    .newInstance(
                        glanceAppWidget,
                        glanceId,
                        null,
                        GlanceState,
                        null,
                        glanceAppWidget.sizeMode,
                        true,
                        null
                    ) as Session

                // Register the session in the manager's private map, closing any session it replaces
                (this::class.java.getDeclaredField("sessions").apply { isAccessible = true }
                    .get(this) as MutableMap<String, Session>)
                    .put(session.key, session)
                    ?.close()

                // With REPLACE, a new request for the same session key replaces any existing
                // unique work under that key. The key is also passed in the input data under
                // "KEY".
                OneTimeWorkRequest.Builder(SessionWorker::class.java)
                    .setInputData(workDataOf("KEY" to session.key))
                    .build()
                    .let { WorkManager.getInstance(context).enqueueUniqueWork(session.key, ExistingWorkPolicy.REPLACE, it) }
            }
        }
    }
}

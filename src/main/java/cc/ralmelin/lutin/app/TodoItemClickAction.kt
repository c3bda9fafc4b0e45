package cc.ralmelin.lutin.app

import android.content.Context
import android.util.Log

import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.action.ActionCallback

import kotlinx.coroutines.delay

import java.time.Instant
import java.time.ZonedDateTime

class TodoItemClickAction : ActionCallback {
    /**
     * Keys must match those used when the click action is built; doneAt is passed as a string and
     * parsed with DateUtil.
     */
    companion object {
        val clientIdKey: ActionParameters.Key<String> = ActionParameters.Key("clientId")
        val titleKey: ActionParameters.Key<String> = ActionParameters.Key("title")
        val doneAtKey: ActionParameters.Key<String> = ActionParameters.Key("doneAt")
        val scheduledDateKey: ActionParameters.Key<ZonedDateTime> = ActionParameters.Key("scheduledDate")
        val scheduledTimeKey: ActionParameters.Key<ZonedDateTime> = ActionParameters.Key("scheduledTime")
        val alarmEnabledKey: ActionParameters.Key<Boolean> = ActionParameters.Key("alarmEnabled")
        val sortOrderKey: ActionParameters.Key<Int> = ActionParameters.Key("sortOrder")
        val remindBeforeKey: ActionParameters.Key<ZonedDateTime> = ActionParameters.Key("remindBefore")
        val createdAtKey: ActionParameters.Key<ZonedDateTime> = ActionParameters.Key("createdAt")
    }

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // Without a client id there is nothing to record, so the tap is ignored.
        val clientId = parameters[clientIdKey] ?: return
        val doneAt =
            parameters[doneAtKey]?.let {
                DateUtil.dateFromString(it)
            }
        val dataService =
            DataService(
                context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE),
            )
        // The activity carries the new doneAt and the current time in epoch seconds.
        dataService.addNewTodoActivity(
            NewTodoActivity(
                todoClientId = clientId,
                doneAt = doneAt,
                updatedAt = Instant.now().epochSecond,
            ),
        )
        // update widget
        TodoListWidget.sendUpdate(context, listOf(glanceId))
        // notification
        delay(200)
        try {
            if (doneAt != null) {
                NotificationService.resetWhenTodoDone(
                    context,
                    dataService,
                    clientId,
                )
            } else {
                // Title, alarm flag, sort order and creation time are force-unwrapped; if one is
                // missing, the exception is logged below and notifications stay unchanged.
                NotificationService.resetWhenTodoUndone(
                    context,
                    dataService,
                    clientId,
                    parameters[titleKey]!!,
                    parameters[scheduledDateKey],
                    parameters[scheduledTimeKey],
                    parameters[alarmEnabledKey]!!,
                    parameters[sortOrderKey]!!,
                    parameters[remindBeforeKey],
                    parameters[createdAtKey]!!,
                )
            }
        } catch (e: Exception) {
            Log.e("notification", "Error on TodoItemClickAction: ${e.message}")
        }
        // update other widget
        val manager = GlanceAppWidgetManager(context)
        val glanceIds = manager.getGlanceIds(TodoListWidget::class.java)
        // The tapped widget was already refreshed above, so it is skipped here.
        val otherWidgetIds = glanceIds.filter { t -> t != glanceId }
        TodoListWidget.sendUpdate(context, otherWidgetIds)
    }
}

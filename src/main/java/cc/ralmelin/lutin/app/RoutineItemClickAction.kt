/*
 * Handles a tap on a routine item in a Glance widget: it builds a new schedule activity from the
 * tap's action parameters, stores it through DataService, and then refreshes widgets and
 * notifications. The steps run in a fixed order: store the activity, refresh the tapped widget,
 * wait 200 ms, reset notifications, then refresh the other routine list widgets and the daily
 * progress widget. Nearly every parameter is read with `!!`, so a tap that lacks any required key
 * throws before anything is stored.
 */
package cc.ralmelin.lutin.app

import android.content.Context
import android.util.Log
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.GlanceAppWidgetManager
import java.time.Instant
import java.time.ZonedDateTime
import kotlinx.coroutines.delay

class RoutineItemClickAction: ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        val dataService =
            DataService(context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE))
        val userId = parameters[userIdKey]!!
        val scheduleId = parameters[scheduleIdKey]!!
        val type = parameters[typeKey]!!
        val date = DateUtil.dateFromString(parameters[dateKey]!!)
        val time = parameters[timeKey]?.let{DateUtil.timeFromString(it)}
        val unDone = parameters[unDoneKey]!!
        // For "amount" routines every tap counts as completed and the state lives in the amount.
        // For example, unDone=false gives amount 1, and unDone=true gives amount 0. Other types
        // carry a null amount and are completed only when not undoing.
        val completed = type == "amount" || !unDone
        val amount = if (type == "amount") {
            if(unDone) 0 else 1
        } else null
        val periodFrom = DateUtil.dateFromString(parameters[periodFromKey]!!)
        val periodTo = DateUtil.dateFromString(parameters[periodToKey]!!)
        // The update time is stored as whole seconds since the Unix epoch.
        val updatedAt = Instant.now().epochSecond
        val taskScheduleActivity = NewTaskScheduleActivity(
            userId,
            scheduleId,
            type,
            date,
            time,
            completed,
            amount,
            periodFrom,
            periodTo,
            updatedAt
        )

        // Only a tap that marks the item done and has a positive target amount adds to the
        // amount already recorded.
        val addToPrevAmount = !unDone && (parameters[targetAmountKey]!!) > 0
        dataService.addNewRoutineScheduleActivity(taskScheduleActivity, addToPrevAmount)
        // The tapped widget is refreshed right after the write, before the delay and the
        // notification work.
        RoutineListWidget.sendUpdate(context, listOf(glanceId))
        delay(200)
        try {
            // The done flag is checked before unDone. If both are false, no notification is reset.
            if(parameters[doneKey]!!) {
                NotificationService.resetWhenRoutineDone(context, dataService, taskScheduleActivity)
            } else if(parameters[unDoneKey]!!) {
                val taskId = parameters[taskIdKey]!!
                val title = parameters[titleKey]!!
                val titleWithTargetAmount = parameters[titleWithTargetAmountKey]!!
                val targetAmount = parameters[targetAmountKey]!!
                val notificationEnabled = parameters[notificationEnabledKey]!!
                // remindBefore is the only one of these values read without `!!`, so it may be
                // null.
                val remindBefore = parameters[remindBeforeKey]
                val createdAt = parameters[createdAtKey]!!
                val periodLastDate = parameters[periodLastDateKey]!!
                NotificationService.resetWhenRoutineUndone(
                    context,
                    dataService,
                    taskId,
                    title,
                    titleWithTargetAmount,
                    targetAmount,
                    notificationEnabled,
                    remindBefore,
                    createdAt,
                    periodLastDate,
                    taskScheduleActivity
                )
            }
        } catch (e: java.lang.Exception) {
            // A failure while resetting notifications is only logged, so the widget refreshes
            // below still run.
            Log.e("notification", "Error on RoutineItemClickAction: ${e.message}")
        }
        // The tapped widget was already refreshed above, so only the other routine list widgets
        // are updated here.
        val glanceIds = GlanceAppWidgetManager(context)
            .getGlanceIds(RoutineListWidget::class.java).filter { it != glanceId }
        RoutineListWidget.sendUpdate(context, glanceIds)
        DailyProgressWidget.sendUpdateAll(context)
    }

    /**
     * These are the typed keys that onAction reads. Each key's type parameter fixes the type its
     * lookup returns, and the string names are what the values are stored under.
     */
    companion object {
        val userIdKey = ActionParameters.Key<String>("userId")
        val taskIdKey = ActionParameters.Key<String>("taskId")
        val scheduleIdKey = ActionParameters.Key<String>("scheduleId")
        val typeKey = ActionParameters.Key<String>("type")
        val titleKey = ActionParameters.Key<String>("title")
        val titleWithTargetAmountKey = ActionParameters.Key<String>("titleWithTargetAmount")
        val dateKey = ActionParameters.Key<String>("date")
        val timeKey = ActionParameters.Key<String>("time")
        val periodFromKey = ActionParameters.Key<String>("periodFrom")
        val periodToKey = ActionParameters.Key<String>("periodTo")
        /**
         * The date-time values are passed as ZonedDateTime objects, not strings, and go straight
         * to NotificationService.
         */
        val periodLastDateKey = ActionParameters.Key<ZonedDateTime>("periodLastDate")
        val doneKey = ActionParameters.Key<Boolean>("done")
        val unDoneKey = ActionParameters.Key<Boolean>("unDone")
        val targetAmountKey = ActionParameters.Key<Int>("targetAmount")
        val notificationEnabledKey = ActionParameters.Key<Boolean>("notificationEnabled")
        val remindBeforeKey = ActionParameters.Key<ZonedDateTime>("remindBefore")
        val createdAtKey = ActionParameters.Key<ZonedDateTime>("createdAt")
    }
}

/*
 * Presents one routine schedule instance, with its activity, as the values a list row needs for a
 * given date. Every property is a getter, so it is recomputed from the schedule, its task and its
 * period activity on each access. Getters that use `periodActivity!!` or `period!!` throw when
 * those are absent. The item also builds a "lutin" deep link for completing the schedule activity
 * on this date.
 */
package cc.ralmelin.lutin.app

import android.net.Uri
import androidx.compose.ui.graphics.Color
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

data class RoutineListItem(
    val schedule: TaskScheduleInstanceWithActivity,
    val userId: String?,
    val timePattern: String?,
    val date: ZonedDateTime,
    val enableToggle: Boolean
) {
    val scheduleFragment: TaskScheduleFragment get() = schedule.schedule.fragment
    private val task: TaskFragment get() = schedule.schedule.task

    val title get() = task.title
    val mainEntry get() = task.mainEntry
    /**
     * A missing task color falls back to the primary color.
     */
    val color: Color get() = task.color?.let { colorFromHex(it) } ?: getPrimary()
    val amount: Int get() = schedule.periodActivity!!.totalAmount
    val completedOn: Boolean get() = schedule.periodActivity!!.completedOn(date)
    val completedAny: Boolean get() = schedule.periodActivity!!.completedAny(date)
    val currentAmount: Int get() = schedule.periodActivity!!.getAmountOn(date)
    val targetAmount: Int get() = scheduleFragment.targetAmount ?: 0
    /**
     * Counts whole days from date to the period's last date, truncated. For example, 1 March 10:00
     * to 3 March 09:00 gives 1.
     */
    val remainingDay: Int get() = date.until(schedule.period!!.lastDate, ChronoUnit.DAYS).toInt()
    val days: Int get() = schedule.schedule.fragment.days ?: 0
    val hasDays: Boolean get() = schedule.schedule.hasDays
    val hasTargetAmount: Boolean get() = targetAmount > 0
    val periodSuccessDays: Int get() = schedule.periodActivity!!.periodSuccessDays
    val time: String? get() = schedule.time?.let { it.formatTime(timePattern) }
    /**
     * The time is shown only while the period's total amount is zero.
     */
    val showTime: Boolean get() = time != null && amount == 0
    /**
     * The result is 0 when nothing in the period is completed. It is 1 when something is completed
     * but the schedule has days and this date is not completed. It is 2 otherwise.
     */
    val order: Int get() = if (completedAny) if(hasDays && !completedOn) 1 else 2 else 0

    /**
     * The link carries the amount recorded on this date, not the period total.
     */
    val completeTaskScheduleActivityURL: Uri get() = schedule.time.let{
        Uri.Builder()
            .scheme("lutin")
            .authority("complete_task_schedule_activity")
            .appendQueryParameter("homeWidget", "1")
            .appendQueryParameter("scheduleId", scheduleFragment.id)
            .appendQueryParameter("date", date.getDateString())
            .appendQueryParameter("time", it?.getTimeString() )
            .appendQueryParameter("amount", currentAmount.toString())
            .build()
    }
}

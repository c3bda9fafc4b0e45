/*
 * Holds one schedule activity together with its user, period bounds and update stamp. It works out
 * where the period starts and ends, depending on whether a time is set, and builds a key from the
 * schedule id, date and time. It can also be reduced to a TaskScheduleActivity.
 */
package cc.ralmelin.lutin.app

import java.time.ZonedDateTime

data class NewTaskScheduleActivity(
    val userId: String,
    val scheduleId: String,
    val type: String,
    val date: ZonedDateTime,
    val time: ZonedDateTime?,
    val active: Boolean,
    val amount: Int?,
    val periodFrom: ZonedDateTime,
    val periodTo: ZonedDateTime,
    val updatedAt: Long
) {
    fun getPeriodLastDate(): ZonedDateTime {
        return if (time != null) {
            periodTo.getStartOfDay()
        } else {
            // Without a time, the last date is the day before periodTo, so periodTo is treated as
            // an exclusive end. With a time, periodTo's start of day is used instead.
            periodTo.minusDays(1)
        }
    }

    fun getPeriodStartDate(): ZonedDateTime {
        return if (time != null) {
            periodFrom.getStartOfDay()
        } else {
            periodFrom
        }
    }

    fun getUniqueKey(): String {
        val dateString = date.getDateString()
        // When there is no time, this part is empty, so the key still has three parts and ends
        // with a trailing "|".
        val timeString = time?.let { it.getTimeString() } ?: ""
        return listOf(scheduleId, dateString, timeString).joinToString("|")
    }

    /**
     * Only the fragment fields are kept, so userId, periodFrom, periodTo and updatedAt are dropped
     * here.
     */
    fun toTaskScheduleActivity(): TaskScheduleActivity {
        return TaskScheduleActivity(
            TaskScheduleActivityFragment(
                scheduleId, type, date, time, active, amount
            )
        )
    }
}

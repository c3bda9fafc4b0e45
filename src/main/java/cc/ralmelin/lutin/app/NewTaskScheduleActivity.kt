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
    /**
     * Without a time, the last date is the day before periodTo; with a time, it is the start of
     * periodTo's own day.
     */
    fun getPeriodLastDate(): ZonedDateTime {
        return if (time != null) {
            getStartOfDay(periodTo)
        } else {
            periodTo.minusDays(1)
        }
    }

    fun getPeriodStartDate(): ZonedDateTime {
        return if (time != null) {
            getStartOfDay(periodFrom)
        } else {
            periodFrom
        }
    }

    fun getUniqueKey(): String {
        val dateString = getDateString(date)
        // A null time leaves an empty last segment, so the key still ends with a separator.
        val timeString = time?.let { getTimeString(it) } ?: ""
        return listOf(scheduleId, dateString, timeString).joinToString("|")
    }

    fun toTaskScheduleActivity(): TaskScheduleActivity {
        return TaskScheduleActivity(
            TaskScheduleActivityFragment(
                scheduleId, type, date, time, active, amount
            )
        )
    }
}

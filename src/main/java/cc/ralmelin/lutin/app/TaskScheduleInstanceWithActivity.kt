/*
 * Pairs one scheduled occurrence (a date with an optional time) with its schedule period and that
 * period's activity, and derives an id for the occurrence.
 */
package cc.ralmelin.lutin.app

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * The id is the schedule fragment's id, with the time appended as HH:mm when a time is set; for
 * example, "abc" at 07:30 gives "abc:07:30".
 */
data class TaskScheduleInstanceWithActivity(
    val schedule: TaskSchedule,
    val date: ZonedDateTime,
    val time: ZonedDateTime?,
    val period: TaskSchedulePeriod?,
    val periodActivity: TaskSchedulePeriodActivity?
) {

    /**
     * Get unique id
     */
    val id: String
        get() = if (time != null)
            "${schedule.fragment.id}:${time.format(DateTimeFormatter.ofPattern("HH:mm"))}"
        else
            schedule.fragment.id

}

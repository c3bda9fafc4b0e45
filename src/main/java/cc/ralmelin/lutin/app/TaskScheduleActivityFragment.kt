/*
 * Holds one activity on a schedule, with its date, optional time, active flag and optional amount.
 */
package cc.ralmelin.lutin.app

import java.time.ZonedDateTime

data class TaskScheduleActivityFragment(
    val scheduleId: String,
    val type: String,
    val date: ZonedDateTime,
    val time: ZonedDateTime?,
    val active: Boolean,
    val amount: Int?,
)

/*
 * Holds one task's title, optional color, start time, optional end time, schedules, tags and
 * optional main entry.
 */
package cc.ralmelin.lutin.app

import java.time.ZonedDateTime

data class TaskFragment(
    val id: String,
    val type: String,
    val title: String,
    val color: String?,
    val startAt: ZonedDateTime,
    val endAt: ZonedDateTime?,
    val schedules: List<TaskScheduleFragment>,
    val tags: List<TaskTagFragment>,
    val mainEntry: String?,
)

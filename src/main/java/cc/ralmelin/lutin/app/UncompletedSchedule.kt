/*
 * Nullable-field record for one uncompleted schedule entry of a task.
 */
package cc.ralmelin.lutin.app

data class UncompletedSchedule(
    val taskId: String?,
    val scheduleId: String?,
    val title: String?,
    val periodStartAt: String?,
    val time: String?,
    val createdAt: Long?
)

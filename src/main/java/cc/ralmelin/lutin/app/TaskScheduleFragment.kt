package cc.ralmelin.lutin.app

import java.time.ZonedDateTime

/**
 * Task schedule fragment holding the scheduling
 * information of a task schedule
 */
data class TaskScheduleFragment(
    // Id
    val id: String,
    // Schedule
    val interval: Int,
    val intervalUnit: String,
    val activeCount: Int,
    val days: Int?,
    val targetAmount: Int?,
    val targetAmountUnit: String?,
    val times: List<ZonedDateTime>,
    val weekDays: List<String>,
    val monthDays: List<Int>,
    val monthWeeks: List<Int>,
    val yearMonths: List<Int>,
    val startAt: ZonedDateTime?,
    val endAt: ZonedDateTime?,
    val pausedAt: ZonedDateTime?,
    // Notification
    val notificationEnabled: Boolean,
    val remindBefore: ZonedDateTime?,
    // Created
    val createdAt: ZonedDateTime,
)

package cc.ralmelin.lutin.app

import java.time.ZonedDateTime

data class TodoData(
    val clientId: String,
    val title: String,
    val startAt: ZonedDateTime,
    val doneAt: ZonedDateTime?,
    val scheduledDate: ZonedDateTime?,
    val scheduledTime: ZonedDateTime?,
    val alarmEnabled: Boolean,
    val remindBefore: ZonedDateTime?,
    val sortOrder: Int,
    val createdAt: ZonedDateTime,
) {
    val done get() = doneAt != null
}

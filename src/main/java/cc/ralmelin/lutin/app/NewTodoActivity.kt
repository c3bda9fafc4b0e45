package cc.ralmelin.lutin.app

import java.time.ZonedDateTime

/**
 * A null doneAt is written by its serializer as JsonNull.
 */
data class NewTodoActivity(
    val todoClientId: String,
    val doneAt: ZonedDateTime?,
    val updatedAt: Long
)

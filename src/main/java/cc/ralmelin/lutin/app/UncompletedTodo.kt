package cc.ralmelin.lutin.app

/**
 * All fields are nullable, including sortOrder and createdAt, so callers must handle absence.
 */
data class UncompletedTodo(
    val todoClientId: String?,
    val title: String?,
    val sortOrder: Int?,
    val scheduledTime: String?,
    val createdAt: Long?
)

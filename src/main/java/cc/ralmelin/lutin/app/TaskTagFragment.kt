/*
 * Holds only the id of a tag attached to a task.
 */
package cc.ralmelin.lutin.app

data class TaskTagFragment (
    val id: String,
)

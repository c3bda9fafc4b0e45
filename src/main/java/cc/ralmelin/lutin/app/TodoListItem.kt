package cc.ralmelin.lutin.app

import androidx.compose.ui.graphics.Color

import java.time.ZonedDateTime

data class TodoListItem(
    val todo: TodoData,
    val timePattern: String?,
    val date: ZonedDateTime,
    val color: Color,
    val enableToggle: Boolean,
) {
    val complete: Boolean
        get() =
            todo.doneAt != null

    val time: String?
        get() =
            todo.scheduledTime?.let {
                it.formatTime(timePattern)
            }

    val title: String
        get() = todo.title
}

package cc.ralmelin.lutin.app

/**
 * Higher sortOrder comes first, and ties go to the earlier createdAt.
 */
fun compareDone(a: TodoData, b: TodoData) = (b.sortOrder.compareTo(a.sortOrder)).let {
    if (it != 0) it
    else a.createdAt.compareTo(b.createdAt)
}
fun compareUndone(a: TodoData, b: TodoData): Int = (if (a.scheduledTime == null || b.scheduledTime == null) null
    else a.scheduledTime!!.compareTo(b.scheduledTime!!).takeIf { it != 0 })
    ?: (b.sortOrder.compareTo(a.sortOrder)).let {
        if (it != 0) it
        else a.createdAt.compareTo(b.createdAt)
    }
fun sortTodos(todos: Iterable<TodoData>): List<TodoData> {
    val undoneTimeTodos = todos.filter { !it.done && it.scheduledTime != null }.sortedWith(::compareUndone)
    val undoneEtcTodos = todos.filter { !it.done && it.scheduledTime == null }.sortedWith(::compareUndone)
    val doneTodos = todos.filter { it.done }.sortedWith(::compareDone)

    return mutableListOf<TodoData>().apply {
        // Merge the untimed undone todos in between the timed ones
        var index = 0
        // An untimed U with sortOrder 3 goes before a timed T with sortOrder 1, since
        // 1.compareTo(3) is negative.
        undoneTimeTodos.forEach { upcomingTodo ->
            while (index < undoneEtcTodos.size && compareUndone(undoneEtcTodos[index], upcomingTodo) < 0) {
                add(undoneEtcTodos[index])
                index++
            }
            add(upcomingTodo)
        }
        while (index < undoneEtcTodos.size) {
            add(undoneEtcTodos[index])
            index++
        }
        addAll(doneTodos)
    }
}

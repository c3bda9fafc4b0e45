package cc.ralmelin.lutin.app

class TodoListWidgetReceiver : HWidgetGlanceWidgetReceiver<TodoListWidget>() {
    override val glanceAppWidget = TodoListWidget()
}

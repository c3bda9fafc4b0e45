/*
 * Ties this receiver to one RoutineListWidget, created when the receiver is constructed.
 */
package cc.ralmelin.lutin.app

class RoutineListWidgetReceiver : HWidgetGlanceWidgetReceiver<RoutineListWidget>() {
    override val glanceAppWidget: RoutineListWidget = RoutineListWidget()
}

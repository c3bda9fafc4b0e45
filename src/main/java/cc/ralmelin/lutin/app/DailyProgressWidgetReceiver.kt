/*
 * Supplies the DailyProgressWidget that this app widget receiver renders and updates.
 */
package cc.ralmelin.lutin.app

class DailyProgressWidgetReceiver : HWidgetGlanceWidgetReceiver<DailyProgressWidget>() {
    override val glanceAppWidget: DailyProgressWidget = DailyProgressWidget()
}

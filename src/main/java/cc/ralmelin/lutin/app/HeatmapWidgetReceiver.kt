/*
 * A receiver for the heatmap widget that, besides the base update path, pushes a redraw whenever a
 * widget's options change, such as on resize.
 */
package cc.ralmelin.lutin.app

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import androidx.glance.appwidget.GlanceAppWidgetManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HeatmapWidgetReceiver: HWidgetGlanceWidgetReceiver<HeatmapWidget>() {
    override val glanceAppWidget: HeatmapWidget = HeatmapWidget()
    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // The redraw runs on the Default dispatcher in a scope not tied to the receiver, so
        // onAppWidgetOptionsChanged returns immediately.
        CoroutineScope(Dispatchers.Default).launch {
            val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
            HeatmapWidget.sendUpdate(context, listOf(glanceId))
        }
    }
}

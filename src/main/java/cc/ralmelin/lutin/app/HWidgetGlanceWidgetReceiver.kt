/*
 * An abstract base for Glance widget receivers that routes every widget update through
 * GlaceAppWidgetUpdate.update. Subclasses supply only the widget instance, and each system update
 * request is turned into one call per affected widget.
 */
package cc.ralmelin.lutin.app

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver

abstract class HWidgetGlanceWidgetReceiver<T : GlanceAppWidget> : GlanceAppWidgetReceiver() {

    abstract override val glanceAppWidget: T

    /**
     * super.onUpdate is not called, so GlaceAppWidgetUpdate.update, given each id's GlanceId, is
     * the only update path.
     */
    @SuppressLint("MissingSuperCall")
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        appWidgetIds.forEach { appWidgetId ->
            val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
            GlaceAppWidgetUpdate.update(context, glanceAppWidget, glanceId)
        }
    }
}

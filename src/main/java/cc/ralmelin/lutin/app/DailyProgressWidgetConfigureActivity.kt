/*
 * Lets the user set a daily progress widget's theme and transparency. It stores these in
 * preferences named after the app widget id and refreshes that widget on submit.
 */
package cc.ralmelin.lutin.app

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import androidx.compose.ui.graphics.toArgb

class DailyProgressWidgetConfigureActivity : Activity() {
    private val appWidgetId: Int
        get() = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Cancelled is set first, so leaving without submitting tells the host not to add the
        // widget.
        setResult(RESULT_CANCELED)
        setContentView(R.layout.daily_progress_widget_configure)

        actionBar?.setBackgroundDrawable(ColorDrawable(getPrimary().toArgb()))

        initThemeDropdown(this, widgetPrefs)
        initTransparencySeekBar(this, widgetPrefs)
        initSubmitButton(this, appWidgetId) { DailyProgressWidget.sendUpdate(this, it) }
    }

    private val widgetPrefs: SharedPreferences
        get() = getSharedPreferences(getWidgetPrefsId(appWidgetId), MODE_PRIVATE)

    companion object {
        // The widget reads its settings from this same name; for example, id 7 gives
        // DailyProgressWidget:7.
        fun getWidgetPrefsId(appWidgetId: Int): String {
            return "DailyProgressWidget:$appWidgetId"
        }
    }
}

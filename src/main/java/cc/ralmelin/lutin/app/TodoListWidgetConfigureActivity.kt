package cc.ralmelin.lutin.app

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.compose.ui.graphics.toArgb

class TodoListWidgetConfigureActivity : Activity() {
    /**
     * Re-read from the intent on each access; it is INVALID_APPWIDGET_ID when the extra is
     * missing.
     */
    private val appWidgetId
        get() = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    private val widgetPrefs: SharedPreferences get() =
        getSharedPreferences(getWidgetPrefsId(appWidgetId), Context.MODE_PRIVATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED)

        setContentView(R.layout.todo_list_widget_configure)

        actionBar?.setBackgroundDrawable(ColorDrawable(getPrimary().toArgb()))

        initThemeDropdown(this, widgetPrefs)
        initSplitColumnSwitch(this, widgetPrefs)
        initFontSizeSeekBar(this, widgetPrefs)
        initTransparencySeekBar(this, widgetPrefs)
        initSubmitButton(this, appWidgetId) {
            TodoListWidget.sendUpdate(this, it)
        }
    }

    companion object {
        fun getWidgetPrefsId(appWidgetId: Int) = "TodoListWidget:$appWidgetId"
    }
}

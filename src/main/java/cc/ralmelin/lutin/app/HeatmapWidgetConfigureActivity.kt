/*
 * A configuration screen for one heatmap widget instance. Routines and tags come from the shared
 * "HomeWidgetPreferences" store, and each dropdown writes the user's choice straight into a
 * preferences file kept for that widget alone. onCreate first marks the result as cancelled, and
 * the submit button then asks HeatmapWidget to redraw the affected widgets.
 */
package cc.ralmelin.lutin.app

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.edit

class HeatmapWidgetConfigureActivity : Activity() {
    companion object {
        /**
         * The widget id is part of the file name, so id 42 reads and writes "HeatmapWidget:42" and
         * each widget keeps its own settings.
         */
        fun getWidgetPrefsId(appWidgetId: Int): String = "HeatmapWidget:$appWidgetId"
    }

    /**
     * This is read from the launching intent on every access and gives INVALID_APPWIDGET_ID when
     * the extra is missing.
     */
    private val appWidgetId: Int get() = intent.getIntExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID
    )

    /**
     * The preferences are reopened on each access, so they always match the current intent's
     * widget id.
     */
    val widgetPrefs: SharedPreferences get() = getSharedPreferences(getWidgetPrefsId(appWidgetId), MODE_PRIVATE)

    private fun initRoutineDropdown(routines: List<TaskFragment>) {
        val routineSpinner = findViewById<Spinner>(R.id.routine_spinner)
        val tagSpinner = findViewById<Spinner>(R.id.tag_spinner)
        // Position 0 is the "all" entry, so routine i appears at spinner position i + 1.
        val items = listOf(getString(R.string.heatmap_widget_all)) + routines.map { it.title }
        val spinnerAdapter = ArrayAdapter(this, R.layout.spinner_item, items)
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        routineSpinner.adapter = spinnerAdapter
        routineSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, p: Int, id: Long) {
                // Picking a specific routine moves the tag spinner back to position 0.
                if (p > 0) {
                    tagSpinner.setSelection(0)
                }
                // For example, p = 2 stores routines[1].id, while p = 0 removes the key so that no
                // routine is saved.
                widgetPrefs.edit { if (p > 0) putString("routine", routines[p - 1].id) else remove("routine")  }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Nothing
            }
        }

        // This restores the saved choice, and an id that no longer matches any routine falls back
        // to the "all" entry.
        val routine = widgetPrefs.getString("routine", null)
        if (routine != null) {
            val p = routines.indexOfFirst { routine == it.id }
            if (p < 0) {
                routineSpinner.setSelection(0)
            } else {
                routineSpinner.setSelection(p + 1)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Until a success result is set, backing out counts as cancelling, and the host then
        // discards the new widget.
        setResult(RESULT_CANCELED)
        setContentView(R.layout.heatmap_widget_configure)

        // Colors
        val actionBar = actionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(getPrimary().toArgb()))
        }

        // Routines and tags are read from the same preferences file that MainActivity writes
        // launch URIs to.
        val prefs = getSharedPreferences("HomeWidgetPreferences", MODE_PRIVATE)
        val dataService = DataService(prefs)
        val routines = dataService.getRoutines()
        val tags = dataService.getTags()

        // Every helper gets widgetPrefs, so all of this widget's settings end up in one file.
        initTagDropdown(this, widgetPrefs, tags)
        initRoutineDropdown(routines)
        initThemeDropdown(this, widgetPrefs)
        initTransparencySeekBar(this, widgetPrefs)
        // On submit, the callback receives the widget's glance ids and asks HeatmapWidget to
        // redraw them.
        initSubmitButton(this, appWidgetId) { glanceIds ->
            HeatmapWidget.sendUpdate(this, glanceIds)
        }
    }
}

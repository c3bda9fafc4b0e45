/*
 * Configuration screen for one routine list home-screen widget: it reads the widget id from the
 * launching intent and keeps that instance's settings in a preferences file named from the id. The
 * group dropdown writes the user's choice into that file as it changes. The submit handler then
 * asks the widget to refresh for that id.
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

class RoutineListWidgetConfigureActivity : Activity() {
	/**
	 * Re-read from the intent on every access; a missing extra yields INVALID_APPWIDGET_ID.
	 */
	private val appWidgetId: Int
		get() = intent.getIntExtra(
			AppWidgetManager.EXTRA_APPWIDGET_ID,
			AppWidgetManager.INVALID_APPWIDGET_ID
		)

	private val widgetPrefs: SharedPreferences
		get() = getSharedPreferences(getWidgetPrefsId(appWidgetId), MODE_PRIVATE)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Set first so that leaving without submitting reports a cancelled configuration to the
		// widget host.
		setResult(RESULT_CANCELED)
		setContentView(R.layout.routine_list_widget_configure)

		actionBar?.let {
			it.setBackgroundDrawable(
				ColorDrawable(getPrimary().toArgb())
			)
		}

		val dataService = DataService(
			getSharedPreferences("HomeWidgetPreferences", MODE_PRIVATE)
		)
		val tags = dataService.getTags()

		initGroupDropdown()
		initTagDropdown(this, widgetPrefs, tags)
		initThemeDropdown(this, widgetPrefs)
		initSplitColumnSwitch(this, widgetPrefs)
		initFontSizeSeekBar(this, widgetPrefs)
		initTransparencySeekBar(this, widgetPrefs)
		initSubmitButton(this, appWidgetId) { id ->
			RoutineListWidget.sendUpdate(this, id)
		}
	}

	private fun initGroupDropdown() {
		val spinner: Spinner = findViewById(R.id.group_spinner)
		val options = listOf(
			getString(R.string.routine_list_widget_group_single),
			getString(R.string.routine_list_widget_group_today),
			getString(R.string.routine_list_widget_group_etc)
		)

		spinner.adapter = ArrayAdapter(
			this,
			R.layout.spinner_item,
			options
		).apply {
			setDropDownViewResource(R.layout.spinner_dropdown_item)
		}

		spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				// With commit = false the write is asynchronous. Unknown positions fall back to
				// "single".
				widgetPrefs.edit(commit = false) {
					when (position) {
						0 -> putString("group", "single")
						1 -> putString("group", "today")
						2 -> putString("group", "etc")
						else -> putString("group", "single")
					}
				}
			}

			override fun onNothingSelected(parent: AdapterView<*>) {}
		}

		// Restores the saved choice; a missing or unrecognised value selects the first option.
		val existingValue = widgetPrefs.getString("group", null)
		spinner.setSelection(
			when (existingValue) {
				"single" -> 0
				"today" -> 1
				"etc" -> 2
				else -> 0
			}
		)
	}

	companion object {
		fun getWidgetPrefsId(appWidgetId: Int): String {
			// For example, widget id 42 gives "RoutineListWidget:42", so each widget instance has
			// its own file.
			return "RoutineListWidget:$appWidgetId"
		}
	}
}

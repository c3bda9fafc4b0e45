/*
 * These functions connect the controls of a widget configuration activity to that widget's
 * SharedPreferences. Each init function finds its view and attaches a listener that writes the
 * chosen value at once. It then loads the saved value into the view. The listener is attached
 * before the saved value is applied, so restoring it can fire the listener, which writes the same
 * value back. The keys used are fontSizeMultiplier, split_column, tag, dark_mode and transparency.
 * The submit button leads to updateWidget. That function returns RESULT_OK with the widget id,
 * runs the supplied update callback for the widget's GlanceId and finishes the activity.
 */
package cc.ralmelin.lutin.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Activity.RESULT_OK
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.edit
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

@SuppressLint("SetTextI18n")
fun initFontSizeSeekBar(activity: Activity, widgetPrefs: SharedPreferences) {
    val fontSizeSeekBar = activity.findViewById<SeekBar>(R.id.font_size_seek_bar)
    val fontSizeText = activity.findViewById<TextView>(R.id.font_size_text)

    fontSizeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Progress p maps to (p + 8) × 10 percent, so each step is 10 points. Progress 0 gives
            // 80% and progress 2 gives 100%.
            val fontSizeMultiplier = (progress + 10 - 2) * 10
            fontSizeText.text = "$fontSizeMultiplier%"

            widgetPrefs.edit {
                putInt("fontSizeMultiplier", fontSizeMultiplier)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    })

    val fontSizeMultiplier = widgetPrefs.getInt("fontSizeMultiplier", 100)
    // This is the inverse of the mapping above, using integer division. 100 gives progress 2. A
    // stored 125 gives 12 − 8 = 4, and the text then shows 120% once the listener runs.
    val currentProgress = (fontSizeMultiplier / 10) - 8
    fontSizeText.text = "$fontSizeMultiplier%"
    // The progress is set after the listener is attached. Any change from the default progress
    // fires onProgressChanged, which stores the value again.
    fontSizeSeekBar.progress = currentProgress
}

@SuppressLint("UseSwitchCompatOrMaterialCode")
fun initSplitColumnSwitch(activity: Activity, widgetPrefs: SharedPreferences) {
    val splitColumnSwitch = activity.findViewById<Switch>(R.id.split_column_switch)
    splitColumnSwitch.setOnCheckedChangeListener { _, isChecked ->
        widgetPrefs.edit { putBoolean("split_column", isChecked) }
    }
    // If the saved value is true, the checked-change listener fires and writes it back. With no
    // saved value the switch stays unchecked.
    splitColumnSwitch.setChecked(widgetPrefs.getBoolean("split_column", false))
}

fun initSubmitButton(activity: Activity, appWidgetId: Int, sendUpdate: (List<GlanceId>) -> Unit) {
    activity.findViewById<Button>(R.id.submit_button).setOnClickListener {
        updateWidget(activity, appWidgetId, sendUpdate)
    }
}

fun initTagDropdown(activity: Activity, widgetPrefs: SharedPreferences, tags: List<TagData>) {
    val tagSpinner = activity.findViewById<Spinner>(R.id.tag_spinner)
    val tagSpinnerAdapter = ArrayAdapter(
        activity,
        R.layout.spinner_item,
        listOf(activity.getString(R.string.routine_list_widget_tag_all)) + tags.map { it.title }
    ).apply {
        setDropDownViewResource(R.layout.spinner_dropdown_item)
    }
    // A null placeholder at index 0 matches the leading All label, so spinner positions index
    // directly into this list.
    val tagsWithAll = listOf<TagData?>(null) + tags
    tagSpinner.adapter = tagSpinnerAdapter

    tagSpinner.onItemSelectedListener = object: OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            widgetPrefs.edit {
                // Position 0 (All) removes the key instead of storing a value, so an absent tag
                // key stands for All.
                if (position > 0 && parent != null) {
                    val tag = tagsWithAll[position]
                    // The whole TagData is stored as JSON. On reload, only its id is used for
                    // matching.
                    val tagAsString = Gson().toJson(tag)
                    putString("tag", tagAsString)
                } else {
                    remove("tag")
                }
            }
        }
        override fun onNothingSelected(parent: AdapterView<*>) {}
    }

    // existing tag on startup
    widgetPrefs.getString("tag", null)?.let {
        try {
            val tag = Gson().fromJson(it, TagData::class.java)
            // Matching is by id, so a tag whose title changed is still found. An id missing from
            // the current tags yields -1.
            val selectedIndex = tagsWithAll.indexOfFirst { sTag -> sTag?.id == tag.id }
            if (selectedIndex > 0) {
                tagSpinner.setSelection(selectedIndex)
            } else {
                // This covers both -1 (tag gone) and 0, falling back to the All entry.
                tagSpinner.setSelection(0)
            }
        } catch (ex: JsonSyntaxException) {
            // Malformed JSON is only logged. The spinner keeps its default first position.
            println("parseTasks: Fail decoding: $ex")
        }
    }
}

fun initThemeDropdown(activity: Activity, widgetPrefs: SharedPreferences) {
    val themeSpinner = activity.findViewById<Spinner>(R.id.theme_spinner)
    val modelListAdapter = ArrayAdapter(
        activity,
        R.layout.spinner_item,
        listOf(
            activity.getString(R.string.widget_dark_mode_off),
            activity.getString(R.string.widget_dark_mode_on),
            activity.getString(R.string.widget_dark_mode_auto),
            activity.getString(R.string.widget_dark_mode_app),
        )
    ).apply {
        setDropDownViewResource(R.layout.spinner_dropdown_item)
    }
    themeSpinner.adapter = modelListAdapter
    themeSpinner.onItemSelectedListener = object : OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            widgetPrefs.edit {
                // Positions follow the adapter order above. Any position past 2 is stored as app.
                when (position) {
                    0 -> putString("dark_mode", "off")
                    1 -> putString("dark_mode", "on")
                    2 -> putString("dark_mode", "auto")
                    else -> putString("dark_mode", "app")
                }
            }
        }
        override fun onNothingSelected(parent: AdapterView<*>) {}
    }

    // existing theme on startup
    val currentMode = widgetPrefs.getString("dark_mode", null)
    // A missing key and an unknown stored string both select the last entry, app.
    if (currentMode != null) {
        when (currentMode) {
            "off" -> themeSpinner.setSelection(0)
            "on" -> themeSpinner.setSelection(1)
            "auto" -> themeSpinner.setSelection(2)
            else -> themeSpinner.setSelection(3)
        }
    } else {
        themeSpinner.setSelection(3)
    }
}

@SuppressLint("SetTextI18n")
fun initTransparencySeekBar(activity: Activity, widgetPrefs: SharedPreferences) {
    val seekBar = activity.findViewById<SeekBar>(R.id.transparency_seek_bar)
    val transparencyText = activity.findViewById<TextView>(R.id.transparency_text)

    seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // The progress is shown and stored as the transparency percent, with no scaling.
            transparencyText.text = "$progress%"

            widgetPrefs.edit {
                putInt("transparency", progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    })

    // The value defaults to 100 when nothing is saved.
    val savedProgress = widgetPrefs.getInt("transparency", 100)
    transparencyText.text = "$savedProgress%"
    seekBar.progress = savedProgress
}

private fun updateWidget(activity: Activity, appWidgetId: Int, sendUpdate: (List<GlanceId>) -> Unit) {
    // This maps the framework widget id to the GlanceId that the update callback takes.
    val glanceId = GlanceAppWidgetManager(activity).getGlanceIdBy(appWidgetId)

    // Returning RESULT_OK with EXTRA_APPWIDGET_ID tells the widget host that configuration
    // succeeded, so the host keeps the widget.
    val resultValue = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
    activity.setResult(RESULT_OK, resultValue)

    // Each control's listener has already written the preferences, so submitting only triggers the
    // update and closes the activity.
    sendUpdate(listOf(glanceId))
    activity.finish()
}

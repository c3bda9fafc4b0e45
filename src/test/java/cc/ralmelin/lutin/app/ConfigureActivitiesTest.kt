/*
 * Tests the four widget configuration screens. Each screen is opened with a widget id, and each
 * change to a spinner, seek bar or switch is written at once to preferences named after the widget
 * and that id. Submitting finishes the screen with RESULT_OK and the same id, and the redrawn
 * widget is then checked for text from the sample data. Reopening a screen shows the stored
 * values, and back cancels.
 */
package cc.ralmelin.lutin.app

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.edit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ConfigureActivitiesTest {
    /**
     * Each test starts from a fresh host and freshly saved sample data.
     */
    @Before
    fun setUp() {
        WidgetHost.start()
        SampleData.save()
    }

    /**
     * setup() takes the activity through create, start and resume, with the widget id as an intent
     * extra.
     */
    private fun <T : Activity> open(type: Class<T>, id: Int): ActivityController<T> =
        Robolectric.buildActivity(type, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup()

    private fun prefs(name: String, id: Int) = WidgetHost.context.getSharedPreferences("$name:$id", Context.MODE_PRIVATE)

    /**
     * A spinner selection reaches its listener through the main looper, so the looper is drained
     * before anything reads the saved value.
     */
    private fun Activity.select(spinnerId: Int, position: Int) {
        findViewById<Spinner>(spinnerId).setSelection(position)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The default of -1 makes the check fail when the result intent lacks the id.
     */
    private fun Activity.submit(id: Int) {
        findViewById<View>(R.id.submit_button).performClick()
        assertTrue(isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        assertEquals(id, shadowOf(this).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
    }

    @Test
    fun todoScreenSavesEachSettingAndSubmitRedrawsWidget() {
        val id = WidgetHost.place(TodoListWidgetReceiver::class.java)
        val activity = open(TodoListWidgetConfigureActivity::class.java, id).get()
        // The action bar container keeps its background in a private field, read here by
        // reflection, to check that the bar has the primary colour.
        val bar = activity.window.decorView.findViewById<View>(activity.resources.getIdentifier("action_bar_container", "id", "android"))
        val barBackground = bar.javaClass.getDeclaredField("mBackground").apply { isAccessible = true }.get(bar)
        assertEquals(getPrimary().toArgb(), (barBackground as ColorDrawable).color)
        // Defaults: theme "app", 100% transparency and font size, no split.
        assertEquals(3, activity.findViewById<Spinner>(R.id.theme_spinner).selectedItemPosition)
        assertEquals("100%", activity.findViewById<TextView>(R.id.transparency_text).text.toString())
        assertEquals("100%", activity.findViewById<TextView>(R.id.font_size_text).text.toString())
        assertFalse(activity.findViewById<Switch>(R.id.split_column_switch).isChecked)

        // Theme positions map to stored modes: 0 is "off", 1 is "on", 2 is "auto" and 3, the
        // default, is the app's own theme.
        activity.select(R.id.theme_spinner, 1)
        activity.findViewById<SeekBar>(R.id.transparency_seek_bar).progress = 40
        // Progress 4 is stored as 120, and the reopen test maps 90 back to progress 1, so each
        // step is 10 points above 80.
        activity.findViewById<SeekBar>(R.id.font_size_seek_bar).progress = 4
        activity.findViewById<Switch>(R.id.split_column_switch).isChecked = true
        val saved = prefs("TodoListWidget", id)
        assertEquals(listOf("on", 40, 120, true), listOf(saved.getString("dark_mode", null), saved.getInt("transparency", 0), saved.getInt("fontSizeMultiplier", 0), saved.getBoolean("split_column", false)))
        assertEquals("120%", activity.findViewById<TextView>(R.id.font_size_text).text.toString())

        activity.submit(id)
        WidgetHost.render(id) { it.contains("Buy milk") }
    }

    @Test
    fun routineScreenSavesGroupAndTag() {
        val id = WidgetHost.place(RoutineListWidgetReceiver::class.java)
        val activity = open(RoutineListWidgetConfigureActivity::class.java, id).get()
        val saved = prefs("RoutineListWidget", id)
        assertEquals(listOf("All", "Health"), (0 until 2).map { activity.findViewById<Spinner>(R.id.tag_spinner).adapter.getItem(it) })
        // Group position 2 is stored as "etc".
        activity.select(R.id.group_spinner, 2)
        activity.select(R.id.tag_spinner, 1)
        assertEquals("etc", saved.getString("group", null))
        // A tag is stored as its JSON form and is decoded back here to check its id.
        assertEquals("t1", com.google.gson.Gson().fromJson(saved.getString("tag", null), TagData::class.java).id)
        // Choosing "All" removes the tag key instead of storing a value.
        activity.select(R.id.tag_spinner, 0)
        assertFalse(saved.contains("tag"))
        activity.submit(id)
        WidgetHost.render(id) { it.contains("Other routines") }
        // With no tags, only "all" is offered.
        WidgetHost.appData.edit { remove("tags") }
        // With the tags gone from app data, a newly opened screen builds its tag list with the
        // single "All" entry.
        assertEquals(1, open(RoutineListWidgetConfigureActivity::class.java, id).get().findViewById<Spinner>(R.id.tag_spinner).adapter.count)
    }

    @Test
    fun heatmapScreenSavesRoutineAndResetsTag() {
        val id = WidgetHost.place(HeatmapWidgetReceiver::class.java)
        val activity = open(HeatmapWidgetConfigureActivity::class.java, id).get()
        val saved = prefs("HeatmapWidget", id)
        // Choosing a routine after a tag resets the tag spinner to 0 and removes the tag key, so
        // only the routine filter stays.
        activity.select(R.id.tag_spinner, 1)
        activity.select(R.id.routine_spinner, 2)
        assertEquals("r2", saved.getString("routine", null))
        assertEquals(0, activity.findViewById<Spinner>(R.id.tag_spinner).selectedItemPosition)
        assertFalse(saved.contains("tag"))
        // Position 0 is all routines and removes the routine key, which the rendered heading then
        // shows.
        activity.select(R.id.routine_spinner, 0)
        assertFalse(saved.contains("routine"))
        activity.submit(id)
        WidgetHost.render(id) { it.contains("All routines") }
    }

    @Test
    fun dailyProgressScreenSavesThemeAndTransparency() {
        val id = WidgetHost.place(DailyProgressWidgetReceiver::class.java)
        val activity = open(DailyProgressWidgetConfigureActivity::class.java, id).get()
        activity.select(R.id.theme_spinner, 2)
        activity.findViewById<SeekBar>(R.id.transparency_seek_bar).progress = 0
        assertEquals("auto", prefs("DailyProgressWidget", id).getString("dark_mode", null))
        // The default of -1 tells a stored 0 apart from a missing key.
        assertEquals(0, prefs("DailyProgressWidget", id).getInt("transparency", -1))
        activity.submit(id)
        WidgetHost.render(id) { it.contains("Today's routines") }
    }

    @Test
    fun reopenedScreenShowsSavedValuesAndBackCancels() {
        val id = WidgetHost.place(RoutineListWidgetReceiver::class.java)
        // The stored values are written before the screen opens. "today" should select group 1,
        // the stored tag should select tag 1, "off" should select theme 0, and 90 should select
        // font size step 1.
        prefs("RoutineListWidget", id).edit {
            putString("group", "today"); putString("tag", """{"id":"t1","title":"Health","color":"#FF3CA55C"}""")
            putString("dark_mode", "off"); putInt("transparency", 30); putInt("fontSizeMultiplier", 90); putBoolean("split_column", true)
        }
        val controller = open(RoutineListWidgetConfigureActivity::class.java, id)
        val activity = controller.get()
        assertEquals(1, activity.findViewById<Spinner>(R.id.group_spinner).selectedItemPosition)
        assertEquals(1, activity.findViewById<Spinner>(R.id.tag_spinner).selectedItemPosition)
        assertEquals(0, activity.findViewById<Spinner>(R.id.theme_spinner).selectedItemPosition)
        assertEquals(30, activity.findViewById<SeekBar>(R.id.transparency_seek_bar).progress)
        assertEquals(1, activity.findViewById<SeekBar>(R.id.font_size_seek_bar).progress)
        assertTrue(activity.findViewById<Switch>(R.id.split_column_switch).isChecked)
        activity.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}

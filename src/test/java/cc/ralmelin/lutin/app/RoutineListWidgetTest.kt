/*
 * Exercises the routine list widget from its data to its views. It covers per-widget preferences
 * that pick a group, a tag and a layout, and taps on rows with and without the premium flag. It
 * also covers redraws done by WidgetUpdateWorker. Each widget is placed, updated and rendered
 * through WidgetHost, and rendering can wait until a predicate on the texts holds.
 */
package cc.ralmelin.lutin.app

import android.content.Context
import androidx.core.content.edit
import androidx.work.testing.TestListenableWorkerBuilder
import com.dexterous.flutterlocalnotifications.FlutterLocalNotificationsPlugin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoutineListWidgetTest {
    private val receiver = RoutineListWidgetReceiver::class.java

    @Before
    fun setUp() {
        WidgetHost.start()
        WidgetHost.appData.edit {
            putString("routines", SampleData.routines)
            putString("tags", SampleData.TAGS)
        }
    }

    /**
     * Writes the widget's own preferences between placing it and its first update, so the first
     * drawing already uses them; returns all texts once every expected one is present.
     */
    private fun show(vararg expected: String, prefs: (android.content.SharedPreferences.Editor.() -> Unit)? = null): List<String> {
        val id = WidgetHost.place(receiver)
        prefs?.let { WidgetHost.context.getSharedPreferences("RoutineListWidget:$id", Context.MODE_PRIVATE).edit(action = it) }
        WidgetHost.sendUpdate(receiver, id)
        return WidgetHost.texts(WidgetHost.render(id) { it.containsAll(expected.toList()) })
    }

    @Test
    fun showsTodaysRoutines() {
        // Header "Routines" and a done count of 0 out of 2; then the timed routine with its time,
        // and the other with amount 0 of its target 3.
        assertEquals(
            listOf("Routines", "0/2", "Morning run", "23:59", "Read a book", "0", "/3"),
            show("Morning run", "Read a book"),
        )
    }

    @Test
    fun widgetPreferencesFilterGroupAndTag() {
        val weekly = SampleData.routine("r3", "Clean the house", SampleData.schedule("s3", unit = "week"))
        WidgetHost.appData.edit { putString("routines", SampleData.routines.dropLast(1) + ",$weekly]") }
        // Filtering by tag t1 leaves only the tagged routine, and the header shows the tag's
        // title.
        assertEquals(
            listOf("Routines", "0/1", "Health", "Read a book", "0", "/3"),
            show("Health") { putString("tag", """{"id":"t1","title":"Health","color":"#FF3CA55C"}""") },
        )
        // The weekly routine ends after today: it is in "etc", with its days left.
        assertEquals(listOf("Other routines", "0/1", "Clean the house"), show("Other routines") { putString("group", "etc") }.take(3))
        // Font size and split-column settings leave the texts of the "today" group unchanged.
        val today = show("Today's routines") { putString("group", "today"); putInt("fontSizeMultiplier", 120); putBoolean("split_column", true) }
        assertEquals(listOf("Today's routines", "0/2", "Morning run", "23:59", "Read a book", "0", "/3"), today)
    }

    @Test
    fun unpaidTapOpensPremiumDialog() {
        val id = WidgetHost.place(receiver)
        WidgetHost.sendUpdate(receiver, id)
        // Without the purchase flag, a tap opens the app on the premium dialog and records no
        // activity.
        val opened = WidgetHost.tap(WidgetHost.render(id), "Morning run")!!
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("lutin://show_widget_toggle_premium_dialog?homeWidget=1", opened.dataString)
        assertEquals(null, WidgetHost.appData.getString("newRoutineScheduleActivities", null))
    }

    @Test
    fun paidTapRecordsActivityAndResetsNotifications() {
        val stretch = SampleData.routine("r3", "Stretch", SampleData.schedule("s3"))
        // Setting mainEntry changes what a tap on Journal does, as checked at the end.
        val journal = SampleData.routine("r4", "Journal", SampleData.schedule("s4")).replace("\"mainEntry\":null", "\"mainEntry\":\"journal\"")
        WidgetHost.appData.edit {
            putString("routines", "[$stretch,$journal]")
            putBoolean("is_premium", true)
            putString("today_completed_tasks_confirm_notification_time", "23:59:59")
        }
        val ds = DataService(WidgetHost.appData)
        val today = DateUtil.currentDate
        // The Flutter side has scheduled today's completion-confirm notification with Stretch in it.
        NotificationService.resetWhenRoutineUndone(
            WidgetHost.context, ds, "r3", "Stretch", "Stretch", 0, false, null, today, today,
            NewTaskScheduleActivity("u1", "s3", "done", today, null, false, null, today, today.plusDays(1), 0),
        )
        assertEquals(1, Notifications.scheduled().size)

        val id = WidgetHost.place(receiver)
        WidgetHost.sendUpdate(receiver, id)
        // Tapping a routine without a main entry opens nothing; the widget records the activity
        // itself.
        assertEquals(null, WidgetHost.tap(WidgetHost.render(id), "Stretch"))

        WidgetHost.render(id) { it.contains("1/2") }
        // The tap wrote exactly one pending activity, a done mark for Stretch's schedule.
        val pending = ds.getAllNewRoutineScheduleActivities().single()
        assertEquals(listOf("s3", "done", true), listOf(pending.scheduleId, pending.type, pending.active))
        // The removal of the confirm is polled for rather than checked at once.
        WidgetHost.waitFor("the confirm notification to go") { Notifications.scheduled().isEmpty() }

        // A routine with a main entry opens the app on its completion instead.
        val opened = WidgetHost.tap(WidgetHost.render(id), "Journal")!!
        // The part from "&time" on is cut off before comparing.
        assertEquals("lutin://complete_task_schedule_activity?homeWidget=1&scheduleId=s4&date=${SampleData.today}", opened.dataString!!.substringBefore("&time"))
    }

    @Test
    fun workerRedrawsWithDataAsItIsNow() {
        val id = WidgetHost.place(receiver)
        WidgetHost.sendUpdate(receiver, id)
        WidgetHost.render(id) { it.contains("Read a book") }
        WidgetHost.appData.edit {
            // s2 reaches its target of 3 in app data, without an update being sent to the widget.
            putString("routineScheduleActivities", """[{"scheduleId":"s2","type":"amount","date":"${SampleData.today}","time":null,"active":true,"amount":3}]""")
        }
        // The worker is built and run directly, outside WorkManager; runBlocking waits for it to
        // finish.
        val result = runBlocking { TestListenableWorkerBuilder<WidgetUpdateWorker>(WidgetHost.context).build().doWork() }
        assertTrue(result is androidx.work.ListenableWorker.Result.Success)
        assertEquals(listOf("Routines", "1/2", "Morning run", "23:59", "Read a book", "3", "/3"), WidgetHost.texts(WidgetHost.render(id) { it.contains("1/2") && it.contains("3") }))
    }
}

package cc.ralmelin.lutin.app

import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.edit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TodoListWidgetTest {
    private val receiver = TodoListWidgetReceiver::class.java

    @Before
    fun setUp() {
        WidgetHost.start()
        WidgetHost.appData.edit {
            putString("todos", "[" + SampleData.todo("d3", "Pay bills", doneAt = SampleData.today) + "," +
                SampleData.todo("d2", "Call mom") + "," + SampleData.todo("d1", "Buy milk", time = "23:59:00") + "]")
            // With this pattern 23:59:00 is shown as 11:59 PM in the expected texts.
            putString("time_pattern", "ampm")
            putString("today_completed_tasks_confirm_notification_time", "23:59:59")
        }
    }

    /**
     * True when a TextView with exactly this text carries a StrikethroughSpan; the search goes
     * depth-first through children and, for an AdapterView, through the view its adapter builds
     * for each item.
     */
    private fun struckThrough(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text && (view.text as? Spanned)
            ?.getSpans(0, text.length, StrikethroughSpan::class.java)?.isNotEmpty() == true
        is ViewGroup -> (0 until view.childCount).any { struckThrough(view.getChildAt(it), text) } ||
            (view is android.widget.AdapterView<*> && (0 until view.adapter.count).any { struckThrough(view.adapter.getView(it, null, view), text) })
        else -> false
    }

    @Test
    fun showsTodaysTodosAndUnpaidTapOpensPremiumDialog() {
        val id = WidgetHost.place(receiver)
        WidgetHost.sendUpdate(receiver, id)
        val view = WidgetHost.render(id)
        // Timed before untimed, done ones last and struck through.
        assertEquals(listOf("Todos", "1/3", "Buy milk", "11:59 PM", "Call mom", "Pay bills"), WidgetHost.texts(view))
        assertTrue(struckThrough(view, "Pay bills"))

        val opened = WidgetHost.tap(view, "Call mom")!!
        assertEquals("lutin://show_widget_toggle_premium_dialog?homeWidget=1", opened.dataString)
        assertEquals(null, WidgetHost.appData.getString("newTodoActivities", null))
    }

    @Test
    fun paidTapMarksDoneThenUndone() {
        WidgetHost.appData.edit { putBoolean("is_premium", true) }
        val today = DateUtil.currentDate
        // Schedules d1's notification through the app's own service so the test can see it go when
        // d1 is done.
        NotificationService.resetWhenTodoUndone(
            WidgetHost.context, DataService(WidgetHost.appData), "d1", "Buy milk", today,
            DateUtil.timeFromString("23:59:00"), false, 0, null, today,
        )
        // True while any scheduled notification's payload names d1's client id.
        val d1 = { Notifications.scheduled().any { it.payload.contains("\"todoClientId\":\"d1\"") } }
        assertTrue(d1())
        val id = WidgetHost.place(receiver)
        WidgetHost.sendUpdate(receiver, id)
        WidgetHost.tap(WidgetHost.render(id), "Buy milk")
        // Waits until the counter reads 2/3, which shows the tap has been applied and redrawn.
        val done = WidgetHost.render(id) { it.contains("2/3") }
        assertEquals(listOf("Todos", "2/3", "Call mom", "Pay bills", "Buy milk", "11:59 PM"), WidgetHost.texts(done))
        assertEquals(SampleData.today, DataService(WidgetHost.appData).getTodos(today).first { it.clientId == "d1" }.doneAt!!.getDateString())
        WidgetHost.waitFor("the todo's notifications to go") { !d1() }

        // Taps the view rendered after the first tap, which turns d1 back to undone.
        WidgetHost.tap(done, "Buy milk")
        WidgetHost.render(id) { it.contains("1/3") }
        assertEquals(null, DataService(WidgetHost.appData).getTodos(today).first { it.clientId == "d1" }.doneAt)
        // Undone with a time still ahead: its notification is scheduled again.
        WidgetHost.waitFor("the todo's notification") { d1() }
    }
}

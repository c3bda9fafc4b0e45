package cc.ralmelin.lutin.app

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.core.content.edit
import com.dexterous.flutterlocalnotifications.ScheduledNotificationReceiver
import com.gdelataillade.alarm.alarm.AlarmReceiver
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {
    private val context get() = WidgetHost.context
    /**
     * The test reads the alarm plugin's saved settings from this file, under a key starting with
     * "flutter.__alarm_id__".
     */
    private val flutterPrefs get() = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
    /**
     * A getter, so each use wraps the app data in a new DataService; the state lives in the shared
     * preferences, not in this object.
     */
    private val ds get() = DataService(WidgetHost.appData)
    private val today = DateUtil.currentDate
    private val time = DateUtil.timeFromString("23:59:00")
    /**
     * A done activity for schedule s1 at 23:59 today, with today as both period bounds; the done
     * tests pass a copy with active set to true.
     */
    private val run = NewTaskScheduleActivity("u1", "s1", "done", today, time, false, null, today, today, 0)

    @Before
    fun setUp() {
        // Today's confirm notifications are scheduled at this time, at the end of the day like the
        // routine time above.
        WidgetHost.appData.edit { putString("today_completed_tasks_confirm_notification_time", "23:59:59") }
    }

    /** Request codes of the exact alarms set for [receiver]. */
    private fun alarms(receiver: Class<*>): List<Int> {
        // Robolectric's shadow keeps every alarm set so far; each PendingIntent's shadow exposes
        // the intent it wraps and its request code, which the tests expect to equal the
        // notification id.
        val manager = shadowOf(context.getSystemService(AlarmManager::class.java))
        return manager.scheduledAlarms.map { shadowOf(it.operation) }
            .filter { it.savedIntent.component?.className == receiver.name }.map { it.requestCode }
    }

    /**
     * Keys are notification ids; each payload is a JSON string parsed into a map, so fields such
     * as "type" and "description" can be read.
     */
    private fun payloads() = Notifications.scheduled().associate { it.id to Gson().fromJson(it.payload, Map::class.java) }

    /**
     * Joins the parts with commas before hashing, so id("todayCompletedRoutinesConfirm", date, "",
     * "") hashes "todayCompletedRoutinesConfirm,<date>,,"; an empty part still adds its comma.
     */
    private fun id(vararg parts: String) = HashUtil.fnv1a32(parts.joinToString(","))

    /**
     * remindBefore is a span in seconds, turned into the instant that far after the epoch in UTC;
     * 600 gives a time of 00:10, and the test expects the reminder ten minutes before 23:59, at
     * 23:49.
     */
    private fun undoRun(alarm: Boolean, remindBefore: Long? = null) = NotificationService.resetWhenRoutineUndone(
        context, ds, "r1", "Morning run", "Morning run", 0, alarm,
        remindBefore?.let { java.time.Instant.ofEpochSecond(it).atZone(java.time.ZoneOffset.UTC) }, today, today, run,
    )

    @Test
    fun routineUndoneSchedulesNotificationReminderAndConfirm() {
        undoRun(alarm = false, remindBefore = 600)
        val date = today.getDateString()
        // Routine entries are keyed by occurrence: type, date, time and schedule id.
        val routine = id("routine", date, "23:59:00", "s1")
        val reminder = id("routineReminder", date, "23:59:00", "s1")
        // Confirm ids leave the time and schedule parts empty, so there is one confirm id per day
        // and type.
        val confirm = id("todayCompletedRoutinesConfirm", date, "", "")
        assertEquals(setOf(routine, reminder, confirm), payloads().keys)
        assertEquals(setOf(routine, reminder, confirm), alarms(ScheduledNotificationReceiver::class.java).toSet())
        // scheduledDateTime is an ISO local date-time, so the part after 'T' is the time of day.
        assertEquals("23:49:00", Notifications.scheduled().first { it.id == reminder }.scheduledDateTime.substringAfter('T'))
        assertEquals(listOf("complete"), Notifications.scheduled().first { it.id == routine }.actions.map { it.id })
        assertEquals("Morning run", payloads()[confirm]!!["description"])

        // The alarm mode is on and the routine's alarm too: an alarm replaces the notification.
        undoRun(alarm = true)
        // The alarm takes the same id as the notification it replaces, and that one id is the only
        // alarm on AlarmReceiver.
        assertEquals(listOf(routine), alarms(AlarmReceiver::class.java))
        // The alarm plugin saves its settings as JSON under a key ending in the alarm id; the
        // payload inside is itself a JSON string, so it is parsed a second time below.
        val saved = Gson().fromJson(flutterPrefs.getString("flutter.__alarm_id__$routine", null), PayloadAlarmSettings::class.java)
        assertEquals("routine", Gson().fromJson(saved.payload, Map::class.java)["type"])
    }

    /** Saves a copy of the scheduled notification of [type] under [id], as an older version would. */
    private fun saveCopy(type: String, id: Int) {
        // Takes the first saved entry whose payload type matches; payloads() is read again for
        // each candidate.
        val stale = Notifications.scheduled().first { payloads()[it.id]!!["type"] == type }
        // Calls the plugin's private scheduling method by reflection, so an entry is saved and
        // scheduled without going through NotificationService.
        val method = com.dexterous.flutterlocalnotifications.FlutterLocalNotificationsPlugin::class.java.getDeclaredMethod(
            "zonedScheduleNotification", Context::class.java, stale.javaClass, java.lang.Boolean::class.java,
        ).apply { isAccessible = true }
        // The loaded entry gets the new id before the call, so the plugin saves a second entry
        // with the same payload; the null receiver fits a static method.
        method.invoke(null, context, stale.apply { this.id = id }, true)
    }

    @Test
    fun routineUndoneCancelsOlderEntriesOfTheSameOccurrence() {
        undoRun(alarm = false)
        saveCopy("routine", 12345)
        // The copy has its own alarm, under request code 12345.
        assertTrue(12345 in alarms(ScheduledNotificationReceiver::class.java))
        // 12345 is not an id the service builds, yet this second undo of the same occurrence
        // removes the copy from both places.
        undoRun(alarm = false)
        assertTrue(12345 !in payloads().keys)
        assertTrue(12345 !in alarms(ScheduledNotificationReceiver::class.java))
    }

    @Test
    fun routineDoneCancelsTodaysEntriesAndConfirm() {
        undoRun(alarm = true)
        undoRun(alarm = false)
        // After both undos, three alarms are counted across the two receivers.
        assertEquals(3, alarms(ScheduledNotificationReceiver::class.java).size + alarms(AlarmReceiver::class.java).size)
        // The copy with active set to true stands for the done activity of the same schedule and
        // day.
        NotificationService.resetWhenRoutineDone(context, ds, run.copy(active = true))
        // It was the only routine left in today's confirm notification, so that goes too.
        assertEquals(emptyMap<Int, Any>(), payloads())
        assertEquals(emptyList<Int>(), alarms(ScheduledNotificationReceiver::class.java) + alarms(AlarmReceiver::class.java))
    }

    private fun undoTodo(id: String, title: String, alarm: Boolean = false) = NotificationService.resetWhenTodoUndone(
        context, ds, id, title, today, time, alarm, 0, null, today,
    )

    @Test
    fun todoUndoneAndDoneKeepConfirmListInStep() {
        undoTodo("d1", "Buy milk")
        undoTodo("d2", "Call mom", alarm = true)
        val date = today.getDateString()
        val confirm = id("todayCompletedTodosConfirm", date, "", "")
        assertEquals("Buy milk, Call mom", payloads()[confirm]!!["description"])
        assertEquals(listOf(id("todo", date, "", "d2")), alarms(AlarmReceiver::class.java))
        assertTrue(id("todo", date, "", "d1") in payloads().keys)

        // Marking d2 done drops its title from the confirm and cancels its alarm, and d1's entries
        // stay.
        NotificationService.resetWhenTodoDone(context, ds, "d2")
        assertEquals("Buy milk", payloads()[confirm]!!["description"])
        assertEquals(emptyList<Int>(), alarms(AlarmReceiver::class.java))
        NotificationService.resetWhenTodoDone(context, ds, "d1")
        assertEquals(emptyMap<Int, Any>(), payloads())
    }

    @Test
    fun doneWithTheConfirmOffStillCancelsEntriesAfterTheConfirm() {
        undoRun(alarm = false)
        undoTodo("d1", "Buy milk")
        // Copies saved after today's two confirm notifications.
        saveCopy("routine", 12345)
        saveCopy("todo", 12346)
        WidgetHost.appData.edit { putBoolean("today_completed_tasks_confirm_notification_enabled", false) }
        NotificationService.resetWhenRoutineDone(context, ds, run.copy(active = true))
        NotificationService.resetWhenTodoDone(context, ds, "d1")
        val date = today.getDateString()
        assertEquals(setOf(id("todayCompletedRoutinesConfirm", date, "", ""), id("todayCompletedTodosConfirm", date, "", "")), payloads().keys)
    }

    @Test
    fun firedAlarmsPostTheirNotifications() {
        undoRun(alarm = false)
        undoTodo("d2", "Call mom", alarm = true)
        val manager = shadowOf(context.getSystemService(AlarmManager::class.java))
        // Sending each PendingIntent by hand stands in for the alarm going off; the receivers run
        // once the main looper is idled.
        for (alarm in manager.scheduledAlarms) alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        // Titles are read from each notification's extras under the standard title key.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getString("android.title") }
        // The entries from both receivers end up as posted notifications, and the two confirms use
        // their string resources as titles.
        assertEquals(setOf("Morning run", "Call mom", context.getString(R.string.local_notification_today_completed_routines_confirm), context.getString(R.string.local_notification_today_completed_todos_confirm)), posted.toSet())
        // A shown notification leaves the plugin's saved list.
        assertEquals(emptyMap<Int, Any>(), payloads())
    }
}

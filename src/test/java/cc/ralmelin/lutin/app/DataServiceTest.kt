package cc.ralmelin.lutin.app

import androidx.core.content.edit
import java.time.DayOfWeek
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataServiceTest {
    private val prefs get() = WidgetHost.appData
    /**
     * A getter, so each use builds a new DataService over the same preferences and sees only what
     * was stored, not state held in memory.
     */
    private val ds get() = DataService(prefs)
    private fun day(date: String) = DateUtil.dateFromString(date)
    private fun millis(date: String) = day(date).toInstant().toEpochMilli()

    /**
     * The period ends the day after `to`, so one day's period with the defaults runs from the 10th
     * to the 11th.
     */
    private fun pending(scheduleId: String, type: String, date: String, amount: Int? = null, time: String? = null, to: String = date, from: String = date) =
        NewTaskScheduleActivity("u1", scheduleId, type, day(date), time?.let { DateUtil.timeFromString(it) }, true, amount, day(from), day(to).plusDays(1), 0)

    @Test
    fun dataPathGivesRoutinesWithPeriodsAndActivities() {
        prefs.edit {
            // Dates come as "yyyy-MM-dd" strings or epoch seconds, times as "HH:mm:ss".
            putString("routines", "[" + SampleData.routine("r1", "Run", SampleData.schedule("s1", times = "\"07:30:00\"")).replace("\"startAt\":\"2025-01-01\"", "\"startAt\":1735689600") +
                "," + SampleData.routine("r2", "Read", SampleData.schedule("s2", target = 3)) + "]")
            putString("routineScheduleActivities", """[{"scheduleId":"s2","type":"amount","date":"2025-01-10","time":null,"active":true,"amount":1},
                {"scheduleId":"s1","type":"done","date":"2025-01-10","time":"07:30:00","active":true,"amount":null}]""")
            putString("start_weekday", "sun")
        }
        // A pending amount of 2 for s2 on the 10th, beside the saved amount of 1 for that day.
        ds.addNewRoutineScheduleActivity(pending("s2", "amount", "2025-01-10", amount = 2))
        assertEquals(DayOfWeek.SUNDAY, ds.startWeekday)
        // One instance per schedule, for the 10th, built from the saved and the pending
        // activities.
        val instances = ds.getRoutines().flatMap {
            Task(it).getScheduleInstanceWithActivity(ds, day("2025-01-10"), ds.startWeekday, ds.getAllRoutineScheduleActivities(), ds.getAllNewRoutineScheduleActivities())
        }
        // A schedule with set times gets the time added to its id.
        assertEquals(listOf("s1:07:30", "s2"), instances.map { it.id })
        val (run, read) = instances
        assertEquals("2025-01-10T07:30Z", run.period!!.at.toString())
        assertEquals(true, run.periodActivity!!.periodCompleted)
        // The pending amount replaces the saved one of the same day.
        assertEquals(2, read.periodActivity!!.totalAmount)
        assertEquals("2025-01-10..2025-01-11", read.period!!.startAt.getDateString() + ".." + read.period!!.endAt.getDateString())
    }

    @Test
    fun undecodableJsonAndMissingSettingsGiveDefaults() {
        // Every list key holds JSON that does not parse.
        prefs.edit { listOf("routines", "tags", "todos", "routineScheduleOrderList").forEach { putString(it, "{bad") } }
        // Bad JSON gives empty lists without throwing.
        assertEquals(emptyList<Any>(), ds.getRoutines() + ds.getTags() + ds.getTodos(day("2025-01-10")) + ds.getRoutineScheduleOrderList())
        assertEquals(DayOfWeek.MONDAY, ds.startWeekday)
        assertEquals("22:00", ds.todayCompletedTasksConfirmNotificationTime.formatTime(null))
        assertEquals(true, ds.todayCompletedTasksConfirmNotificationEnabled)
    }

    @Test
    fun todosOfADayWithPendingActivitiesApplied() {
        fun todo(id: String, scheduled: String?, doneAt: String?, startAt: String = "2025-01-09") =
            """{"clientId":"$id","title":"$id","startAt":${millis(startAt)},"doneAt":${doneAt?.let { millis(it) }},"scheduledDate":${scheduled?.let { millis(it) }},
            "scheduledTime":null,"alarmEnabled":false,"remindBefore":null,"sortOrder":0,"createdAt":${millis("2025-01-01")}}"""
        prefs.edit {
            putString("todos", "[" + listOf(
                todo("today", "2025-01-10", null), todo("open", null, null), todo("doneBefore", null, "2025-01-09"),
                todo("tomorrow", "2025-01-11", null), todo("doneToday", null, "2025-01-10"), todo("later", null, null, startAt = "2025-01-11"),
            ).joinToString(",") + "]")
        }
        // A pending toggle marks "today" done on the 10th.
        ds.addNewTodoActivity(NewTodoActivity("today", day("2025-01-10"), 1))
        val todos = ds.getTodos(day("2025-01-10"))
        // "doneBefore", "tomorrow" and "later" (which starts on the 11th) are left out for the
        // 10th; "today" appears done through the pending toggle.
        assertEquals(listOf("open", "today", "doneToday"), todos.map { it.clientId })
        assertEquals(day("2025-01-10"), todos[1].doneAt)
        // A later toggle of the same todo replaces the earlier one.
        ds.addNewTodoActivity(NewTodoActivity("today", null, 2))
        assertEquals(null, ds.getTodos(day("2025-01-10")).first { it.clientId == "today" }.doneAt)
        // Each added toggle raises the counter, so two calls give 2.
        assertEquals(2, prefs.getInt("widget_toggle_activity_count", 0))
    }

    @Test
    fun pendingRoutineActivitiesAddUpOnePerKey() {
        prefs.edit { putString("routineScheduleActivities", """[{"scheduleId":"s2","type":"amount","date":"2025-01-10","time":null,"active":true,"amount":2}]""") }
        // With addToPrevAmount, both adds for the same schedule and day add onto the saved 2,
        // giving 2 + 1 + 1 = 4.
        ds.addNewRoutineScheduleActivity(pending("s2", "amount", "2025-01-10", amount = 1), addToPrevAmount = true)
        ds.addNewRoutineScheduleActivity(pending("s2", "amount", "2025-01-10", amount = 1), addToPrevAmount = true)
        // Another day is a separate key, so it stays at 1; three adds leave the counter at 3.
        ds.addNewRoutineScheduleActivity(pending("s2", "amount", "2025-01-11", amount = 1))
        assertEquals(listOf(4, 1), ds.getAllNewRoutineScheduleActivities().map { it.amount })
        assertEquals(3, prefs.getInt("widget_toggle_activity_count", 0))
    }

    @Test
    fun timelineMergesPendingActivities() {
        prefs.edit {
            putString("routines", "[" + SampleData.routine("r1", "Run", SampleData.schedule("s1")) + "]")
            // Stored for days 6 to 10, newest first.
            putString("routineScheduleByTime.s1.timeline", """{"lastDate":"2025-01-10","histories":[[1,1,1],[0,0,1],[1,1,1],[0,0,1],[1,1,1]]}""")
        }
        // A pending done on the 12th moves the timeline's last day to the 12th, and the 11th is
        // filled with 0, giving seven days, newest first.
        ds.addNewRoutineScheduleActivity(pending("s1", "done", "2025-01-12"))
        val timeline = ds.getTimeline("s1")!!
        assertEquals(day("2025-01-12"), timeline.lastDate)
        assertEquals(listOf(1.0, 0.0, 1.0, 0.0, 1.0, 0.0, 1.0), timeline.histories.map { it.value })
        assertEquals(listOf(1.0, 0.0), timeline.histories.take(2).map { it.periodValue })

        // The heatmap asks from a date: days after the timeline come first, as stubs, then the timeline.
        val histories = Task(ds.getRoutines().single()).getHistories(ds, day("2025-01-13"), 3, DayOfWeek.MONDAY)
        assertEquals(listOf(0.0, 1.0, 0.0, 1.0), histories.histories.map { it.value })
        assertEquals(listOf(true, true, true, true), histories.histories.map { it.active })
        // A date further back than the stored days gives no days at all.
        assertEquals(emptyList<TaskActivityHistory>(), Task(ds.getRoutines().single()).getHistories(ds, day("2025-01-01"), 3, DayOfWeek.MONDAY).histories)
    }

    @Test
    fun timelinePeriodValuesComeFromTheDayValues() {
        prefs.edit {
            putString("routines", "[" + SampleData.routine("r1", "Gym", SampleData.schedule("s1", unit = "week", days = 2, weekDays = "\"mon\",\"tue\"")) +
                "," + SampleData.routine("r2", "Read", SampleData.schedule("s2", target = 4)) + "]")
            // Wednesday the 8th alone, and a day with a stale period value.
            putString("routineScheduleByTime.s1.timeline", """{"lastDate":"2025-01-08","histories":[[0,0,0]]}""")
            putString("routineScheduleByTime.s2.timeline", """{"lastDate":"2025-01-10","histories":[[0,0.5,1]]}""")
        }
        // An amount on the Wednesday of the week from Monday the 6th to Sunday the 12th.
        ds.addNewRoutineScheduleActivity(pending("s1", "amount", "2025-01-08", amount = 1, from = "2025-01-06", to = "2025-01-12"))
        ds.addNewRoutineScheduleActivity(pending("s2", "amount", "2025-01-10", amount = 3))
        val week = ds.getTimeline("s1")!!
        // Days newest first run 12, 11, 10, 9, 8, 7, 6, so the amount on the 8th sits at index 4.
        assertEquals(listOf(0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0), week.histories.map { it.value })
        // The days added before the stored one are Tuesday and Monday, the scheduled days.
        assertEquals(listOf(false, false, false, false, false, true, true), week.histories.map { it.active })
        // One day with an amount out of a two-day target.
        assertEquals(List(7) { 0.5 }, week.histories.map { it.periodValue })
        // Without a day target the period value is the sum of the days' fractions.
        assertEquals(0.75, ds.getTimeline("s2")!!.histories.single().periodValue, 0.0)
    }
}

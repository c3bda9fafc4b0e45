/*
 * Checks TaskSchedule's periods and active days for each interval unit, the merge and decoding of
 * ScheduleHistories, and the orderings from sortRoutineSchedules and sortTodos. Schedules are
 * built through a Task from a fragment with positional values. Every week-based rule here takes
 * Monday as the first day of the week. Periods come back newest first, each written as start..end,
 * with the end one day after the last day of a single-day period.
 */
package cc.ralmelin.lutin.app

import java.time.DayOfWeek
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Test

/** TaskSchedule's periods and active days, the histories' merge and the two orderings. */
class ScheduleRulesTest {
    private fun day(date: String) = DateUtil.dateFromString(date)

    /**
     * Only the named values vary; the rest of the fragment is fixed, and the task starts at start
     * plus startTime.
     */
    private fun schedule(
        unit: String, interval: Int = 1, activeCount: Int = 0, weekDays: List<String> = emptyList(),
        monthDays: List<Int> = emptyList(), monthWeeks: List<Int> = emptyList(), yearMonths: List<Int> = emptyList(),
        times: List<String> = emptyList(), start: String = "2025-01-01", id: String = "s", startTime: String = "00:00:00",
    ): TaskSchedule {
        val fragment = TaskScheduleFragment(
            id, interval, unit, activeCount, null, null, null, times.map { DateUtil.timeFromString(it) },
            weekDays, monthDays, monthWeeks, yearMonths, null, null, null, false, null, day("2025-01-01"),
        )
        // Builds the task and takes its only schedule, so a fragment that yields none or several
        // fails here.
        return Task(TaskFragment("t$id", "routine", "T", null, DateUtil.buildDateTime(day(start), DateUtil.timeFromString(startTime)), null, listOf(fragment), emptyList(), null)).schedules.single()
    }

    /**
     * Tries count days in a row from `from` and keeps the active ones.
     */
    private fun TaskSchedule.activeDays(from: String, count: Int) =
        (0 until count).map { day(from).plusDays(it.toLong()) }.filter { isActiveAt(it, DayOfWeek.MONDAY) }.map { it.getDateString() }

    /**
     * Asks for the periods from `from` to `last`, with nulls where later tests pass a time and a
     * 1.
     */
    private fun TaskSchedule.periods(last: String, from: String) =
        getPeriods(day(last), day(from), null, null, DayOfWeek.MONDAY).map { it.startAt.getDateString() + ".." + it.endAt.getDateString() }

    @Test
    fun dayUnitWithBreaks() {
        // Every 3 days, active for 2 of them, counted from the start.
        val s = schedule("day", interval = 3, activeCount = 2)
        // Counted from the start: days 0 and 1 are on, day 2 is off, days 3 and 4 are on, day 5 is
        // off and day 6 is on, giving the 1st, 2nd, 4th, 5th and 7th.
        assertEquals(listOf("2025-01-01", "2025-01-02", "2025-01-04", "2025-01-05", "2025-01-07"), s.activeDays("2025-01-01", 7))
        // Each active day is its own one-day period.
        assertEquals(
            listOf("2025-01-07..2025-01-08", "2025-01-05..2025-01-06", "2025-01-04..2025-01-05", "2025-01-02..2025-01-03", "2025-01-01..2025-01-02"),
            s.periods("2025-01-07", "2025-01-01"),
        )
        // A start later in the day counts from that same day.
        val late = schedule("day", interval = 3, activeCount = 2, startTime = "09:00:00")
        assertEquals(s.activeDays("2025-01-01", 7) to s.periods("2025-01-07", "2025-01-01"), late.activeDays("2025-01-01", 7) to late.periods("2025-01-07", "2025-01-01"))
        // Nothing before the start.
        assertEquals(emptyList<String>(), schedule("day", start = "2025-01-10").activeDays("2025-01-01", 9))
    }

    @Test
    fun weekUnitWithWeekDaysAndIntervals() {
        val s = schedule("week", weekDays = listOf("mon", "wed"))
        // Fourteen days from Monday the 6th cover two weeks, each giving its Monday and its
        // Wednesday.
        assertEquals(listOf("2025-01-06", "2025-01-08", "2025-01-13", "2025-01-15"), s.activeDays("2025-01-06", 14))
        assertEquals(listOf("2025-01-15..2025-01-16", "2025-01-13..2025-01-14", "2025-01-08..2025-01-09", "2025-01-06..2025-01-07"), s.periods("2025-01-19", "2025-01-06"))
        // Two-week periods from the week the schedule starts in, the first cut at its start.
        assertEquals(listOf("2025-01-27..2025-02-10", "2025-01-13..2025-01-27", "2025-01-01..2025-01-13"), schedule("week", interval = 2).periods("2025-01-31", "2025-01-01"))
    }

    @Test
    fun monthDaysAndWeeksWithZeroForTheLast() {
        val days = schedule("month", monthDays = listOf(15, 0))
        // 0 stands for the last day of the month: the 31st in January and the 28th in February.
        assertEquals(listOf("2025-01-15", "2025-01-31", "2025-02-15", "2025-02-28"), days.activeDays("2025-01-01", 60))
        assertEquals(listOf("2025-02-28..2025-03-01", "2025-02-15..2025-02-16", "2025-01-31..2025-02-01", "2025-01-15..2025-01-16"), days.periods("2025-02-28", "2025-01-01"))

        // The first and the last week of each month, weeks starting on Monday.
        val weeks = schedule("month", monthWeeks = listOf(1, 0))
        // The 1st is a Wednesday, so the first week runs from the 1st to the 5th, and the last
        // week starts on Monday the 27th; February's first week, its 1st and 2nd, falls on the
        // weekend after.
        assertEquals(
            listOf("2025-01-01", "2025-01-02", "2025-01-03", "2025-01-04", "2025-01-05", "2025-01-27", "2025-01-28", "2025-01-29", "2025-01-30", "2025-01-31", "2025-02-01", "2025-02-02"),
            weeks.activeDays("2025-01-01", 35),
        )
        // The last week's period is cut at the end of the month, on February 1st.
        assertEquals(listOf("2025-01-27..2025-02-01", "2025-01-01..2025-01-06"), weeks.periods("2025-01-31", "2025-01-01"))
        // A day of the last week has its period, as the widgets ask for it.
        assertEquals("2025-01-27", weeks.getPeriods(day("2025-01-29"), day("2025-01-29"), null, 1, DayOfWeek.MONDAY).single().startAt.getDateString())
    }

    @Test
    fun yearMonths() {
        val s = schedule("year", yearMonths = listOf(3))
        // Forty days from February 27th reach into April, and only March's days are active.
        assertEquals(listOf("2025-03-01", "2025-03-31"), s.activeDays("2025-02-27", 40).let { listOf(it.first(), it.last()) })
        assertEquals(31, s.activeDays("2025-02-27", 40).size)
        // The only March in range, as one month-long period.
        assertEquals(listOf("2025-03-01..2025-04-01"), s.periods("2025-12-31", "2025-01-01"))
        assertEquals(listOf("2025-03-01..2025-04-01", "2025-02-01..2025-03-01", "2025-01-01..2025-02-01"), schedule("month").periods("2025-03-15", "2025-01-01"))
    }

    @Test
    fun timedSchedulesHaveOnePeriodAtEachTime() {
        val s = schedule("day", times = listOf("07:30:00"))
        val at = DateUtil.buildDateTime(day("2025-01-05"), DateUtil.timeFromString("07:30:00"))
        val period = s.getPeriods(day("2025-01-05"), day("2025-01-05"), at, 1, DayOfWeek.MONDAY).single()
        // The period sits at the schedule's time, and the instant prints in UTC.
        assertEquals("2025-01-05T07:30Z", period.at.toString())
        assertEquals("2025-01-05", period.lastDate.getDateString())
    }

    @Test
    fun historiesMergeAlignedOnTheLastDate() {
        // History lists run newest first from lastDate: a covers the 10th and the 9th, while b and
        // c cover only the 9th.
        val a = ScheduleHistories(listOf(TaskActivityHistory(0.0, 0.0, false), TaskActivityHistory(1.0, 1.0, true)), day("2025-01-10"))
        val b = ScheduleHistories(listOf(TaskActivityHistory(0.0, 0.5, true)), day("2025-01-09"))
        val c = ScheduleHistories(listOf(TaskActivityHistory(1.0, 1.0, false)), day("2025-01-09"))
        // merge lines the lists up by date and keeps the latest lastDate.
        val merged = ScheduleHistories.merge(listOf(a, b, c))!!
        assertEquals(day("2025-01-10"), merged.lastDate)
        // Jan 9 holds all three: the active ones' values are averaged, the inactive one's left out.
        assertEquals(listOf(TaskActivityHistory(0.0, 0.0, false), TaskActivityHistory(0.5, 0.75, true)), merged.histories)
        assertEquals(null, ScheduleHistories.merge(emptyList()))
        // Stored rows may hold null where a value is absent.
        val raw = ScheduleHistories.fromRawData(TimelineRawData(day("2025-01-10"), listOf(listOf(null, 1.0, 1.0), listOf(0.5, null, 0.0))))
        assertEquals(listOf(TaskActivityHistory(0.0, 1.0, true), TaskActivityHistory(0.5, 0.0, false)), raw.histories)
    }

    @Test
    fun routineOrderingPlacesUntimedByOrderAmongTimed() {
        fun instance(id: String, time: String?) = TaskScheduleInstanceWithActivity(
            schedule("day", id = id), day("2025-01-05"), time?.let { DateUtil.buildDateTime(day("2025-01-05"), DateUtil.timeFromString(it)) }, null, null,
        )
        // Timed instances get ids with the time appended, as in "a:07:00", while untimed ones keep
        // the bare id; "d" is untimed and not in the list, and it comes last.
        val all = listOf(instance("d", null), instance("c", "08:00:00"), instance("b", null), instance("a", "07:00:00"))
        // "c" is not in the list: it takes the order of the listed schedule at the closest time, "a".
        assertEquals(listOf("b", "a:07:00", "c:08:00", "d"), sortRoutineSchedules(all, listOf("a:07:00", "b")).map { it.id })
    }

    @Test
    fun todoOrderingMergesUntimedBySortOrderAndPutsDoneLast() {
        // The id fills both of the first two fields, and the done day is set only when done.
        fun todo(id: String, time: String?, sortOrder: Int, done: Boolean = false) = TodoData(
            id, id, day("2025-01-01"), if (done) day("2025-01-05") else null, day("2025-01-05"),
            time?.let { DateUtil.timeFromString(it) }, false, null, sortOrder, day("2025-01-01"),
        )
        val todos = listOf(todo("t1", "09:00:00", 0), todo("done1", null, 1, true), todo("u2", null, 1), todo("t2", "08:00:00", 0), todo("done2", "07:00:00", 3, true), todo("u1", null, 5))
        assertEquals(listOf("u1", "u2", "t2", "t1", "done2", "done1"), sortTodos(todos).map { it.clientId })
    }
}

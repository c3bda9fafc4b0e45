package cc.ralmelin.lutin.app

import java.time.DayOfWeek
import java.time.ZonedDateTime

/**
 * Task schedule instance class holding
 * a task schedule and a specific
 * date that is part of the task schedule
 */
data class TaskScheduleInstance (
    val startWeekday: DayOfWeek,
    val schedule: TaskSchedule,
    val date: ZonedDateTime,
    val time: ZonedDateTime? = null
) {
    /**
     * Static functions
     */
    companion object {
        /**
         * Build time line key string
         */
        fun buildTimelineKey(scheduleId: String, time: ZonedDateTime? = null): String {
            // Untimed instances key on the schedule id alone, so each schedule has one key per
            // time plus one bare key. The comma form differs from the colon form of
            // TaskScheduleInstanceWithActivity.id, so the two are not interchangeable.
            return if (time != null) "$scheduleId,${time.getTimeString()}" else scheduleId
        }
    }

    /**
     * Internal task schedule period object
     */
    private val period: TaskSchedulePeriod?
        get() = schedule.getPeriods(
            earliest = date,
            dateInLastPeriod = date,
            latest = time,
            maxCount = 1,
            startWeekday = startWeekday
        ).firstOrNull()

    /**
     * Build instance with associated activity
     */
    fun buildWithActivity(
        ds: DataService,
        allActivities: List<TaskScheduleActivity>,
        allNewActivities: List<NewTaskScheduleActivity>
    ): TaskScheduleInstanceWithActivity {
        // Get results
        val period = this.period
        // The getter runs getPeriods on every read, so read it once here. A null period leaves
        // periodActivity null.
        return TaskScheduleInstanceWithActivity(
            schedule = schedule,
            date = date,
            time = time,
            period = period,
            periodActivity = period?.getActivity(
                ds = ds,
                allActivities = allActivities,
                allNewActivities = allNewActivities
            )
        )
    }
}

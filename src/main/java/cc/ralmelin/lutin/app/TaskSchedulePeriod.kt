/*
 * Describes one scheduled period of a task. getActivity asks DataService for the period's
 * activities, passing whether the target amount and the day count are positive, and wraps the
 * result with those targets in a TaskSchedulePeriodActivity.
 */
package cc.ralmelin.lutin.app

import java.time.ZonedDateTime

data class TaskSchedulePeriod (
    val scheduleId: String,
    val startAt: ZonedDateTime,
    val endAt: ZonedDateTime,
    val at: ZonedDateTime?,
    val targetAmount: Int,
    val days: Int,
) {
    /**
     * Compared as date strings, so different times on the same day still count as a single day.
     */
    val multiDay: Boolean
        get() = startAt.getDateString() != lastDate.getDateString()

    /**
     * Without at, the last date is one day before endAt.
     */
    val lastDate: ZonedDateTime
        // Get last date, if at date present
        get() = at?.getStartOfDay() ?: endAt.minusDays(1)

    fun getActivity(ds: DataService, allActivities: List<TaskScheduleActivity>, allNewActivities: List<NewTaskScheduleActivity>): TaskSchedulePeriodActivity {
        val activities = ds.getRoutineScheduleActivities(
            scheduleId,
            targetAmount > 0,
            days > 0,
            startAt,
            endAt,
            at,
            allActivities,
            allNewActivities
        );
        return TaskSchedulePeriodActivity(targetAmount, days, activities)
    }
}

/*
 * Summarises a period's activities into a completion state, counting only active fragments and
 * splitting them by type into amount and done entries. A positive target amount is checked against
 * the summed amounts. Otherwise a positive days value is checked against distinct success dates,
 * and otherwise any done entry completes the period.
 */
package cc.ralmelin.lutin.app

import java.time.ZonedDateTime

data class TaskSchedulePeriodActivity (
    val targetAmount: Int,
    val days: Int,
    val activities: List<TaskScheduleActivity>
) {
    val amountActivities = activities.filter { it.fragment.active && it.fragment.type == "amount" }
    val doneActivities = activities.filter { it.fragment.active && it.fragment.type == "done" }
    val hasTargetAmount = targetAmount > 0
    val hasDays = !hasTargetAmount && days > 0
    val totalAmount = amountActivities.mapNotNull { it.fragment.amount }.sum()
    /**
     * Counts distinct dates, so several entries on one day count once; e.g. two positive amounts
     * on the same date give 1.
     */
    val periodSuccessDays = if (!hasTargetAmount && !hasDays) {
        doneActivities.map { it.date.getDateString() }.toSet().size
    } else {
        amountActivities.filter { (it.fragment.amount ?: 0) > 0 }.map { it.date.getDateString() }.toSet().size
    }
    val periodCompleted = if (hasTargetAmount) {
        totalAmount >= targetAmount
    } else if (hasDays) {
        periodSuccessDays >= days
    } else {
        doneActivities.isNotEmpty()
    }

    fun getAmountOn(date: ZonedDateTime): Int {
        return amountActivities
            .filter { it.datetime.getDateString() == date.getDateString() }
            .mapNotNull { it.fragment.amount }
            .sum()
    }

    fun hasActivityOn(date: ZonedDateTime): Boolean {
        // Schedules with a target or a day count look for a positive amount on that date; the
        // others look for any done entry.
        return if (hasTargetAmount || hasDays) {
            amountActivities.any { it.date.getDateString() == date.getDateString() && (it.fragment.amount ?: 0) > 0 }
        } else {
            doneActivities.any { it.date.getDateString() == date.getDateString() }
        }
    }

    // Day-based schedules check the given day, all others the whole period
    fun completedOn(date: ZonedDateTime): Boolean {
        return if (hasDays) {
            hasActivityOn(date)
        } else {
            periodCompleted
        }
    }

    fun completedAny(date: ZonedDateTime): Boolean {
        return periodCompleted || completedOn(date)
    }
}

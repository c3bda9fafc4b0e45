package cc.ralmelin.lutin.app

import java.time.ZonedDateTime

/**
 * The primary constructor does not check these fields against the fragment.
 */
data class TaskScheduleActivity(
    val fragment: TaskScheduleActivityFragment,
    val date: ZonedDateTime,
    val datetime: ZonedDateTime,
    val uniqueKey: String,
) {
    /**
     * Derives all three fields from the fragment, keeping them consistent with it.
     */
    constructor(fragment: TaskScheduleActivityFragment) : this(
        fragment = fragment,
        date = fragment.date,
        datetime = DateUtil.buildDateTime(fragment.date, fragment.time),
        // Key is "scheduleId|date|time", with an empty time part when no time is set
        uniqueKey = listOf(
            fragment.scheduleId,
            fragment.date.getDateString(),
            fragment.time?.getTimeString() ?: "",
        ).joinToString(separator = "|"),
    )
}

/*
 * Pairs a timeline's last date with nested lists of nullable values.
 */
package cc.ralmelin.lutin.app

import java.time.ZonedDateTime

data class TimelineRawData(
    val lastDate: ZonedDateTime,
    val histories: List<List<Double?>>,
)

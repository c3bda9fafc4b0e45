/*
 * Holds an alarm's id, firing date and string payload together.
 */
package cc.ralmelin.lutin.app

import java.util.Date

data class PayloadAlarmSettings(
    val id: Int,
    val dateTime: Date,
    val payload: String
)

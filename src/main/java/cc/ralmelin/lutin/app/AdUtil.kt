/*
 * Turns a rating of at least 4.0 into short text: one decimal in the default locale's number
 * format after a fixed prefix character; lower ratings and null give null.
 */
package cc.ralmelin.lutin.app

import java.text.NumberFormat

fun shortTextOfStars(starRating: Double?): String? {
    return if (starRating != null && !(starRating < 4.0)) {
        NumberFormat.getNumberInstance().also {
            it.minimumFractionDigits = 1
            it.maximumFractionDigits = 1
            it.minimumIntegerDigits = 1
        }.format(starRating).let { "\u2605$it" }
    } else null
}

@file:JvmName("DateUtilKt")

package cc.ralmelin.lutin.app

import java.time.DayOfWeek
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Date

fun ZonedDateTime.getAsUTC(): ZonedDateTime {
    return DateUtil.datetimeFromString(this.getDatetimeString())
}

fun ZonedDateTime.getDateString(): String {
    return this.format(DateUtil.dateFormatter)
}

fun ZonedDateTime.getDatetimeString(): String {
    return this.format(DateUtil.datetimeFormatter)
}

fun ZonedDateTime.getTimeString(): String {
    return this.format(DateUtil.timeFormatter)
}

fun ZonedDateTime.getStartOfDay(): ZonedDateTime {
    return this.truncatedTo(ChronoUnit.DAYS)
}

fun ZonedDateTime.getStartOfWeek(startOfWeek: DayOfWeek): ZonedDateTime {
    val startingDate = this.minusDays(
        ((this.dayOfWeek.value - startOfWeek.value + 7) % 7)
            .toLong()
    )
    return startingDate
}

fun ZonedDateTime.getEndOfMonth(): ZonedDateTime {
    return this.withDayOfMonth(this.toLocalDate().lengthOfMonth()).getStartOfDay()
}

fun ZonedDateTime.getStartOfMonth(): ZonedDateTime {
    return this.withDayOfMonth(1).getStartOfDay()
}

fun ZonedDateTime.getStartOfYear(): ZonedDateTime {
    return this.withMonth(1).withDayOfMonth(1).getStartOfDay()
}

fun ZonedDateTime.getWeekOfMonth(startDayOfWeek: DayOfWeek): Int {
    val sofw = getStartOfWeek(startDayOfWeek)

    if (sofw.month != this.month) {
        return 1
    }
    return (sofw.dayOfMonth + 5) / 7 + 1
}

fun ZonedDateTime.getWeekDay(): String {
    val dayOfWeek = listOf(
        "",
        "mon",
        "tue",
        "wed",
        "thu",
        "fri",
        "sat",
        "sun",
    )
    return dayOfWeek[this.dayOfWeek.value]
}

fun ZonedDateTime.formatTime(use24Hour: String?): String {
    return if (use24Hour == "ampm") {
        this.format(DateTimeFormatter.ofPattern("h:mm")) + " " + if (this.hour < 12) "AM" else "PM"
    } else {
        this.format(DateTimeFormatter.ofPattern("HH:mm"))
    }
}

fun Date.getZoned(): ZonedDateTime {
    return this.toInstant().atZone(ZoneOffset.UTC)
}

/*
 * Builds, parses and formats ZonedDateTime values, nearly all of them in UTC. Date-only and
 * time-only strings are split by hand, while full "yyyy-MM-dd HH:mm:ss" strings go through the
 * shared formatter. Extension functions turn values back into those strings or move them to day,
 * week, month or year boundaries. Several helpers round-trip through these formats, so changing a
 * pattern changes their results too.
 */
package cc.ralmelin.lutin.app

import java.time.Duration
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.DayOfWeek
import java.time.temporal.ChronoUnit
import java.util.Date

object DateUtil {
    val datetimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    val timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")
    /**
     * Today at midnight UTC, taken from the calendar date in the system zone, so near midnight the
     * day can differ from the current UTC day.
     */
    val currentDate: ZonedDateTime
        get() {
            val datetime = ZonedDateTime.now()
            return dateFromString(datetime.getDateString())
        }
    /**
     * Copies the date's calendar fields and the time's clock fields into a UTC value. A null time
     * gives midnight, and the input zones are dropped rather than converted.
     */
    fun buildDateTime(date: ZonedDateTime, time: ZonedDateTime?): ZonedDateTime {
        return ZonedDateTime.of(
            date.year,
            date.monthValue,
            date.dayOfMonth,
            time?.hour ?: 0,
            time?.minute ?: 0,
            time?.second ?: 0,
            0,
            ZoneOffset.UTC
        )
    }

    /**
     * Expects "year-month-day" with numeric parts; fewer than three parts or a non-number throws.
     */
    fun dateFromString(date: String): ZonedDateTime {
        val splitted = date.split('-')
        return ZonedDateTime.of(
            splitted[0].toInt(),
            splitted[1].toInt(),
            splitted[2].toInt(), 0, 0, 0, 0,
            ZoneOffset.UTC
        )
    }

    /**
     * Time-only values are pinned to year 0, January 1, so only the hour, minute and second mean
     * anything.
     */
    fun timeFromString(date: String): ZonedDateTime {
        val splitted = date.split(':')
        return ZonedDateTime.of(
            0, 1, 1,
            splitted[0].toInt(),
            splitted[1].toInt(),
            splitted[2].toInt(), 0,

            ZoneOffset.UTC
        )
    }

    fun datetimeFromString(date: String): ZonedDateTime {
        return ZonedDateTime.parse(date, datetimeFormatter.withZone(ZoneOffset.UTC))
    }

    /**
     * Linear scan that keeps the date nearest to item by absolute distance. On a tie the earlier
     * list entry wins, and an empty list returns null.
     */
    fun getClosestDate(dates: List<ZonedDateTime>, item: ZonedDateTime): ZonedDateTime? {
        val itr = dates.iterator()
        if (!itr.hasNext()) {
            return null
        }
        var retval = itr.next()
        if (!itr.hasNext()) {
            return retval
        }
        var timeDiff = Duration.between(retval, item).abs()
        do {
            val dt = itr.next()
            val currentTD = Duration.between(dt, item).abs()
            if (timeDiff > currentTD) {
                timeDiff = currentTD
                retval = dt
            }
        } while (itr.hasNext())
        return retval
    }
}

/**
 * Reinterprets the wall-clock fields as UTC and drops fractional seconds. For example, 10:00 at
 * +09:00 becomes 10:00Z, not 01:00Z.
 */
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

/**
 * Steps back 0 to 6 days to the latest startOfWeek on or before this date and keeps the time.
 * Wednesday (3) with a Monday (1) start gives (3-1+7)%7 = 2 days back; the +7 keeps the remainder
 * non-negative.
 */
fun ZonedDateTime.getStartOfWeek(startOfWeek: DayOfWeek): ZonedDateTime {
    val startingDate = this.minusDays(
        ((this.dayOfWeek.value - startOfWeek.value + 7) % 7)
            .toLong()
    )
    return startingDate
}

/**
 * Returns midnight on the last day of the month, not the end of that day.
 */
fun ZonedDateTime.getEndOfMonth(): ZonedDateTime {
    return this.withDayOfMonth(this.toLocalDate().lengthOfMonth()).getStartOfDay()
}

fun ZonedDateTime.getStartOfMonth(): ZonedDateTime {
    return this.withDayOfMonth(1).getStartOfDay()
}

fun ZonedDateTime.getStartOfYear(): ZonedDateTime {
    return this.withMonth(1).withDayOfMonth(1).getStartOfDay()
}

/**
 * A week that starts in the previous month counts as week 1. Otherwise, a week starting on day 2
 * gives (2+5)/7+1 = 2, and one starting on day 8 gives (8+5)/7+1 = 2.
 */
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
    // Index 0 is blank because dayOfWeek.value runs from 1 (Monday) to 7 (Sunday).
    return dayOfWeek[this.dayOfWeek.value]
}

fun ZonedDateTime.formatTime(use24Hour: String?): String {
    // Only the exact string "ampm" selects 12-hour output, so 00:05 gives "12:05 AM"; null or any
    // other value gives "HH:mm".
    return if (use24Hour == "ampm") {
        this.format(DateTimeFormatter.ofPattern("h:mm")) + " " + if (this.hour < 12) "AM" else "PM"
    } else {
        this.format(DateTimeFormatter.ofPattern("HH:mm"))
    }
}

fun Date.getZoned(): ZonedDateTime {
    return this.toInstant().atZone(ZoneOffset.UTC)
}

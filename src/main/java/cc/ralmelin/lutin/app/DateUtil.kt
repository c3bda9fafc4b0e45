package cc.ralmelin.lutin.app

import java.time.Duration
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

object DateUtil {
    val datetimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    val timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")
    val currentDate: ZonedDateTime
        get() {
            val datetime = ZonedDateTime.now()
            return dateFromString(datetime.getDateString())
        }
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

    fun dateFromString(date: String): ZonedDateTime {
        val splitted = date.split('-')
        return ZonedDateTime.of(
            splitted[0].toInt(),
            splitted[1].toInt(),
            splitted[2].toInt(), 0, 0, 0, 0,
            ZoneOffset.UTC
        )
    }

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

/*
 * Expands a repeating task rule into concrete time periods and tests whether a single date falls
 * on the rule. getPeriods aligns the requested end to the rule's interval grid, counted from
 * actualStartAt, and hands off to a builder for the rule's unit. The year builder calls the month
 * builder, the month builder calls the week builder, and every builder ends in buildPeriods, which
 * walks backwards one block at a time and appends to a shared result list. Each builder returns
 * true once maxCount periods are collected, so its callers stop at once. isActiveAt applies the
 * same rule to a single date through computeMonth and computeWeek.
 */
package cc.ralmelin.lutin.app

import java.time.DayOfWeek
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit.DAYS
import java.time.temporal.ChronoUnit.MONTHS
import java.time.temporal.ChronoUnit.WEEKS
import java.time.temporal.ChronoUnit.YEARS
import java.util.Locale

data class TaskSchedule(
  val fragment: TaskScheduleFragment,
  val task: TaskFragment,
  val actualStartAt: ZonedDateTime,
  val actualEndAt: ZonedDateTime?,
) {
  /**
   * Number of trailing units in each interval block that are skipped, e.g. interval 7 with
   * activeCount 2 gives 5; an activeCount of 0 gives 0, so the whole block counts as active.
   */
  private val breakCount: Int
    get() = if (fragment.activeCount == 0) 0 else fragment.interval - fragment.activeCount

  /**
   * Highest zero-based offset inside a block that still counts as active, e.g. activeCount 2 gives
   * 1, so isActiveAt accepts offsets 0 and 1.
   */
  private val intervalRemainder: Int
    get() = if (fragment.activeCount > 0) fragment.activeCount - 1 else 0

  val hasDays: Boolean
    get() = (fragment.days ?: 0) > 0

  val times: Set<ZonedDateTime>
    get() = fragment.times.toSet()

  val titleWithTargetAmount: String
    get() {
      val title = mutableListOf(task.title)
      fragment.targetAmount?.toInt()?.let { n ->
        if (Locale.getDefault().language ?: "en" == "ko") {
          title.add("$n${fragment.targetAmountUnit ?: "회"}")
        } else {
          title.add("$n ${fragment.targetAmountUnit ?: "times"}")
        }
      }
      return title.joinToString(" ")
    }

  /**
   * Day rules have no day or week selectors, so each block is stepped back by intervalUnit days
   * and split only by breakCount.
   */
  private fun buildDayPeriods(
    startAt: ZonedDateTime,
    earliestEndAt: ZonedDateTime?,
    earliest: ZonedDateTime,
    latest: ZonedDateTime?,
    maxCount: Int?,
    intervalUnit: Int,
    breakCount: Int,
    result: MutableList<TaskSchedulePeriod>,
  ) = buildPeriods(
    startAt, earliestEndAt, earliest, latest, maxCount,
    { date -> date.minusDays(intervalUnit.toLong()) }, breakCount, result,
  )

  private fun buildMonthPeriods(
    startAt: ZonedDateTime,
    earliestEndAt: ZonedDateTime,
    earliest: ZonedDateTime,
    latest: ZonedDateTime?,
    maxCount: Int?,
    intervalUnit: Int,
    breakCount: Int,
    result: MutableList<TaskSchedulePeriod>,
    weekStartDay: DayOfWeek,
  ): Boolean {
    // Each month block is expanded day by day and only listed days are kept; a 0 in monthDays
    // stands for the last day of whichever month is checked, so 30 April and 31 May both match.
    if (fragment.monthDays.isNotEmpty()) {
      val includeLastDay = fragment.monthDays.contains(0)
      var startAt = startAt
      while (startAt.isAfter(earliest)) {
        startAt = startAt.minusMonths(intervalUnit.toLong())
        // Only the first month of a multi-month block is scanned, and never past the day after
        // earliestEndAt, so no day beyond the requested end is produced.
        val earliestEndAt = minOf(startAt.plusMonths(1), earliestEndAt.plusDays(1))
        if (buildPeriods(
            earliestEndAt, null, maxOf(startAt, earliest), latest, maxCount,
            { it.minusDays(1) }, 0, result,
            { from, _ ->
              val day = from.dayOfMonth
              val lastDay = from.toLocalDate().lengthOfMonth()
              return@buildPeriods (includeLastDay && lastDay == day) || (fragment.monthDays.contains(day))
            }
          )
        ) return true
      }
      return false
    } else if (fragment.monthWeeks.isNotEmpty()) {
      var startAt = startAt
      while (startAt.isAfter(earliest)) {
        startAt = startAt.minusMonths(intervalUnit.toLong())
        // The scan starts at the week start after earliestEndAt, capped at one month past the
        // block start, and then moves back one week at a time.
        val earliestEndDate = minOf(
          startAt.plusMonths(1), earliestEndAt.plusWeeks(1).getStartOfWeek(weekStartDay),
        )
        var startDate = earliestEndDate
        while (startDate.isAfter(earliest) && startDate.isAfter(startAt)) {
          // The week start is clamped to the block's month start, so a week that began in the
          // previous month is counted from the first of this month.
          val earliestTime = maxOf(startDate.minusDays(1).getStartOfWeek(weekStartDay), startAt)
          val weekOfMonth = earliestTime.getWeekOfMonth(weekStartDay)
          // A 0 in monthWeeks matches the week number of the month's last day.
          if (fragment.monthWeeks.contains(weekOfMonth) || (fragment.monthWeeks.contains(0)
              && weekOfMonth == earliestTime.getEndOfMonth().getWeekOfMonth(weekStartDay))
          ) {
            // Matching weeks go to the week builder with offsetDate set, so their periods do not
            // start before the month's first day.
            if (buildWeekPeriods(
                startDate, earliestEndAt, maxOf(earliestTime, earliest), latest, maxCount,
                1, 0, result, weekStartDay, true
              )
            ) {
              return true
            }
          }
          startDate = earliestTime
        }
      }
      return false
    } else {
      // With no day or week selectors, every month block is one period, stepping back intervalUnit
      // months.
      return buildPeriods(
        startAt, earliest, earliest, null, maxCount,
        { it.minusMonths(intervalUnit.toLong()) }, breakCount, result,
      )
    }
  }

  // Walks backwards from startAt, collecting periods until earliest is passed or maxCount is reached.
  private fun buildPeriods(
    startAt: ZonedDateTime,
    earliestEndAt: ZonedDateTime?,
    earliest: ZonedDateTime,
    latest: ZonedDateTime?,
    maxCount: Int?,
    earliestStartAt: (startAt: ZonedDateTime) -> ZonedDateTime,
    breakCount: Int,
    result: MutableList<TaskSchedulePeriod>,
    condition: ((startAt: ZonedDateTime, endAt: ZonedDateTime) -> Boolean)? = null,
  ): Boolean {
    // The cursor is always the exclusive end of the current block.
    var startAt = startAt
    // The walk stops once the cursor is no longer after both earliest and actualStartAt.
    while (startAt.isAfter(earliest) && startAt.isAfter(actualStartAt)) {
      // This is the block start, which never falls before the schedule's own start.
      val earliestStartAt = maxOf(earliestStartAt(startAt), actualStartAt)
      // A block is cut at actualEndAt when the schedule has one.
      val endAt = listOfNotNull(startAt, actualEndAt).min()
      if (!endAt.isAfter(earliest)) {
        return false
      } else if (condition?.invoke(earliestStartAt, endAt) != false) {
        if (breakCount > 0) {
          // Only the first activeCount units of a block are kept: this cursor starts breakCount
          // units before the block end and walks back one unit at a time. For example, a 7-day
          // block ending on day 7 with breakCount 5 yields [1,2] and then [0,1].
          var inactiveStartAt = minusIntervalUnits(startAt, breakCount)
          while (inactiveStartAt.isAfter(earliestStartAt) && inactiveStartAt.isAfter(earliest)) {
            val earliestStartAt = maxOf(minusIntervalUnits(inactiveStartAt, 1), earliestStartAt)
            val periodEndAt = minOf(inactiveStartAt, endAt)
            // Sub-periods that start after earliestEndAt are dropped.
            if (earliestEndAt == null || earliestStartAt <= earliestEndAt) {
              if (null == latest) {
                result.add(getPeriod(earliestStartAt, periodEndAt))
                if (maxCount != null && result.size >= maxCount) {
                  return true
                }
              } else for (time in fragment.times.toList()) {
                val startAt = DateUtil.buildDateTime(earliestStartAt, time)
                if (startAt <= latest) {
                  result.add(getPeriod(startAt, startAt, startAt))
                  if (maxCount != null && result.size >= maxCount) {
                    return true
                  }
                }
              }
            }
            // The next sub-period ends where this one began.
            inactiveStartAt = earliestStartAt
          }
        } else if (null == latest) {
          result.add(getPeriod(earliestStartAt.also { startAt = it }, endAt))
          if (maxCount != null && result.size >= maxCount) {
            return true
          }
        } else for (time in fragment.times.toList()) {
          val startAt = DateUtil.buildDateTime(earliestStartAt, time)
          if (!startAt.isAfter(latest)) {
            result.add(getPeriod(startAt, startAt, startAt))
            if (maxCount != null && result.size >= maxCount) {
              return true
            }
          }
        }
      }
      // The next block ends where this one began.
      startAt = earliestStartAt
    }
    // false tells callers that maxCount was not reached, so they keep scanning older blocks.
    return false
  }

  private fun buildWeekPeriods(
    startAt: ZonedDateTime,
    earliestEndAt: ZonedDateTime,
    earliest: ZonedDateTime,
    latest: ZonedDateTime?,
    maxCount: Int?,
    intervalUnit: Int,
    breakCount: Int,
    result: MutableList<TaskSchedulePeriod>,
    weekStartDay: DayOfWeek,
    offsetDate: Boolean = false,
  ): Boolean {
    if (fragment.weekDays.isNotEmpty()) {
      val dayCondition = fragment.weekDays.toSet()
      var startAt = startAt
      while (startAt.isAfter(earliest)) {
        // Steps back intervalUnit weeks to a week start. Adding 6 days first rounds a mid-week
        // cursor up: with intervalUnit 1, a cursor at W+3 lands on W, while a cursor at W lands on
        // W-7.
        startAt = startAt.plusDays(6).minusWeeks(intervalUnit.toLong()).getStartOfWeek(
          weekStartDay,
        )
        // Only the block's first week is scanned, capped at the day after earliestEndAt.
        val earliestEndAt = minOf(startAt.plusWeeks(1), earliestEndAt.plusDays(1))
        if (buildPeriods(
            earliestEndAt, null, maxOf(startAt, earliest),
            latest, maxCount, { it.minusDays(1) }, 0,
            result, { from, _ -> dayCondition.contains(from.getWeekDay()) },
          )
        ) {
          return true
        }
      }
      return false
    } else {
      return buildPeriods(startAt, earliest, earliest, null, maxCount,
        { endAt ->
          val startOfWeek = endAt.plusDays(6).minusWeeks(intervalUnit.toLong()).getStartOfWeek(weekStartDay)
          // With offsetDate set, a week is clipped so it starts no earlier than the first of the
          // month that holds its last day.
          if (offsetDate) maxOf(startOfWeek, endAt.minusDays(1).getStartOfMonth()) else startOfWeek
        }, breakCount, result)
    }
  }

  private fun buildYearPeriods(
    startAt: ZonedDateTime,
    earliestEndAt: ZonedDateTime,
    earliest: ZonedDateTime,
    latest: ZonedDateTime?,
    maxCount: Int?,
    intervalUnit: Int,
    breakCount: Int,
    result: MutableList<TaskSchedulePeriod>,
    weekStartDay: DayOfWeek,
  ): Boolean {
    if (fragment.yearMonths.isNotEmpty()) {
      var startAt = startAt
      while (startAt.isAfter(earliest)) {
        startAt = startAt.minusYears(intervalUnit.toLong())
        // The scan starts at the month after earliestEndAt, capped at one year past the block
        // start, and moves back one month at a time.
        var startDate =
          minOf(startAt.plusYears(1), earliestEndAt.plusMonths(1).getStartOfMonth())
        while (startDate.isAfter(earliest) && startDate.isAfter(startAt)) {
          val earliestTime = startDate.minusMonths(1).getStartOfMonth()
          // Listed months are expanded by the month builder with interval 1 and no break.
          if (fragment.yearMonths.contains(earliestTime.monthValue) && buildMonthPeriods(
              startDate, earliestEndAt, maxOf(earliestTime, earliest),
              latest, maxCount, 1, 0, result, weekStartDay,
            )
          ) {
            return true
          }
          startDate = earliestTime
        }
      }
      return false
    } else {
      return buildPeriods(startAt, earliest, earliest, null, maxCount,
        {
          it.minusYears(intervalUnit.toLong())
        }, breakCount, result)
    }
  }

  /**
   * Unit names other than the four handled here throw.
   */
  private fun minusIntervalUnits(time: ZonedDateTime, count: Int): ZonedDateTime {
    return when (fragment.intervalUnit) {
      "day" -> time.minusDays(count.toLong())
      "week" -> time.minusWeeks(count.toLong())
      "year" -> time.minusYears(count.toLong())
      "month" -> time.minusMonths(count.toLong())
      else -> throw Exception("Unreachable case")
    }
  }

  fun getPeriod(
    startAt: ZonedDateTime,
    endAt: ZonedDateTime,
    at: ZonedDateTime? = null,
  ): TaskSchedulePeriod {
    return TaskSchedulePeriod(
      fragment.id, startAt, endAt, at,
      fragment.targetAmount?.toInt() ?: 0, fragment.days ?: 0,
    )
  }

  fun getPeriods(
    dateInLastPeriod: ZonedDateTime,
    earliest: ZonedDateTime?,
    latest: ZonedDateTime?,
    maxCount: Int?,
    startWeekday: DayOfWeek,
  ): List<TaskSchedulePeriod> {
    // A zero interval would make the modulo below divide by zero.
    require(fragment.interval > 0)
    val periods = ArrayList<TaskSchedulePeriod>()
    // The lower bound is the later of actualStartAt and earliest.
    val lowerBound = listOfNotNull(actualStartAt, earliest).max()
    // The upper end is the earlier of dateInLastPeriod and the day before actualEndAt.
    val endAt = listOfNotNull(dateInLastPeriod, actualEndAt?.minusDays(1)).min()

    // An unknown unit leaves periods empty.
    when (fragment.intervalUnit) {
      "day" -> {
        val startAt = endAt.getStartOfDay()
        val difference = (DAYS.between(actualStartAt.getStartOfDay(), startAt)) % fragment.interval
        // intervalStart is the exclusive end of the block that holds endAt. For example, with
        // interval 3 from day 0 and endAt on day 7, difference is 1 and intervalStart is day 9,
        // closing block 6 to 9; with endAt on day 6, difference is 0 and intervalStart is again
        // day 9.
        val intervalStart = startAt.plusDays(fragment.interval - difference)
        buildDayPeriods(
          intervalStart, endAt, lowerBound, latest, maxCount, fragment.interval, breakCount, periods
        )
      }

      "week" -> {
        // Same alignment as for days, using week starts from startWeekday.
        val startAt = endAt.getStartOfWeek(startWeekday)
        val difference =
          (WEEKS.between(actualStartAt.getStartOfWeek(startWeekday), startAt)) % fragment.interval
        val intervalStart = startAt.plusWeeks(fragment.interval - difference)
        buildWeekPeriods(
          intervalStart, endAt, lowerBound, latest, maxCount,
          fragment.interval, breakCount, periods, startWeekday,
        )
      }

      "year" -> {
        val startAt = endAt.getStartOfYear()
        val difference =
          (YEARS.between(actualStartAt.getStartOfYear(), startAt)) % fragment.interval
        val intervalStart = startAt.plusYears(fragment.interval - difference)
        buildYearPeriods(
          intervalStart, endAt, lowerBound, latest, maxCount,
          fragment.interval, breakCount, periods, startWeekday,
        )
      }

      "month" -> {
        val startAt = endAt.getStartOfMonth()
        val difference =
          (MONTHS.between(actualStartAt.getStartOfMonth(), startAt)) % fragment.interval
        val intervalStart = startAt.plusMonths(fragment.interval - difference)
        buildMonthPeriods(
          intervalStart, endAt, lowerBound, latest, maxCount,
          fragment.interval, breakCount, periods, startWeekday,
        )
      }
    }
    // Periods come out newest block first, because the builders walk backwards.
    return periods
  }

  fun isActiveAt(date: ZonedDateTime, startWeekday: DayOfWeek): Boolean {
    // Dates are compared by day, and the end day itself is excluded.
    if (date.getStartOfDay().isBefore(actualStartAt.getStartOfDay())) {
      return false
    } else if (actualEndAt != null && !date.getStartOfDay().isBefore(actualEndAt.getStartOfDay())) {
      return false
    }
    // When there is a break or a sub-selector, the date's unit offset inside the interval must
    // fall in the active part; the sub-selectors then decide the rest.
    return when (fragment.intervalUnit) {
      "day" -> breakCount <= 0
          || DAYS.between(actualStartAt.getStartOfDay(), date) % fragment.interval <= intervalRemainder

      "week" -> (breakCount <= 0 && fragment.weekDays.isEmpty()
          || WEEKS.between(
        actualStartAt.getStartOfWeek(startWeekday), date
      ) % fragment.interval <= intervalRemainder)
          && computeWeek(date)

      "year" -> (breakCount <= 0 && fragment.yearMonths.isEmpty()
          || YEARS.between(
        actualStartAt.getStartOfYear(), date
      ) % fragment.interval <= intervalRemainder)
          && when {
        // A month missing from yearMonths fails at once; otherwise the day and week rules are
        // checked.
        fragment.yearMonths.isNotEmpty() -> {
          if (!fragment.yearMonths.contains(date.monthValue)) return false
          computeMonth(date, startWeekday)
        }

        else -> true
      }

      "month" -> (breakCount <= 0 && fragment.monthDays.isEmpty() && fragment.monthWeeks.isEmpty()
          || MONTHS.between(
        actualStartAt.getStartOfMonth(), date
      ) % fragment.interval <= intervalRemainder
          ) && computeMonth(date, startWeekday)

      else -> false
    }
  }

  private fun computeMonth(startAt: ZonedDateTime, weekStartDay: DayOfWeek): Boolean {
    return when {
      fragment.monthDays.isNotEmpty() -> {
        // A 0 matches the last day of the month.
        if (fragment.monthDays.contains(0) && startAt.dayOfMonth == startAt.toLocalDate()
            .lengthOfMonth()
        ) return true
        if (!fragment.monthDays.contains(startAt.dayOfMonth)) return false
        true
      }

      fragment.monthWeeks.isNotEmpty() -> {
        val weekOfMonth = startAt.getWeekOfMonth(weekStartDay)
        // The check fails unless the week number is listed, or 0 is listed and this is the month's
        // last week; a passing week must still match weekDays.
        if (!fragment.monthWeeks.contains(weekOfMonth)
          && (!fragment.monthWeeks.contains(0)
              || weekOfMonth != startAt.getEndOfMonth().getWeekOfMonth(weekStartDay))
        ) {
          return false
        }
        computeWeek(startAt)
      }

      else -> true
    }
  }

  private fun computeWeek(startAt: ZonedDateTime): Boolean {
    return when {
      fragment.weekDays.isNotEmpty() -> {
        // Empty weekDays accepts every day.
        fragment.weekDays.contains(startAt.getWeekDay())
      }

      else -> true
    }
  }
}

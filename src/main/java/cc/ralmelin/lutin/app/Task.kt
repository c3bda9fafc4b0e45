/*
 * Builds a task's schedules from its fragment, clipping each schedule's window to the fragment's
 * dates, then derives per-day schedule instances and activity history from them. Instances come
 * from the schedules that are active on the day, one per sorted time or one untimed, and each is
 * paired with activity records. History is read from the data service under timeline keys, merged
 * by date, then shifted to the requested date.
 */
package cc.ralmelin.lutin.app

import java.time.DayOfWeek
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

data class Task(
  val fragment: TaskFragment,
  val schedules: List<TaskSchedule>
) {
  /**
   * Each schedule starts at the later of the fragment and schedule starts, and ends at the
   * earliest of the fragment end plus one day (so the end day counts), the schedule end and its
   * pause; with none set the end is null.
   */
  constructor(fragment: TaskFragment) : this(
    fragment,
    fragment.schedules.map {
      val taskEndAtWithDayIncluded =
        fragment.endAt?.plusDays(1)
      TaskSchedule(
        it,
        fragment,
        listOfNotNull(fragment.startAt, it.startAt).max(),
        listOfNotNull(taskEndAtWithDayIncluded, it.endAt, it.pausedAt).minOrNull()
      )
    }
  )

  private fun getScheduleInstance(
    date: ZonedDateTime, startWeekday: DayOfWeek,
    onlyActiveSchedules: Boolean = true
  ): List<TaskScheduleInstance> {
    return this.schedules
      .filter {
        // With onlyActiveSchedules false every schedule yields instances whatever the date.
        !onlyActiveSchedules || it.isActiveAt(date, startWeekday)
      }
      .flatMap {
        // A schedule with times yields one instance per time in sorted order; without times it
        // yields one instance with a null datetime.
        if (it.fragment.times.isNotEmpty()) {
          it.fragment
            .times
            .sorted()
            .map { givenTime ->
              val datetime = DateUtil.buildDateTime(date, givenTime)
              TaskScheduleInstance(
                startWeekday,
                it,
                date, datetime
              )
            }
        } else {
          listOf(
            TaskScheduleInstance(
              startWeekday,
              it,
              date, null
            )
          )
        }
      }
  }

  /**
   * Keys mirror the instances, one per time or one per untimed fragment, and the set drops
   * duplicates.
   */
  private fun getTimelineKeys(): Set<String> {
    return this.schedules
      .flatMap { sched ->
        if (sched.times.isNotEmpty()) {
          sched.times.map { time ->
            TaskScheduleInstance.buildTimelineKey(sched.fragment.id, time)
          }
        } else {
          listOf(
            TaskScheduleInstance.buildTimelineKey(sched.fragment.id)
          )
        }
      }
      .toSet()
  }

  fun getHistories(
    ds: DataService,
    date: ZonedDateTime,
    weekLength: Int,
    startWeekday: DayOfWeek
  ): ScheduleHistories {
    val allTimelineKeys = getTimelineKeys()
    // Keys with no stored timeline are dropped.
    val timelines = allTimelineKeys.mapNotNull {
      ds.getTimeline(it)
    }

    // With no stored timeline, an empty history dated at the request gives dateDiff 0 and an empty
    // result.
    val timeline = ScheduleHistories.merge(
      timelines
    ) ?: ScheduleHistories.empty(date)

    // Positive when the request falls after the stored last date.
    val dateDiff = run {
      val lastDate = timeline.lastDate
      ChronoUnit.DAYS.between(lastDate, date).toInt()
    }

    // A request before lastDate skips that many newest entries (at most all of them), then takes at
    // most weekLength.
    val lowerBound = minOf(maxOf(0, -dateDiff), timeline.histories.size)
    val upperBound = minOf(timeline.histories.size, weekLength + lowerBound)

    val history =
      timeline.histories.subList(lowerBound, upperBound)

    // Days between the stored last date and the requested date, newest first
    val add = (maxOf(dateDiff, 0) downTo 1)
      .map {
        val day = timeline.lastDate.plusDays(it.toLong())
        val visible = schedules.any { s ->
          s.isActiveAt(day, startWeekday)
        }
        TaskActivityHistory(0.0, 0.0, visible)
      }

    // Index 0 is the newest day, the same order ScheduleHistories.merge produces.
    return ScheduleHistories(
      add + history,
      date
    )
  }

  fun getScheduleInstanceWithActivity(
    ds: DataService, date: ZonedDateTime,
    startWeekday: DayOfWeek,
    allActivities: List<TaskScheduleActivity>,
    allNewActivities: List<NewTaskScheduleActivity>,
    onlyActiveSchedules: Boolean = true
  ): List<TaskScheduleInstanceWithActivity> {
    return this.getScheduleInstance(date, startWeekday, onlyActiveSchedules)
      .map {
        it.buildWithActivity(
          ds, allActivities, allNewActivities
        )
      }
  }
}

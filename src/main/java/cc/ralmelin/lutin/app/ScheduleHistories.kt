package cc.ralmelin.lutin.app

import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

data class ScheduleHistories(
  val histories: List<TaskActivityHistory>,
  val lastDate: ZonedDateTime
) {
  companion object {
    fun empty(
      lastDate: ZonedDateTime
    ) = ScheduleHistories(emptyList(), lastDate)

    /**
     * Each raw row is read as value, period value and active flag, and only exactly 1.0 counts as
     * active.
     */
    fun fromRawData(data: TimelineRawData): ScheduleHistories {
      return ScheduleHistories(
        data.histories.map {
          TaskActivityHistory(
            value = it[0] ?: 0.0,
            periodValue = it[1] ?: 0.0,
            active = it[2] == 1.0,
          )
        },
        data.lastDate
      )
    }

    fun merge(histories: List<ScheduleHistories>): ScheduleHistories? {
      val h = histories.toList()

      if (h.isEmpty()) return null
      if (h.size == 1) return h.first()
      // Find the latest date
      val lastDate = h.maxOf { it.lastDate }
      // Find the greatest size once every history is aligned to the latest date
      val maxSize = h
        .maxOf {
          // A history ending two days before the latest date, with 3 entries, needs 2 + 3 = 5
          // slots.
          val dateDiff = ChronoUnit.DAYS.between(it.lastDate, lastDate).toInt()
          dateDiff + it.histories.size
        }
      // Broadcast all histories to an array with the same last date and the greatest size
      val aligned = MutableList(maxSize) { mutableListOf<TaskActivityHistory>() }
      h.forEach {
        // Index 0 is a history's last day, so a history that ends earlier shifts to higher indexes
        // by its day gap.
        val dateDiff = ChronoUnit.DAYS.between(it.lastDate, lastDate).toInt()
        it.histories.forEachIndexed { i, history ->
          aligned[i + dateDiff].add(history)
        }
      }

      return ScheduleHistories(aligned.map { TaskActivityHistory.merge(it) }, lastDate)
    }
  }
}

package cc.ralmelin.lutin.app

import kotlin.math.max

data class TaskActivityHistory(
  var value: Double = 0.0,
  var periodValue: Double = 0.0,
  var active: Boolean = false
) {
  companion object {
    fun merge(histories: List<TaskActivityHistory>): TaskActivityHistory {
      if(histories.isEmpty()) {
        return TaskActivityHistory()
      }

      val activeCount = histories.count { it.active }
      // The sums cover the active entries and divide by their count (at least 1), so values 2 and
      // 4 with only the 4 active give 4.
      val sum = histories.fold(0.0) { acc, it ->
        acc + if (it.active) it.value else 0.0
      }/max(activeCount.toDouble(), 1.0)
      val periodSum = histories.fold(0.0) { acc, it ->
        acc + if (it.active) it.periodValue else 0.0
      }/max(activeCount.toDouble(), 1.0)
      return TaskActivityHistory(
        sum, periodSum,
        active = activeCount > 0
      )
    }
  }
}

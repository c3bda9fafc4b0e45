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
      // The sums cover every entry but divide by the active count (at least 1), so values 2 and 4
      // with one active give 6.
      val sum = histories.fold(0.0) { acc, it ->
        acc + it.value
      }/max(activeCount.toDouble(), 1.0)
      val periodSum = histories.fold(0.0) { acc, it ->
        acc + it.periodValue
      }/max(activeCount.toDouble(), 1.0)
      return TaskActivityHistory(
        sum, periodSum,
        active = activeCount > 0
      )
    }
  }
}

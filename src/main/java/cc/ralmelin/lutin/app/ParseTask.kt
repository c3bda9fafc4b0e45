/*
 * Orders routine schedule instances. Each instance gets a rank from its id's position in
 * orderList. An unlisted instance that has a time instead borrows a rank from the instances at the
 * nearest listed time. Instances with a time are sorted by time, and those without by descending
 * rank and then creation. The instances without a time are then merged in ahead of each timed
 * instance whose rank is lower.
 */
package cc.ralmelin.lutin.app

fun sortRoutineSchedules(
    schedules: List<TaskScheduleInstanceWithActivity>,
    orderList: List<String>
): List<TaskScheduleInstanceWithActivity> {
    val orderMap = orderList
        .mapIndexed { index, s ->
            Pair(s, index)
        }
        .toMap()

    val orderListIds = orderMap.keys

    fun getOrder(activity: TaskScheduleInstanceWithActivity): Int {
        // A value of -1 marks an id that is missing from orderList. When an id appears twice in
        // orderList, toMap keeps its last index.
        val order = orderMap[activity.id] ?: -1
        if (order < 0) {
            val time = activity.time
            if (time != null) {
                // Get "closest" by time
                val times = schedules
                    .filter { it.time != null && orderListIds.contains(it.id) }
                    .map { it.time!! }

                val closestTime = DateUtil.getClosestDate(times, time)

                if (closestTime != null) {
                    val closes = schedules
                        .filter {
                            it.time?.let { itTime -> itTime.getTimeString() } == closestTime.getTimeString()
                        }
                        .map { orderMap[it.id] ?: -1 }

                    if (closes.isNotEmpty()) {
                        // If the nearest listed time is later than this one, the smallest matching
                        // rank is used; otherwise the largest is used.
                        return if (closestTime.isAfter(time)) {
                            closes.min()
                        } else {
                            closes.max()
                        }
                    }
                }
            }
        }
        return order
    }

    // Negating the ranks puts higher ranks first, so unlisted items (rank -1) come after listed
    // ones.
    val descOrderSort = Comparator<TaskScheduleInstanceWithActivity> { a, b ->
        (-getOrder(a)).compareTo(-getOrder(b))
    }

    val priorityOrderSort = descOrderSort.thenBy { it.schedule.fragment.createdAt }

    val (hasTimeGroup, hasNoTimeGroup) = schedules.partition { it.time != null }

    // sortedBy is stable, so items with equal times keep their priority order.
    val orderedHasTime = hasTimeGroup
        .sortedWith(priorityOrderSort)
        .sortedBy { it.time }

    val orderedHasNoTime = hasNoTimeGroup
        .sortedWith(priorityOrderSort)

    val result = mutableListOf<TaskScheduleInstanceWithActivity>()

    var i = 0;

    // Untimed ranks are in descending order, so the scan stops at the first one that is not above
    // the current rank. For example, untimed ranks [3, 1] and timed ranks [2, 0] give 3, 2, 1, 0.
    orderedHasTime.forEach {
        val order = getOrder(it)
        while (i < orderedHasNoTime.size) {
            if (getOrder(orderedHasNoTime[i]) > order){
                result.add(orderedHasNoTime[i])
                i++
            }else {
                break
            }
        }

        result.add(it)
    }

    // Leftover untimed items go last; if there are no timed items, all of them do.
    result.addAll(orderedHasNoTime.subList(i, orderedHasNoTime.size))

    return result
}

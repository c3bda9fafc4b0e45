package cc.ralmelin.lutin.app

import android.content.SharedPreferences
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.time.DayOfWeek
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/**
 * Keeps no state besides prefs, so every getter reads SharedPreferences again and sees what the
 * add methods wrote on an earlier call.
 */
class DataService(private val prefs: SharedPreferences) {

    companion object {
        /**
         * Built once on first use and shared by all instances; routines and schedule activities
         * decode through this one, with DateDeserializer handling ZonedDateTime fields.
         */
        val dateTimeJsonDecoder : Gson by lazy {
            GsonBuilder()
                .registerTypeAdapter(ZonedDateTime::class.java, DateDeserializer(false))
                .create()
        }

        /**
         * Same as dateTimeJsonDecoder except for the flag passed to DateDeserializer; only
         * getTodos uses it.
         */
        val dateTimeMilliJsonDecoder : Gson by lazy {
            GsonBuilder()
                .registerTypeAdapter(ZonedDateTime::class.java, DateDeserializer(true))
                .create()
        }
    }

    fun getIsPremium(): Boolean {
        return prefs.getBoolean("is_premium", false)
    }

    val userId: String? get() {
        return prefs.getString("user_id", null)
    }

    val darkMode: String? get() {
        return prefs.getString("dark_mode", null)
    }

    /**
     * Maps the stored three-letter code to a DayOfWeek; a missing key or any unknown code yields
     * MONDAY.
     */
    val startWeekday: DayOfWeek get() {
        try {
            return (when (prefs.getString("start_weekday", null)) {
                "sun" -> DayOfWeek.SUNDAY
                "mon" -> DayOfWeek.MONDAY
                "tue" -> DayOfWeek.TUESDAY
                "wed" -> DayOfWeek.WEDNESDAY
                "thu" -> DayOfWeek.THURSDAY
                "fri" -> DayOfWeek.FRIDAY
                "sat" -> DayOfWeek.SATURDAY
                else -> null
            }) ?: DayOfWeek.MONDAY
        } catch (e: com.google.gson.JsonSyntaxException) {
            println("getTimePattern: Fail decoding: $e")
            return DayOfWeek.MONDAY
        }
    }

    val timePattern: String? get() {
        return prefs.getString("time_pattern", null)
    }

    val todayCompletedTasksConfirmNotificationEnabled: Boolean get() {
        return prefs.getBoolean("today_completed_tasks_confirm_notification_enabled", true)
    }
    /**
     * Falls back to "22:00:00" when the key is unset, and DateUtil.timeFromString turns the string
     * into a ZonedDateTime.
     */
    val todayCompletedTasksConfirmNotificationTime: ZonedDateTime get() {
        val dateString = prefs.getString("today_completed_tasks_confirm_notification_time", "22:00:00")!!
        return DateUtil.timeFromString(dateString)
    }

    fun getRoutines(): List<TaskFragment> {
        try {
            val decoder = dateTimeJsonDecoder
            // The "[]" default makes an absent key decode to an empty list instead of reaching the
            // catch.
            val json = prefs.getString("routines", "[]")!!
            return decoder.fromJson(json, Array<TaskFragment>::class.java).toList()
        } catch (e: com.google.gson.JsonSyntaxException) {
            println("getRoutines: Fail decoding: $e")
            return listOf()
        }
    }

    fun getTags(): List<TagData> {
        try {
            val decoder = Gson()
            val json = prefs.getString("tags", "[]")!!
            return decoder.fromJson(json, Array<TagData>::class.java).toList()
        } catch (e: com.google.gson.JsonSyntaxException) {
            println("getTags: Fail decoding: $e")
            return listOf()
        }
    }

    fun getTodos(date: ZonedDateTime): List<TodoData> {
        try {
            val decoder = dateTimeMilliJsonDecoder
            val itemsJson = prefs.getString("todos", "[]")!!
            val todos = decoder.fromJson(itemsJson, Array<TodoData>::class.java)

            val fromTime = date.getStartOfDay()
            val untilTime = fromTime.plusDays(1)
            var filteredTodos = todos.toList().filter {
                (
                    (it.scheduledDate == null) && (
                        (
                            (it.doneAt == null) && it.startAt.isBefore(untilTime)
                        ) || (
                            (it.doneAt != null) && !it.doneAt.isBefore(fromTime) && it.doneAt.isBefore(untilTime)
                        )
                    )
                ) || ((it.scheduledDate != null) && !it.scheduledDate.isBefore(fromTime) && it.scheduledDate.isBefore(untilTime))
            }.toMutableList()

            val filteredTodoIds = filteredTodos.map { it.clientId }
            var newTodoActivities = getNewTodoActivities()
            newTodoActivities = newTodoActivities.filter { filteredTodoIds.contains(it.todoClientId) }
            for (ac in newTodoActivities) {
                val fi = filteredTodos.indexOfFirst { it.clientId == ac.todoClientId }
                if (fi != -1) {
                    filteredTodos[fi] = filteredTodos[fi].copy(doneAt = ac.doneAt)
                }
            }

            filteredTodos = sortTodos(filteredTodos).toMutableList()
            return filteredTodos
        } catch (e: com.google.gson.JsonSyntaxException) {
            println("getTodos: Fail decoding: $e")
            return listOf()
        }
    }

    fun getRoutineScheduleOrderList(): List<String> {
        try {
            val decoder = Gson()
            val json = prefs.getString("routineScheduleOrderList", "[]")!!
            return decoder.fromJson(json, Array<String>::class.java).toList()
        } catch (e: com.google.gson.JsonSyntaxException) {
            println("getRoutineScheduleOrderList: Fail decoding: $e")
            return listOf()
        }
    }

    /**
     * Unlike the readers above, this one catches every Exception, so any decoding failure yields
     * an empty list.
     */
    fun getAllNewRoutineScheduleActivities(): List<NewTaskScheduleActivity> {
        try {
            val decoder = dateTimeJsonDecoder
            val json = prefs.getString("newRoutineScheduleActivities", "[]")!!

            return decoder.fromJson(json, Array<NewTaskScheduleActivity>::class.java).toList()
        } catch (e: Exception) {
            println("getAllNewRoutineScheduleActivities: Fail decoding: $e")
            return listOf()
        }
    }

    /**
     * Each decoded fragment is wrapped in a TaskScheduleActivity so it exposes the same uniqueKey,
     * date and datetime as converted pending activities.
     */
    fun getAllRoutineScheduleActivities(): List<TaskScheduleActivity> {
        try {
            val decoder = dateTimeJsonDecoder
            val json = prefs.getString("routineScheduleActivities", "[]")!!

            return decoder.fromJson(json, Array<TaskScheduleActivityFragment>::class.java).map {
                TaskScheduleActivity(it)
            }
        } catch (e: Exception) {
            println("getAllRoutineScheduleActivities: Fail decoding: $e")
            return listOf()
        }
    }

    /**
     * Shared by getTodos and addNewTodoActivity; any failure reads as no pending activities.
     */
    private fun getNewTodoActivities(): List<NewTodoActivity> {
        try {
            val decoder = dateTimeJsonDecoder
            val json = prefs.getString("newTodoActivities", "[]")!!

            return decoder.fromJson(json, Array<NewTodoActivity>::class.java).toList()
        } catch (e: Exception) {
            println("getNewTodoActivities: Fail decoding: $e")
            return listOf()
        }
    }

    /**
     * Collects one schedule's activities, pending ones first converted to TaskScheduleActivity;
     * saved ones are merged in only when before or after is set or no pending activity matched.
     */
    fun getRoutineScheduleActivities(
        scheduleId: String,
        before: Boolean,
        after: Boolean,
        startAt: ZonedDateTime,
        endAt: ZonedDateTime,
        date: ZonedDateTime?,
        allActivities: List<TaskScheduleActivity>,
        allNewActivities: List<NewTaskScheduleActivity>,
    ): List<TaskScheduleActivity> {
        // new activities
        var activities = allNewActivities.filter {
            it.scheduleId == scheduleId
        }.map {
            it.toTaskScheduleActivity()
        }.filter {
            // A non-null date demands an exact datetime match; otherwise the date must fall in the
            // half-open range [startAt, endAt).
            if (date != null) {
                it.datetime == date
            } else {
                it.date >= startAt && it.date < endAt
            }
        }
        if (before || after || activities.isEmpty()) {
            val newActivitiesKeys = activities.map { it.uniqueKey }
            // saved activities not replaced by new ones come first
            activities = allActivities.filter {
                (it.fragment.scheduleId == scheduleId)
            }.filter {
                if (date != null) {
                    it.datetime == date
                } else {
                    it.date >= startAt && it.date < endAt
                }
            }.filter {
                // A saved activity with the same uniqueKey as a pending one is dropped, so the
                // pending entry wins.
                !newActivitiesKeys.contains(it.uniqueKey)
            } + activities
        }

        return activities
    }

    private fun getRawTimeline(timelineKey: String): ScheduleHistories? {
        try {
            // timeline snapshot
            val decoder = dateTimeJsonDecoder
            // The snapshot is stored under routineScheduleByTime.<timelineKey>.timeline; an absent
            // key or malformed JSON gives null.
            val key = "routineScheduleByTime.$timelineKey.timeline"
            val json = prefs.getString(key, null) ?: return null
            val timelineRawData = decoder.fromJson(json, TimelineRawData::class.java)

            return ScheduleHistories.fromRawData(timelineRawData)
        } catch (e: com.google.gson.JsonSyntaxException) {
            println("getRoutineTimeline: Fail decoding: $e")
            return null
        }
    }

    fun getTimeline(timelineKey: String): ScheduleHistories? {
        val rawTimeline = getRawTimeline(timelineKey)

        // The key reads "scheduleId,time"; with no comma the time part is "", which matches only
        // pending activities that have no time.
        val keyParts = timelineKey.split(",")
        val scheduleId = keyParts[0]
        val scheduleTime = if (keyParts.size > 1) keyParts[1] else ""

        // get all new activities
        var newActivities = getAllNewRoutineScheduleActivities()
        newActivities = newActivities.filter {
            it.scheduleId == scheduleId
        }.filter {
            val t = if (it.time != null) it.time.getTimeString() else ""
            t == scheduleTime
        }
        // The snapshot is rebuilt only when pending activities exist for this schedule and time;
        // otherwise it is returned as stored.
        if (newActivities.isNotEmpty()) {
            val startWeekday = startWeekday
            val allRoutines = getRoutines()
            val allSchedules = mutableListOf<TaskSchedule>()
            for (routine in allRoutines) {
                val task = Task(routine)
                allSchedules += task.schedules
            }
            val schedule = allSchedules.find {
                it.fragment.id == scheduleId
            }
            // Without a matching schedule there is no way to know active days or targets, so the
            // raw snapshot is returned untouched.
            if (schedule == null) {
                return rawTimeline
            }

            // Newest day covered: the snapshot's lastDate or any pending activity's date or last
            // period day; the non-null assertion holds because newActivities is not empty here.
            val lastDate = (
                (rawTimeline?.lastDate?.let { listOf(it) } ?: listOf()) +
                newActivities.map { listOf<ZonedDateTime>(it.date, it.periodTo.minusDays(1)) }.flatten()
                ).maxOrNull()!!

            // Oldest day covered; the snapshot's first day is lastDate minus (count - 1), because
            // histories run backwards from lastDate.
            val firstDate = (
                (rawTimeline?.let { listOf(it.lastDate.plusDays((1 - it.histories.count()).toLong())) } ?: listOf()) +
                newActivities.map { listOf<ZonedDateTime>(it.date, it.periodFrom) }.flatten()
                ).minOrNull()
            var histories = rawTimeline?.histories ?: listOf()

            // Example: snapshot ends on day 10 with 3 histories (days 8 to 10), and one activity
            // on day 12 with period day 12 up to but not including day 14: lastDate is day 13,
            // firstDate is day 8, totalCount 6, beforeCount 3, afterCount 0.
            val totalCount = ChronoUnit.DAYS.between(firstDate, lastDate).toInt() + 1
            val beforeCount = if (rawTimeline != null) (ChronoUnit.DAYS.between(rawTimeline.lastDate, lastDate).toInt()) else 0
            val afterCount = totalCount - beforeCount - histories.count()

            // Stubs for days newer than the snapshot go in front, since index 0 stands for
            // lastDate; each stub's active flag comes from the schedule for that day.
            val beforeStubs = (0 until beforeCount).map {
                val d = lastDate.minusDays(it.toLong())
                val scheduleActive = schedule.isActiveAt(d, startWeekday)
                TaskActivityHistory(
                    value = 0.0,
                    periodValue = 0.0,
                    active = scheduleActive,
                )
            }

            // Stubs for days older than the snapshot go after it, continuing the backwards count
            // past the existing histories.
            val afterStubs = (0 until afterCount).map {
                val d = lastDate.minusDays((beforeCount + histories.count() + it).toLong())
                val scheduleActive = schedule.isActiveAt(d, startWeekday)
                TaskActivityHistory(
                    value = 0.0,
                    periodValue = 0.0,
                    active = scheduleActive,
                )
            }

            histories = beforeStubs + histories + afterStubs

            // Pending activities are applied in stored order, so a later one for an overlapping
            // period overwrites values set by an earlier one. History objects are changed in
            // place, including those taken from the snapshot.
            for (activity in newActivities) {
                val dateIndex = dayIndex(lastDate, activity.date)
                // The period's last date is newer and so has the smaller index, which keeps this
                // range ascending; a period of day 12 to day 13 with lastDate day 13 gives 0..1.
                val periodIndexes = IntRange(
                    dayIndex(lastDate, activity.getPeriodLastDate()),
                    dayIndex(lastDate, activity.getPeriodStartDate())
                )

                // A done activity marks only its own day in the period, and only when active;
                // every other day of the period is reset to 0.
                if (activity.type == "done") {
                    for (i in periodIndexes) {
                        histories[i].value = if ((i == dateIndex) && activity.active) 1.0 else 0.0
                    }
                } else if (activity.type == "amount") {
                    if (schedule.hasDays) {
                        histories[dateIndex].value = if (activity.active && (activity.amount ?: 0) > 0) 1.0 else 0.0
                    } else {
                        // Without days the value is the share of the target reached: amount 3
                        // against targetAmount 5 gives 0.6; a null targetAmount divides by 1.
                        histories[dateIndex].value = (activity.amount ?: 0).toDouble() / (schedule.fragment.targetAmount ?: 1)
                    }
                }

                // recompute period value
                var pv: Double? = null
                if (schedule.hasDays) {
                    var count = 0
                    for (i in periodIndexes) {
                        if (histories[i].value > 0.0) {
                            count += 1
                        }
                    }
                    // fragment.days must be non-null whenever hasDays is true. The result is the
                    // share of the period's days that have a value.
                    pv = count.toDouble() / schedule.fragment.days!!
                } else if (activity.type == "done") {
                    pv = if (activity.active) 1.0 else 0.0
                } else if (activity.type == "amount") {
                    // An empty range leaves pv null, so the period values below stay as they were.
                    if (periodIndexes.first <= periodIndexes.last) {
                        pv = 0.0
                        for (i in periodIndexes) {
                            pv += histories[i].value
                        }
                    }
                }

                if (pv != null) {
                    for (i in periodIndexes) {
                        histories[i].periodValue = pv
                    }
                }
            }

            // The rebuilt list covers every day from firstDate through lastDate, newest first.
            return ScheduleHistories(
                histories = histories,
                lastDate = lastDate,
            )
        }

        return rawTimeline
    }

    fun addNewTodoActivity(activity: NewTodoActivity) {
        val newTodoActivities = getNewTodoActivities()
        val todoActivities = newTodoActivities.filter {
            it.todoClientId != activity.todoClientId
        } + activity

        try {
            val serializer = NewTodoActivitySerializer()
            val encoder = GsonBuilder().registerTypeAdapter(NewTodoActivity::class.java, serializer).create()
            val encoded = encoder.toJson(todoActivities)
            prefs.edit().putString("newTodoActivities", encoded).apply()

            // The counter is bumped only after the encoded list was handed to the editor without
            // an exception.
            increaseWidgetToggleActivityCount()
        } catch (e: Exception) {
            println("addNewTodoActivity: Fail encoding: $e")
        }
    }

    /**
     * Each successful add raises the stored counter by one, starting from 0 when the key is unset.
     */
    private fun increaseWidgetToggleActivityCount() {
        val count = this.widgetToggleActivityCount
        prefs.edit().putInt("widget_toggle_activity_count", count + 1).apply()
    }

    fun addNewRoutineScheduleActivity(activity: NewTaskScheduleActivity, addToPrevAmount: Boolean = false) {
        // For amount activities with addToPrevAmount, the amount builds on the pending entry with
        // the same unique key, else on the matching saved activity, else on 0: a previous 2 plus a
        // new 3 stores 5.
        var newActivity = activity.copy()

        val allNewRoutineScheduleActivities = getAllNewRoutineScheduleActivities()
        if (newActivity.type == "amount") {
            val prevAmount = if (addToPrevAmount) {
                val prev = allNewRoutineScheduleActivities.find { it.getUniqueKey() == newActivity.getUniqueKey() }
                prev?.amount ?: getAllRoutineScheduleActivities().find {
                    it.uniqueKey == newActivity.getUniqueKey()
                }?.fragment?.amount ?: 0
            } else 0
            newActivity = newActivity.copy(amount = prevAmount + (newActivity.amount ?: 0))
        }
        // Pending activities stay unique by key; the updated one replaces its predecessor at the
        // end of the list.
        val routineScheduleActivities = allNewRoutineScheduleActivities.filter {
            it.getUniqueKey() != newActivity.getUniqueKey()
        } + newActivity

        try {
            val serializer = NewTaskScheduleActivitySerializer()
            val encoder = GsonBuilder().registerTypeAdapter(NewTaskScheduleActivity::class.java, serializer).create()
            val encoded = encoder.toJson(routineScheduleActivities)
            val editor = prefs.edit()
            editor.putString("newRoutineScheduleActivities", encoded)
            editor.apply()

            increaseWidgetToggleActivityCount()
        } catch (e: Exception) {
            println("addNewRoutineScheduleActivity: Fail encoding: $e")
        }
    }

    /**
     * The URI is stored as its string form; nothing in this class reads it back.
     */
    fun setWidgetLaunchURI(uri: Uri) {
        val editor = prefs.edit()
        editor.putString("widget_launch_uri", uri.toString())
        editor.apply()
    }

    private val widgetToggleActivityCount : Int get() {
        return prefs.getInt("widget_toggle_activity_count", 0)
    }

    /**
     * Counts whole days from the start of forDate's day to endDate, so lastDate itself maps to 0
     * and the day before to 1.
     */
    private fun dayIndex(endDate: ZonedDateTime, forDate: ZonedDateTime): Int {
        return ChronoUnit.DAYS.between(forDate.getStartOfDay(), endDate).toInt()
    }
}

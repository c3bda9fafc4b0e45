package cc.ralmelin.lutin.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log

import androidx.compose.ui.graphics.toArgb
import androidx.core.app.NotificationManagerCompat

import com.dexterous.flutterlocalnotifications.FlutterLocalNotificationsPlugin
import com.dexterous.flutterlocalnotifications.ScheduledNotificationReceiver
import com.dexterous.flutterlocalnotifications.models.NotificationAction
import com.dexterous.flutterlocalnotifications.models.NotificationChannelAction
import com.dexterous.flutterlocalnotifications.models.NotificationDetails
import com.dexterous.flutterlocalnotifications.models.NotificationStyle
import com.dexterous.flutterlocalnotifications.models.ScheduleMode
import com.dexterous.flutterlocalnotifications.models.styles.DefaultStyleInformation
import com.gdelataillade.alarm.alarm.AlarmReceiver
import com.gdelataillade.alarm.models.AlarmSettings
import com.gdelataillade.alarm.models.NotificationSettings
import com.gdelataillade.alarm.models.VolumeSettings
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date
import java.util.Locale

import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/**
 * A singleton with no fields. Every method reads the clock, the prefs file and the plugin cache
 * afresh, so nothing carries over between calls and callers need no setup order.
 */
object NotificationService {
    /**
     * Every action built here has cancelNotification true and showsUserInterface false. Callers
     * differ only in id, title and inputs, and inputs stays null unless a free-form text field is
     * wanted.
     */
    private fun buildNotificationAction(
        id: String,
        title: String,
        inputs: List<Map<String, Any?>>? = null,
    ): NotificationAction {
        // The plugin's NotificationAction is built from a map, so the keys must keep exactly these
        // spellings for the plugin to read them.
        return NotificationAction(
            mapOf<String, Any?>(
                "id" to id,
                "cancelNotification" to true,
                "title" to title,
                "contextual" to false,
                "showsUserInterface" to false,
                "allowGeneratedReplies" to false,
                "inputs" to inputs,
            ),
        )
    }

    /**
     * Fills every field the plugin's scheduling path reads, so that no field is left at its
     * default. Only the id, texts, group, payload, actions and firing moment vary between callers;
     * the channel and display settings are the same for every notification.
     */
    private fun buildNotificationDetails(
        context: Context,
        scheduledDate: ZonedDateTime,
        scheduledTime: ZonedDateTime,
        id: Int,
        title: String,
        description: String,
        groupKey: String,
        payload: String,
        actions: List<NotificationAction>,
    ): NotificationDetails {
        // The plugin model is filled by field assignment, so a field that is left out here keeps
        // whatever default the plugin's constructor sets.
        val details = NotificationDetails()
        details.audioAttributesUsage = 5
        details.autoCancel = true
        details.body = description
        // With CreateIfNotExists the "lutin" channel is created on first use. On Android the
        // importance and sound settings of a channel already created stay as they were, so
        // changing the channel values below affects only devices where the channel does not exist
        // yet.
        details.channelAction = NotificationChannelAction.CreateIfNotExists
        details.channelBypassDnd = false
        details.channelId = "lutin"
        details.channelName = context.getString(R.string.app_title)
        details.channelShowBadge = true
        details.chronometerCountDown = false
        // The accent colour comes from the app theme's primary colour, converted to a packed ARGB
        // int because the plugin stores the colour as an Int.
        details.color = getPrimary().toArgb()
        details.colorized = false
        details.enableLights = false
        details.enableVibration = true
        details.fullScreenIntent = false
        details.groupAlertBehavior = 0
        details.groupKey = groupKey
        details.id = id
        details.importance = 5
        details.indeterminate = false
        details.maxProgress = 0
        details.ongoing = false
        details.onlyAlertOnce = false
        details.playSound = true
        details.priority = 1
        details.progress = 0
        // Asks the plugin for an exact schedule that is allowed to fire while the device is idle,
        // the same AlarmManager mode that setAlarm uses directly.
        details.scheduleMode = ScheduleMode.exactAllowWhileIdle
        // The date part comes from scheduledDate and the time part from scheduledTime, joined by
        // 'T'. Every caller in this object passes the same value for both, so the string is simply
        // that moment written as local date and time.
        details.scheduledDateTime = "${scheduledDate.getDateString()}T${scheduledTime.getTimeString()}"
        details.setAsGroupSummary = true
        details.showProgress = false
        details.showWhen = true
        details.silent = false
        details.style = NotificationStyle.Default
        details.styleInformation = DefaultStyleInformation(false, false)
        details.ticker = context.getString(R.string.app_title)
        // The string above carries no zone, so the device's default zone name tells the plugin how
        // to read it. A zone change after scheduling is not followed here.
        details.timeZoneName = ZoneId.systemDefault().toString()
        details.title = title
        details.usesChronometer = false
        details.payload = payload
        // Leaves actions unset when the list is empty. The confirm notifications pass no actions,
        // so they show no buttons.
        if (actions.isNotEmpty()) {
            details.actions = actions
        }
        return details
    }

    private fun buildReminderDescription(
        time: ZonedDateTime,
        timePattern: String?,
    ): String = time.formatTime(timePattern)

    /**
     * "date" and "time" hold the routine slot, while "scheduledDate" and "scheduledTime" hold the
     * firing moment. For a routineReminder these differ, and the matching code relies on this: it
     * filters on scheduledDate being today but identifies the slot by scheduleId plus time.
     */
    private fun buildRoutineSchedulePayload(
        id: Int,
        type: String,
        title: String,
        description: String,
        scheduledDate: ZonedDateTime,
        scheduledTime: ZonedDateTime,
        alarm: Boolean,
        alarmMode: String?,
        registeredAlarm: Boolean,
        userId: String,
        taskId: String,
        scheduleId: String,
        date: ZonedDateTime,
        time: ZonedDateTime,
        periodFrom: ZonedDateTime,
        periodTo: ZonedDateTime,
        targetAmount: Int,
    ): String {
        // Gson serialises the map in insertion order. "alarm" and "registeredAlarm" tell the
        // Flutter side which mechanism delivered the entry: the alarm path passes true for both,
        // the notification path false.
        return Gson().toJson(
            mapOf(
                "id" to id,
                "type" to type,
                "title" to title,
                "description" to description,
                "scheduledDate" to scheduledDate.getDateString(),
                "scheduledTime" to scheduledTime.getTimeString(),
                "alarm" to alarm,
                "alarmMode" to alarmMode,
                "registeredAlarm" to registeredAlarm,
                "userId" to userId,
                "taskId" to taskId,
                "scheduleId" to scheduleId,
                "date" to date.getDateString(),
                "time" to time.getTimeString(),
                "from" to periodFrom.getDatetimeString(),
                "to" to periodTo.getDatetimeString(),
                "targetAmount" to targetAmount,
            ),
        )
    }

    private fun buildTodoPayload(
        id: Int,
        type: String,
        title: String,
        description: String?,
        scheduledDate: ZonedDateTime,
        scheduledTime: ZonedDateTime,
        alarm: Boolean,
        alarmMode: String?,
        registeredAlarm: Boolean,
        todoClientId: String,
        date: ZonedDateTime,
        time: ZonedDateTime,
    ): String {
        // description stays nullable in this map, unlike the shown notification body, which
        // scheduleTodoNotification replaces with an empty string.
        return Gson().toJson(
            mapOf(
                "id" to id,
                "type" to type,
                "title" to title,
                "description" to description,
                "scheduledDate" to scheduledDate.getDateString(),
                "scheduledTime" to scheduledTime.getTimeString(),
                "alarm" to alarm,
                "alarmMode" to alarmMode,
                "registeredAlarm" to registeredAlarm,
                "todoClientId" to todoClientId,
                "date" to date.getDateString(),
                "time" to time.getTimeString(),
            ),
        )
    }

    /**
     * Keeps one title per task and drops schedules with no title. For example, schedules titled A
     * (task 1), A (task 1) and B (task 2) give "A, B", because distinctBy keeps the first schedule
     * of each task in list order.
     */
    private fun buildUncompletedSchedulesDescription(schedules: List<UncompletedSchedule>): String {
        val labels =
            schedules
                .distinctBy { it.taskId }
                .mapNotNull { schedule -> schedule.title }
        // An empty or all-untitled list gives an empty body. The callers only schedule when the
        // list is non-empty, but the titles may still all be null.
        return labels.joinToString(", ")
    }

    private fun buildUncompletedTodosDescription(todos: List<UncompletedTodo>): String {
        val labels = todos.mapNotNull { todo -> todo.title }
        return labels.joinToString(", ")
    }

    /**
     * Removes one plugin notification by id in three places: the pending AlarmManager trigger, any
     * notification already shown, and the plugin's persisted cache. All three steps share one try
     * block, so a failure at one step skips the steps after it.
     */
    private fun cancelNotifications(
        context: Context,
        idForCancel: Int,
    ) {
        try {
            // The intent carries no extras. PendingIntent lookup compares only the component and
            // action/data plus the request code, so this matches the broadcast the plugin
            // registered under the same id.
            val intent = Intent(context, ScheduledNotificationReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(context, idForCancel, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling a PendingIntent that was never registered has no effect, so stale or
            // unknown ids are harmless here.
            alarmManager.cancel(pendingIntent)
            val manager = NotificationManagerCompat.from(context)
            // Clears the notification if it is already on screen. This step is needed because the
            // AlarmManager cancel above only stops future triggers.
            manager.cancel(idForCancel)
            // The cache-removal method is private and static in the plugin, so it is looked up by
            // exact name and parameter types. If the plugin renames it, this throws and is logged,
            // after the two cancellations above have already taken effect.
            val removeMethod = FlutterLocalNotificationsPlugin::class.java.getDeclaredMethod("removeNotificationFromCache", Context::class.java, Int::class.javaObjectType)
            removeMethod.isAccessible = true
            // The null receiver works only because the target method is static.
            removeMethod.invoke(null, context, idForCancel)
        } catch (exception: Exception) {
            Log.e("NotificationService", "Failed cancelNotifications", exception)
        }
    }

    private fun compareTodoUndone(
        todo1: UncompletedTodo,
        todo2: UncompletedTodo,
    ): Int {
        // Times are stored as strings and parsed with DateUtil. A null scheduledTime leaves the
        // value null, which skips the time stage below.
        val todo1ScheduledTime =
            todo1.scheduledTime?.let { timeString ->
                DateUtil.timeFromString(timeString)
            }
        val todo2ScheduledTime =
            todo2.scheduledTime?.let { timeString ->
                DateUtil.timeFromString(timeString)
            }
        if (todo1ScheduledTime != null && todo2ScheduledTime != null) {
            val scheduledTimeCompare = todo1ScheduledTime.compareTo(todo2ScheduledTime)
            if (scheduledTimeCompare != 0) return scheduledTimeCompare
        }
        val todo1Order = todo1.sortOrder
        val todo2Order = todo2.sortOrder
        if (todo1Order != null && todo2Order != null) {
            val orderCompare = todo2Order.compareTo(todo1Order)
            if (orderCompare != 0) return orderCompare
        }
        val todo1CreatedAt = todo1.createdAt
        val todo2CreatedAt = todo2.createdAt
        if (todo1CreatedAt != null && todo2CreatedAt != null) {
            return todo1CreatedAt.compareTo(todo2CreatedAt)
        }
        // When any compared value is missing on either side the pair counts as equal, and a stable
        // sort keeps their input order.
        return 0
    }

    /**
     * Rebuilds the alarm plugin's registered alarms from SharedPreferences, which is also where
     * setAlarm writes them. The reset methods use these entries to read back each alarm's id and
     * JSON payload.
     */
    private fun getAlarms(prefs: SharedPreferences): List<PayloadAlarmSettings> {
        // Must stay equal to the key that setAlarm writes ("flutter.__alarm_id__" followed by the
        // id), or alarms scheduled here would not be found again.
        val alarmPrefix = "flutter.__alarm_id__"
        val alarms = prefs.all.filterKeys { it.startsWith(alarmPrefix) }
        val gson = Gson()
        val list = mutableListOf<PayloadAlarmSettings>()
        alarms.forEach { (key, value) ->
            if (value is String) {
                try {
                    val alarmSettings = gson.fromJson(value, PayloadAlarmSettings::class.java)
                    list.add(alarmSettings)
                } catch (e: Exception) {
                    Log.e("notification", "Error parsing alarm settings for key $key: ${e.message}")
                }
            }
        }
        return list
    }

    /**
     * Loads the plugin's persisted list of scheduled notifications by calling its private static
     * loader through reflection. The reset methods then inspect each item's payload.
     */
    private fun getScheduledNotifications(context: Context): List<NotificationDetails> {
        try {
            val loadScheduledNotificationsMethod = FlutterLocalNotificationsPlugin::class.java.getDeclaredMethod("loadScheduledNotifications", Context::class.java)
            loadScheduledNotificationsMethod.isAccessible = true
            val rawList = loadScheduledNotificationsMethod.invoke(null, context) as? ArrayList<*>
            // Elements of any other type are dropped, and a null or non-list result gives an empty
            // list.
            return rawList?.mapNotNull { obj -> obj as? NotificationDetails } ?: emptyList()
        } catch (exception: Exception) {
            Log.e("NotificationService", "Failed getScheduledNotifications", exception)
            return emptyList()
        }
    }

    // 알람 알림 아이디 중에 현재 루틴의 알람 아이디는 제외하기 위함
    private fun getRoutineIdsForCancel(
        alarms: List<PayloadAlarmSettings>,
        notification: List<NotificationDetails>,
        gson: Gson,
        activity: NewTaskScheduleActivity,
        scheduledTime: ZonedDateTime,
        type: String,
        idForCancel: Int,
        isAlarm: Boolean,
    ): List<Int> {
        // The same filter is run on either list depending on isAlarm. Alarm ids are already Int,
        // while notification ids are converted before comparison. Only entries that match the slot
        // and whose id differs from idForCancel are returned.
        return if (isAlarm) {
            alarms
                .filter {
                    isRoutineEntryToCancel(
                        gson,
                        type,
                        activity,
                        scheduledTime,
                        idForCancel,
                        it.payload,
                        it.id,
                    )
                }.map { it.id }
        } else {
            // The ids returned from this branch are passed to cancelNotifications, while those
            // from the alarm branch go to stopAlarm; the caller decides which list they land in.
            notification
                .filter {
                    isRoutineEntryToCancel(
                        gson,
                        type,
                        activity,
                        scheduledTime,
                        idForCancel,
                        it.payload,
                        it.id.toInt(),
                    )
                }.map { it.id }
        }
    }

    // 알람 알림 아이디 중에 현재 루틴의 알람 아이디는 제외하기 위함
    private fun isRoutineEntryToCancel(
        gson: Gson,
        type: String,
        activity: NewTaskScheduleActivity,
        scheduledTime: ZonedDateTime,
        idForCancel: Int,
        payload: String,
        id: Int,
    ): Boolean {
        // The payload is parsed into an untyped map. A missing key reads as null, and since type
        // is never null a missing "type" always fails the match.
        val data = gson.fromJson(payload, Map::class.java)
        val itType = data["type"] as? String
        val itScheduleId = data["scheduleId"] as? String
        val itDate = data["date"] as? String
        val itTime = data["time"] as? String
        // Matches an older entry for the same slot. For example, a routine at a given scheduleId,
        // date and time registered earlier under id 7, while the fresh one got id 9, returns true,
        // so 7 is cancelled and 9 is kept.
        return itType == type &&
            itScheduleId == activity.scheduleId &&
            itDate == scheduledTime.getDateString() &&
            itTime == scheduledTime.getTimeString() &&
            idForCancel != id
    }

    // 알람 알림 아이디 중에 현재 할 일의 알람 아이디는 제외하기 위함
    private fun getTodoIdsForCancel(
        alarms: List<PayloadAlarmSettings>,
        notification: List<NotificationDetails>,
        gson: Gson,
        todoClientId: String,
        scheduledTime: ZonedDateTime,
        type: String,
        idForCancel: Int,
        isAlarm: Boolean,
    ): List<Int> {
        return if (isAlarm) {
            alarms
                .filter {
                    isTodoEntryToCancel(
                        gson,
                        type,
                        todoClientId,
                        scheduledTime,
                        idForCancel,
                        it.payload,
                        it.id,
                    )
                }.map { it.id }
        } else {
            notification
                .filter {
                    isTodoEntryToCancel(
                        gson,
                        type,
                        todoClientId,
                        scheduledTime,
                        idForCancel,
                        it.payload,
                        it.id.toInt(),
                    )
                }.map { it.id }
        }
    }

    // 알람 알림 아이디 중에 현재 할 일의 알람 아이디는 제외하기 위함
    private fun isTodoEntryToCancel(
        gson: Gson,
        type: String,
        todoClientId: String,
        scheduledTime: ZonedDateTime,
        idForCancel: Int,
        payload: String,
        id: Int,
    ): Boolean {
        // As in the routine version, a payload without these keys yields nulls that never equal
        // the given type.
        val data = gson.fromJson(payload, Map::class.java)
        val itType = data["type"] as? String
        val itTodoClientId = data["todoClientId"] as? String
        val itDate = data["date"] as? String
        val itTime = data["time"] as? String
        return itType == type &&
            itTodoClientId == todoClientId &&
            itDate == scheduledTime.getDateString() &&
            itTime == scheduledTime.getTimeString() &&
            id != idForCancel
    }

    /**
     * Registers one plugin notification through reflection and returns its id, or null on any
     * failure. Callers treat null as "nothing registered" and then skip cancelling the older
     * entries for that slot.
     */
    private fun scheduleNotification(
        context: Context,
        scheduledDate: ZonedDateTime,
        scheduledTime: ZonedDateTime,
        id: Int,
        title: String,
        description: String,
        groupKey: String,
        payload: String,
        actions: List<NotificationAction> = emptyList(),
    ): Int? {
        try {
            val details =
                buildNotificationDetails(
                    context,
                    scheduledDate,
                    scheduledTime,
                    id,
                    title,
                    description,
                    groupKey,
                    payload,
                    actions,
                )
            // getDeclaredMethod needs the exact declared parameter types, so the Boolean parameter
            // is named by its boxed class, java.lang.Boolean, rather than the primitive.
            val zonedScheduleNotificationMethod =
                FlutterLocalNotificationsPlugin::class.java.getDeclaredMethod(
                    "zonedScheduleNotification",
                    Context::class.java,
                    NotificationDetails::class.java,
                    Boolean::class.javaObjectType,
                )
            zonedScheduleNotificationMethod.isAccessible = true
            // The method is static, hence the null receiver. The plugin persists the details it
            // receives, which is how getScheduledNotifications later sees this entry and its
            // payload.
            zonedScheduleNotificationMethod.invoke(null, context, details, true)
            // Returning the id lets the caller exclude it when it collects stale entries for the
            // same slot.
            return id
        } catch (exception: Exception) {
            Log.e("NotificationService", "Failed scheduleNotification", exception)
            // Details building, the reflective lookup and the call all share this catch, so a
            // missing plugin method or a bad field both end here.
            return null
        }
    }

    /**
     * Routes a routine slot to the alarm plugin path. The payload marks alarm and registeredAlarm
     * true, and the title and description are what the alarm's own notification shows.
     */
    private fun scheduleRoutineScheduleAlarm(
        context: Context,
        prefs: SharedPreferences,
        id: Int,
        type: String,
        title: String,
        description: String,
        scheduledDate: ZonedDateTime,
        scheduledTime: ZonedDateTime,
        alarmMode: String?,
        userId: String,
        taskId: String,
        scheduleId: String,
        date: ZonedDateTime,
        time: ZonedDateTime,
        periodFrom: ZonedDateTime,
        periodTo: ZonedDateTime,
        targetAmount: Int,
    ): Int? =
        setAlarm(
            context,
            prefs,
            scheduledDate,
            scheduledTime,
            alarmMode,
            id,
            title,
            description,
            buildRoutineSchedulePayload(
                id,
                type,
                title,
                description,
                scheduledDate,
                scheduledTime,
                true,
                alarmMode,
                true,
                userId,
                taskId,
                scheduleId,
                date,
                time,
                periodFrom,
                periodTo,
                targetAmount,
            ),
        )

    /**
     * Routes a routine slot to a plain notification with completion buttons. The payload marks
     * alarm and registeredAlarm false, so the Flutter side can tell the two delivery paths apart.
     */
    private fun scheduleRoutineScheduleNotification(
        context: Context,
        id: Int,
        type: String,
        title: String,
        description: String,
        scheduledDate: ZonedDateTime,
        scheduledTime: ZonedDateTime,
        alarmMode: String?,
        userId: String,
        taskId: String,
        scheduleId: String,
        date: ZonedDateTime,
        time: ZonedDateTime,
        periodFrom: ZonedDateTime,
        periodTo: ZonedDateTime,
        targetAmount: Int,
    ): Int? {
        // With targetAmount 0 a single "complete" button is shown. With 3, two buttons appear: one
        // that takes a typed amount and one that completes the whole target.
        val hasTargetAmount = targetAmount > 0
        // groupKey "routine:<taskId>" groups every notification of one task together, including
        // its reminder.
        return scheduleNotification(
            context = context,
            scheduledDate = scheduledDate,
            scheduledTime = scheduledTime,
            id = id,
            title = title,
            description = description,
            groupKey = "routine:${taskId}",
            payload =
                buildRoutineSchedulePayload(
                    id,
                    type,
                    title,
                    description,
                    scheduledDate,
                    scheduledTime,
                    false,
                    alarmMode,
                    false,
                    userId,
                    taskId,
                    scheduleId,
                    date,
                    time,
                    periodFrom,
                    periodTo,
                    targetAmount,
                ),
            actions =
                if (hasTargetAmount) {
                    // The first action carries one free-form text input with no choices. Its id
                    // string is what the notification-response handler on the Flutter side
                    // receives, so the id must not change without matching that handler.
                    listOf(
                        buildNotificationAction(
                            "targetAmountRoutineCompleteWithTargetAmount",
                            context.getString(R.string.local_notification_routine_action_complete_with_target_amount),
                            inputs =
                                listOf(
                                    mapOf(
                                        "choices" to listOf<String>(),
                                        "allowFreeFormInput" to true,
                                        "label" to context.getString(R.string.local_notification_routine_action_complete_with_target_amount_label),
                                        "allowedMimeTypes" to listOf<String>(),
                                    ),
                                ),
                        ),
                        buildNotificationAction("targetAmountRoutineComplete", context.getString(R.string.common_complete_all)),
                    )
                } else {
                    // Routines without a target get only the plain complete action.
                    listOf(
                        buildNotificationAction("complete", context.getString(R.string.common_complete)),
                    )
                },
        )
    }

    /**
     * Picks one delivery path for a routine slot under a deterministic id, so registering the same
     * slot again produces the same id and replaces the earlier entry rather than adding a second
     * one.
     */
    private fun scheduleRoutineScheduleNotificationOrAlarm(
        context: Context,
        prefs: SharedPreferences,
        type: String,
        title: String,
        description: String,
        scheduledDate: ZonedDateTime,
        scheduledTime: ZonedDateTime,
        alarmMode: String? = null,
        userId: String,
        taskId: String,
        scheduleId: String,
        date: ZonedDateTime,
        time: ZonedDateTime,
        periodFrom: ZonedDateTime,
        periodTo: ZonedDateTime,
        targetAmount: Int,
        isAlarm: Boolean,
    ): Int? {
        // The key is "type,date,time,scheduleId", built from the slot's date and time and not from
        // scheduledDate. A routine and its routineReminder for one slot therefore differ only in
        // type, and so get different ids.
        val id = HashUtil.fnv1a32(listOf(type, date.getDateString(), time.getTimeString(), scheduleId).joinToString(","))
        // An alarm is set only when the item asked for one and the mode is not "off". A null mode
        // counts as not off; for example registeredAlarm true with mode "all" or null sets an
        // alarm, and "off" falls back to a notification.
        return if (isAlarm && alarmMode != "off") {
            scheduleRoutineScheduleAlarm(
                context,
                prefs,
                id,
                type,
                title,
                description,
                scheduledDate,
                scheduledTime,
                alarmMode,
                userId,
                taskId,
                scheduleId,
                date,
                time,
                periodFrom,
                periodTo,
                targetAmount,
            )
        } else {
            scheduleRoutineScheduleNotification(
                context,
                id,
                type,
                title,
                description,
                scheduledDate,
                scheduledTime,
                alarmMode,
                userId,
                taskId,
                scheduleId,
                date,
                time,
                periodFrom,
                periodTo,
                targetAmount,
            )
        }
    }

    /**
     * Schedules the day's routine confirm notification, which lists the given schedules in its
     * body and stores the full list in its payload, so a later reset can rebuild the list without
     * those entries.
     */
    private fun scheduleTodayCompletedRoutinesConfirm(
        context: Context,
        scheduledDate: ZonedDateTime,
        scheduledTime: ZonedDateTime,
        schedules: List<UncompletedSchedule>,
    ): Int? {
        val type = "todayCompletedRoutinesConfirm"
        // Only the type and date feed the id (the other two fields are left blank), so each day
        // has one routine confirm id. Registering again on the same day overwrites the same plugin
        // entry.
        val id = HashUtil.fnv1a32(listOf(type, scheduledDate.getDateString(), "", "").joinToString(","))
        // The body shows the de-duplicated titles; the payload below keeps every schedule,
        // duplicates included.
        val description = buildUncompletedSchedulesDescription(schedules)
        val title = context.getString(R.string.local_notification_today_completed_routines_confirm)
        // "schedules" is serialised by Gson from UncompletedSchedule objects. The reset methods
        // read it back by re-serialising the untyped value and parsing it as
        // Array<UncompletedSchedule>.
        val payload =
            Gson().toJson(
                mapOf(
                    "id" to id,
                    "type" to type,
                    "title" to title,
                    "description" to description,
                    "scheduledDate" to scheduledDate.getDateString(),
                    "scheduledTime" to scheduledTime.getTimeString(),
                    "alarm" to false,
                    "registeredAlarm" to false,
                    "schedules" to schedules,
                ),
            )
        // Every routine confirm shares one group key, separate from the per-task "routine:"
        // groups.
        return scheduleNotification(
            context = context,
            scheduledDate = scheduledDate,
            scheduledTime = scheduledTime,
            id = id,
            title = title,
            description = description,
            groupKey = "todayRoutineNotificationGroupId",
            payload = payload,
        )
    }

    private fun scheduleTodayCompletedTodosConfirm(
        context: Context,
        scheduledDate: ZonedDateTime,
        scheduledTime: ZonedDateTime,
        todos: List<UncompletedTodo>,
    ): Int? {
        val type = "todayCompletedTodosConfirm"
        // The same id scheme as the routine confirm, so a reschedule on the same day replaces
        // rather than adds.
        val id = HashUtil.fnv1a32(listOf(type, scheduledDate.getDateString(), "", "").joinToString(","))
        val description = buildUncompletedTodosDescription(todos)
        val title = context.getString(R.string.local_notification_today_completed_todos_confirm)
        val payload =
            Gson().toJson(
                mapOf(
                    "id" to id,
                    "type" to type,
                    "title" to title,
                    "description" to description,
                    "scheduledDate" to scheduledDate.getDateString(),
                    "scheduledTime" to scheduledTime.getTimeString(),
                    "alarm" to false,
                    "registeredAlarm" to false,
                    "todos" to todos,
                ),
            )
        // Confirm notifications pass no actions, so buildNotificationDetails leaves actions unset.
        return scheduleNotification(
            context = context,
            scheduledDate = scheduledDate,
            scheduledTime = scheduledTime,
            id = id,
            title = title,
            description = description,
            groupKey = "todayTodoNotificationGroupId",
            payload = payload,
        )
    }

    private fun scheduleTodoAlarm(
        context: Context,
        prefs: SharedPreferences,
        id: Int,
        type: String,
        title: String,
        description: String,
        scheduledDate: ZonedDateTime,
        scheduledTime: ZonedDateTime,
        alarmMode: String?,
        todoClientId: String,
        date: ZonedDateTime,
        time: ZonedDateTime,
    ): Int? =
        setAlarm(
            context,
            prefs,
            scheduledDate,
            scheduledTime,
            alarmMode,
            id,
            title,
            description,
            buildTodoPayload(
                id,
                type,
                title,
                description,
                scheduledDate,
                scheduledTime,
                true,
                alarmMode,
                true,
                todoClientId,
                date,
                time,
            ),
        )

    private fun scheduleTodoNotification(
        context: Context,
        id: Int,
        type: String,
        title: String,
        description: String?,
        scheduledDate: ZonedDateTime,
        scheduledTime: ZonedDateTime,
        alarmMode: String?,
        todoClientId: String,
        date: ZonedDateTime,
        time: ZonedDateTime,
    ): Int? {
        // A null description shows as an empty body, while the payload below still receives the
        // original nullable value.
        val desc = description ?: ""
        return scheduleNotification(
            context = context,
            scheduledDate = scheduledDate,
            scheduledTime = scheduledTime,
            id = id,
            title = title,
            description = desc,
            groupKey = "todo:${todoClientId}",
            payload =
                buildTodoPayload(
                    id,
                    type,
                    title,
                    description,
                    scheduledDate,
                    scheduledTime,
                    false,
                    alarmMode,
                    false,
                    todoClientId,
                    date,
                    time,
                ),
            actions =
                listOf(
                    buildNotificationAction("todoComplete", context.getString(R.string.common_complete)),
                ),
        )
    }

    private fun scheduleTodoNotificationOrAlarm(
        context: Context,
        prefs: SharedPreferences,
        type: String,
        title: String,
        description: String,
        scheduledDate: ZonedDateTime,
        scheduledTime: ZonedDateTime,
        alarmMode: String? = null,
        todoClientId: String,
        date: ZonedDateTime,
        time: ZonedDateTime,
        isAlarm: Boolean,
    ): Int? {
        val id = HashUtil.fnv1a32(listOf(type, date.getDateString(), "", todoClientId).joinToString(","))
        // The same rule as for routines: only a requested alarm with a mode other than "off" takes
        // the alarm path.
        return if (isAlarm && alarmMode != "off") {
            scheduleTodoAlarm(
                context,
                prefs,
                id,
                type,
                title,
                description,
                scheduledDate,
                scheduledTime,
                alarmMode,
                todoClientId,
                date,
                time,
            )
        } else {
            scheduleTodoNotification(
                context,
                id,
                type,
                title,
                description,
                scheduledDate,
                scheduledTime,
                alarmMode,
                todoClientId,
                date,
                time,
            )
        }
    }

    /**
     * Produces the JSON stored in prefs for the alarm plugin. It starts from the kotlinx encoding
     * of AlarmSettings, then rewrites fadeDuration as an integer, drops iconColor, forces
     * allowAlarmOverlap and iOSBackgroundAudio, writes dateTime as a formatted string, and appends
     * the app payload.
     */
    private fun buildAlarmJson(
        alarmSettings: AlarmSettings,
        payload: String,
    ): String {
        // Encoding and then parsing back gives a JsonObject whose keys can be walked and
        // selectively replaced.
        val alarmMap = Json.parseToJsonElement(Json.encodeToString(alarmSettings)).jsonObject
        // Keys are written in the encoder's order, and a later put with the same key replaces an
        // earlier one.
        val alarmBuilder = kotlinx.serialization.json.buildJsonObject {
            alarmMap.forEach { (key, value) ->
                when (key) {
                    "volumeSettings" ->
                        put(
                            key,
                            kotlinx.serialization.json.buildJsonObject {
                                // Only fadeDuration is rewritten inside volumeSettings; every
                                // other volume key is copied unchanged.
                                value.jsonObject.forEach { (_key, _value) ->
                                    if (_key == "fadeDuration") {
                                        // The Duration becomes whole microseconds, so 5 seconds is
                                        // stored as 5000000. In the vibration-only case
                                        // fadeDuration is null, and the primitive then serialises
                                        // as a JSON null.
                                        put(
                                            _key,
                                            kotlinx.serialization.json.JsonPrimitive(
                                                alarmSettings.volumeSettings.fadeDuration?.toInt(DurationUnit.MICROSECONDS),
                                            ),
                                        )
                                    } else {
                                        put(_key, _value)
                                    }
                                }
                            },
                        )
                    "notificationSettings" ->
                        put(
                            key,
                            kotlinx.serialization.json.buildJsonObject {
                                // The stored copy omits iconColor, while the JSON put on the
                                // broadcast intent in setAlarm still contains it.
                                value.jsonObject.forEach { (_key, _value) ->
                                    if (_key != "iconColor") {
                                        put(
                                            _key,
                                            _value,
                                        )
                                    }
                                }
                            },
                        )
                    "androidFullScreenIntent" -> {
                        // The two extra flags are written right after androidFullScreenIntent.
                        // setAlarm constructs AlarmSettings with the same values, false and true,
                        // so the result is the same whichever of the two writes wins.
                        put(key, value)
                        // Written as explicit primitives so that the stored JSON always carries
                        // these keys, whatever the encoder emits for them.
                        put("allowAlarmOverlap", kotlinx.serialization.json.JsonPrimitive(false))
                        put("iOSBackgroundAudio", kotlinx.serialization.json.JsonPrimitive(true))
                    }
                    "dateTime" ->
                        put(
                            key,
                            kotlinx.serialization.json.JsonPrimitive(
                                SimpleDateFormat(
                                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                                    Locale.getDefault(),
                                ).format(alarmSettings.dateTime),
                            ),
                        )
                    else -> put(key, value)
                }
            }
            // The payload is added last. getAlarms reads this field back so that the reset methods
            // can find an alarm's type, date, time and owner.
            put("payload", kotlinx.serialization.json.JsonPrimitive(payload))
        }
        // The stored string is compact JSON of the rebuilt object, not the plain encoding of
        // AlarmSettings.
        return Json.encodeToString(
            alarmBuilder,
        )
    }

    /**
     * Registers one alarm for the alarm plugin in two places: the prefs entry that the plugin and
     * getAlarms read, and an exact RTC_WAKEUP broadcast to AlarmReceiver under request code id.
     * Returns the id on success, and null when the mode is "off" or registration throws.
     */
    private fun setAlarm(
        context: Context,
        prefs: SharedPreferences,
        scheduledDate: ZonedDateTime,
        scheduledTime: ZonedDateTime,
        alarmMode: String?,
        id: Int,
        notificationTitle: String,
        notificationDesc: String,
        payload: String,
    ): Int? {
        // The "off" mode exits before anything is written, so neither a prefs entry nor a
        // broadcast is left behind.
        if (alarmMode == "off") return null
        // The date and time are merged and written out as a wall-clock string. Parsing it as
        // LocalDateTime drops any zone, so atZone below reads that clock value in the device's
        // zone.
        val dateTime = DateUtil.buildDateTime(scheduledDate, scheduledTime)
        val dateTimeString = dateTime.getDatetimeString()
        val alarmDateTime =
            LocalDateTime
                .parse(
                    dateTimeString,
                    DateUtil.datetimeFormatter,
                ).atZone(ZoneId.systemDefault())
                .toInstant()
        // The alarm plugin's settings model takes a java.util.Date, hence the conversion from
        // Instant.
        val alarmDate = Date.from(alarmDateTime)
        // Only the exact string "onlyVibration" selects silence. Any other mode that reaches here,
        // including "all" or null, uses the alarm sound.
        val isOnlyVibration = alarmMode == "onlyVibration"
        // The vibration-only case still plays a file, just a blank one. The loopAudio and vibrate
        // flags below apply in both cases.
        val audioPath = if (isOnlyVibration) "assets/audio/blank.mp3" else "assets/audio/alarm.mp3"
        // Vibration-only leaves volume and fade null; the sound case uses volume 0.8 with a
        // 5-second fade. volumeEnforced is false and fadeSteps is empty in both.
        val volumeSettings =
            if (isOnlyVibration) {
                VolumeSettings(
                    volume = null,
                    fadeDuration = null,
                    volumeEnforced = false,
                    fadeSteps = emptyList(),
                )
            } else {
                VolumeSettings(
                    volume = 0.8,
                    fadeDuration = 5.seconds,
                    volumeEnforced = false,
                    fadeSteps = emptyList(),
                )
            }
        // These texts appear in the alarm plugin's notification while the alarm rings; the stop
        // button label comes from app resources.
        val notificationSettings =
            NotificationSettings(
                title = notificationTitle,
                body = notificationDesc,
                stopButton = context.getString(R.string.common_stop_alarm),
                icon = "logo_white",
                iconColor = getPrimary().toArgb(),
            )

        // The id is both the PendingIntent request code and the prefs key suffix, which is what
        // lets stopAlarm and getAlarms find this alarm again later.
        val alarmSettings =
            AlarmSettings(
                id = id,
                dateTime = alarmDate,
                assetAudioPath = audioPath,
                loopAudio = true,
                vibrate = true,
                warningNotificationOnKill = false,
                androidFullScreenIntent = true,
                allowAlarmOverlap = false,
                iOSBackgroundAudio = true,
                volumeSettings = volumeSettings,
                notificationSettings = notificationSettings,
            )

        // The intent gets the plain kotlinx encoding, while prefs get the reshaped JSON from
        // buildAlarmJson. The two copies differ in format.
        val json = Json.encodeToString(alarmSettings)
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("id", id)
        intent.putExtra("alarmSettings", json)

        // The trigger moment is computed in epoch milliseconds from the Date built above.
        val triggerTime = alarmSettings.dateTime.time
        // Integer division rounds toward zero. For example, 90,500 ms ahead gives 90, and the
        // trigger below becomes now plus 90,000 ms. A moment already past gives a non-positive
        // delay, and AlarmManager fires such a trigger at once.
        val delayInSeconds = (triggerTime - System.currentTimeMillis()) / 1000

        // The prefs entry is written before the AlarmManager call, so if that call fails below the
        // entry stays in prefs even though null is returned. apply() writes asynchronously.
        val editor = prefs.edit()
        val prefsJson = buildAlarmJson(alarmSettings, payload)
        // Writing under an existing id replaces the earlier entry, which keeps the prefs entry in
        // step with the overwriting PendingIntent below.
        editor.putString("flutter.__alarm_id__$id", prefsJson)
        editor.apply()

        try {
            // Recomputed against a new clock reading, so the few milliseconds spent writing prefs
            // are not subtracted from the delay.
            val triggerTimeMillis = System.currentTimeMillis() + delayInSeconds * 1000
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // id, so re-registering a slot changes the alarm rather than adding another.
            val pendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    id,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
                    ?: throw IllegalStateException("AlarmManager not available")
            // The exact, idle-allowed variant is used so the alarm still fires while the device is
            // in doze.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerTimeMillis,
                pendingIntent,
            )
            // Only reached after AlarmManager accepted the PendingIntent.
            return id
        } catch (e: ClassCastException) {
            io.flutter.Log.e("notification", "AlarmManager service type casting failed", e)
        } catch (e: IllegalStateException) {
            io.flutter.Log.e("notification", "AlarmManager service not available", e)
        } catch (e: Exception) {
            io.flutter.Log.e("notification", "Error in handling delayed alarm", e)
        }
        // Every failure ends with null, so the caller registers nothing and leaves the older
        // entries for this slot uncancelled.
        return null
    }

    /**
     * Orders the confirm list. Schedules whose period began before today come first, by period
     * start; then schedules with a time, by time; then untimed ones, by createdAt. nowSod supplies
     * the day boundary.
     */
    private fun sortedUncompletedSchedules(
        list: List<UncompletedSchedule>,
        nowSod: ZonedDateTime,
    ): List<UncompletedSchedule> {
        // The comparator parses the strings on every comparison. The lists here are single confirm
        // lists, so this is repeated per pair rather than cached.
        return list.sortedWith { schedule1, schedule2 ->
            val schedule1PeriodStartAt =
                schedule1.periodStartAt?.let { datetimeString ->
                    DateUtil.datetimeFromString(datetimeString)
                }
            val schedule2PeriodStartAt =
                schedule2.periodStartAt?.let { datetimeString ->
                    DateUtil.datetimeFromString(datetimeString)
                }
            val schedule1CreatedAt = schedule1.createdAt
            val schedule2CreatedAt = schedule2.createdAt
            // If either schedule lacks a period start or a createdAt, the pair counts as equal and
            // keeps its input order.
            if (schedule1PeriodStartAt == null || schedule2PeriodStartAt == null || schedule1CreatedAt == null || schedule2CreatedAt == null) {
                return@sortedWith 0
            }
            // A null time stays null and only affects the timed-before-untimed stages below.
            val schedule1Time =
                schedule1.time?.let { timeString ->
                    DateUtil.timeFromString(timeString)
                }
            val schedule2Time =
                schedule2.time?.let { timeString ->
                    DateUtil.timeFromString(timeString)
                }
            // Compares calendar days, not instants. A period that began at any hour yesterday
            // counts as started earlier, and one that began today does not.
            val schedule1StartMoreThanOneDay = schedule1PeriodStartAt.getStartOfDay().isBefore(nowSod.getStartOfDay())
            val schedule2StartMoreThanOneDay = schedule2PeriodStartAt.getStartOfDay().isBefore(nowSod.getStartOfDay())
            // Among schedules that both began before today, the earlier start comes first; equal
            // starts fall through to the time stages.
            if (schedule1StartMoreThanOneDay && schedule2StartMoreThanOneDay) {
                val schedule2CompareSchedule1PeriodStart = schedule1PeriodStartAt.compareTo(schedule2PeriodStartAt)
                if (schedule2CompareSchedule1PeriodStart != 0) return@sortedWith schedule2CompareSchedule1PeriodStart
            }
            // A schedule that began before today comes before one that began today or later.
            if (schedule1StartMoreThanOneDay) {
                return@sortedWith -1
            }
            if (schedule2StartMoreThanOneDay) {
                return@sortedWith 1
            }
            // Two timed schedules are ordered by time, earliest first.
            if (schedule1Time != null && schedule2Time != null) {
                val schedule2CompareSchedule1Time = schedule1Time.compareTo(schedule2Time)
                if (schedule2CompareSchedule1Time != 0) return@sortedWith schedule2CompareSchedule1Time
            }
            // A timed schedule comes before an untimed one.
            if (schedule1Time != null) {
                return@sortedWith -1
            }
            if (schedule2Time != null) {
                return@sortedWith 1
            }
            // The last tie-break is createdAt, ascending; both values are known to be non-null
            // here.
            return@sortedWith schedule1CreatedAt.compareTo(schedule2CreatedAt)
        }
    }

    private fun sortedUncompletedTodos(list: List<UncompletedTodo>): List<UncompletedTodo> {
        // Within this list all times are present, so the time stage decides first.
        val listOne = list.filter { it.scheduledTime != null }.sortedWith { todo1, todo2 -> compareTodoUndone(todo1, todo2) }
        val listTwo = list.filter { it.scheduledTime == null }.sortedWith { todo1, todo2 -> compareTodoUndone(todo1, todo2) }
        var idx = 0
        return listOne.fold(mutableListOf<UncompletedTodo>()) { acc, value ->
            while (idx < listTwo.size && compareTodoUndone(listTwo[idx], value) < 0) {
                acc.add(listTwo[idx])
                idx++
            }
            acc.add(value)
            acc
        } + listTwo.subList(idx, listTwo.size)
    }

    /**
     * Cancels only the AlarmManager broadcast that setAlarm registered under this id. The prefs
     * entry and any notification shown by the alarm plugin are left as they are.
     */
    private fun stopAlarm(
        context: Context,
        idForCancel: Int,
    ) {
        // The component and request code must match those used in setAlarm; extras are not needed
        // for the PendingIntent to match.
        val intent = Intent(context, AlarmReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(context, idForCancel, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Cancelling an id that has no pending broadcast does nothing.
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Called when a routine slot is marked done. Today's alarms and notifications for the slot are
     * removed, and today's routine confirm is rebuilt without the slot, or removed if nothing
     * remains. The activity's scheduleId and time identify the slot.
     */
    fun resetWhenRoutineDone(
        context: Context,
        ds: DataService,
        activity: NewTaskScheduleActivity,
    ) {
        // The same prefs file the Flutter side uses, through the application context so that the
        // caller's context does not matter.
        val prefs: SharedPreferences =
            context.applicationContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // Both lists are read once, before any change, so the cancellations below act on this
        // snapshot and never see entries this method registers.
        val notifications = getScheduledNotifications(context)
        val alarms = getAlarms(prefs)
        // Only its date string is used, to select entries whose payload scheduledDate is today.
        val nowSod = DateUtil.currentDate

        val registeredIds = mutableListOf<Int>()
        val alarmsToCancel = mutableListOf<Int>()
        val notificationsToCancel = mutableListOf<Int>()

        val gson = Gson()
        // Scans the stored alarms. Only routine-type alarms scheduled to fire today and belonging
        // to this slot are collected for stopAlarm.
        alarms.forEach {
            val details = gson.fromJson(it.payload, Map::class.java)
            val resDate = details["scheduledDate"] as? String
            if (resDate == null) return@forEach

            val todayDate = nowSod.getDateString()
            // The comparison is on scheduledDate, the firing date, so a reminder firing today for
            // a slot on another day is still checked against the slot's time.
            if (resDate != todayDate) return@forEach

            val itType = details["type"] as? String
            if (itType == null) return@forEach

            when (itType) {
                "routine", "routineReminder" -> {
                    val scheduleId = details["scheduleId"] as? String
                    val time = details["time"] as? String
                    val activityScheduleId = activity.scheduleId
                    // When the activity has no time both sides can be null, and null equals null,
                    // so a payload without "time" matches an untimed slot.
                    val activityTime = activity.time?.let { it.getTimeString() }
                    // Both the slot alarm and its reminder match here, because both payloads carry
                    // the slot's scheduleId and time.
                    if (scheduleId == activityScheduleId && time == activityTime) {
                        alarmsToCancel.add(it.id)
                    }
                }

                else -> return@forEach
            }
        }

        // Scans the plugin notifications for two cases: today's routine confirm, which is rebuilt,
        // and routine entries for this slot, which are cancelled. Other types fall through the
        // when and are ignored.
        for (notification in notifications) {
            val details = gson.fromJson(notification.payload, Map::class.java)
            val resDate = details["scheduledDate"] as? String
            if (resDate == null) continue

            val todayDate = nowSod.getDateString()
            if (resDate != todayDate) continue

            val itType = details["type"] as? String
            if (itType == null) continue

            when (itType) {
                "todayCompletedRoutinesConfirm" -> {
                    val enabled = ds.todayCompletedTasksConfirmNotificationEnabled
                    val time = ds.todayCompletedTasksConfirmNotificationTime
                    if (enabled) {
                        // The confirm time from settings is placed on today. If it is still ahead
                        // of now, the confirm gets rebuilt; if it is at or before now, the entry
                        // is skipped.
                        val dt = DateUtil.buildDateTime(nowSod, time)
                        // the confirm time has passed: skip it and scan the remaining notifications
                        if (dt <= ZonedDateTime.now().getAsUTC()) {
                            continue
                        }
                        // Gson parses the payload's "schedules" into untyped maps, so it is
                        // serialised again and parsed as Array<UncompletedSchedule>. The filter
                        // then drops the schedule with this slot's scheduleId and time.
                        val schedules =
                            gson.fromJson(gson.toJson(details["schedules"]), Array<UncompletedSchedule>::class.java)
                                .filter { schedule ->
                                    val scheduleId = schedule.scheduleId
                                    val time = schedule.time
                                    val activityScheduleId = activity.scheduleId
                                    val activityTime = activity.time?.let { it.getTimeString() }
                                    !(scheduleId == activityScheduleId && time == activityTime)
                                }
                        // Once the last uncompleted schedule is done, the whole confirm is
                        // cancelled instead of rescheduled with an empty body.
                        if (schedules.isEmpty()) {
                            notificationsToCancel.add(notification.id)
                            continue
                        }
                        // Rescheduling uses the id from type and today's date, which normally
                        // equals the existing confirm's id, so the plugin entry is replaced in
                        // place.
                        val willBeId = scheduleTodayCompletedRoutinesConfirm(context, nowSod, time, schedules)
                        if (willBeId != null) {
                            registeredIds.add(willBeId)
                            // The old confirm is cancelled only if the new id differs, because
                            // cancelling a shared id would remove the notification just
                            // registered.
                            if (willBeId != notification.id) notificationsToCancel.add(notification.id)
                        }
                    } else {
                        // As in the passed-time case, a disabled setting skips only this entry.
                        continue
                    }
                }

                "routine", "routineReminder" -> {
                    val scheduleId = details["scheduleId"] as? String
                    val time = details["time"] as? String
                    val activityScheduleId = activity.scheduleId
                    val activityTime = activity.time?.let { it.getTimeString() }
                    // Matches both the routine and routineReminder notifications of the slot,
                    // since both payloads carry the slot's scheduleId and time.
                    if (scheduleId == activityScheduleId && time == activityTime) {
                        notificationsToCancel.add(notification.id)
                    }
                }
            }
        }

        // Cancellation runs only after both scans, so the loops above read an unchanged snapshot.
        notificationsToCancel.forEach {
            cancelNotifications(context, it)
        }

        // Alarms are stopped through AlarmManager only; their prefs entries stay and getAlarms
        // will still list them later.
        alarmsToCancel.forEach {
            stopAlarm(context, it)
        }

        // registeredIds holds the ids just scheduled and is used solely for this log.
        Log.d("notification", "등록된 알림 ID: $registeredIds")
        Log.d("notification", "취소된 알림 ID: $notificationsToCancel")
        Log.d("notification", "취소된 알람 ID: $alarmsToCancel")
    }

    /**
     * Called when a routine slot goes back to not done. The slot and its reminder are registered
     * again if still in the future, older duplicates are cancelled, and today's routine confirm is
     * rebuilt to include this slot. Registration happens first, so cancel lists can exclude the
     * fresh ids.
     */
    fun resetWhenRoutineUndone(
        context: Context,
        ds: DataService,
        taskId: String,
        title: String,
        titleWithTargetAmount: String,
        targetAmount: Int,
        registeredAlarm: Boolean,
        taskNotificationTime: ZonedDateTime?,
        createdAt: ZonedDateTime,
        periodLastDate: ZonedDateTime,
        activity: NewTaskScheduleActivity,
    ) {
        val prefs: SharedPreferences =
            context.applicationContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        val notifications = getScheduledNotifications(context)
        val alarms = getAlarms(prefs)

        // The alarm mode falls back to "all" when the key is absent, which permits an alarm when
        // registeredAlarm is true.
        val rawAlarmMode = prefs.getString("flutter.StorageKey.alarmMode", "all")
        // This one reading of now is used for every future check below.
        val nowDate = ZonedDateTime.now()
        val nowSodUtc = nowDate.getStartOfDay().getAsUTC()
        // With no activity time there is no slot moment, so neither the slot nor its reminder is
        // registered; only the confirm part can run.
        val scheduleTime = activity.time?.let { DateUtil.buildDateTime(activity.date, it) }
        // The epoch seconds of taskNotificationTime are subtracted from the slot. For example, a
        // value whose epoch second is 600 puts the reminder 10 minutes before the slot.
        val reminderDate = taskNotificationTime?.let { scheduleTime?.minusSeconds(it.toEpochSecond()) }

        val registeredIds = mutableListOf<Int>()
        val alarmsToCancel = mutableListOf<Int>()
        val notificationsToCancel = mutableListOf<Int>()

        val gson = Gson()

        // Both registrations sit under this check, since the reminder moment is derived from the
        // slot moment.
        if (scheduleTime != null) {
            // A slot already past gets no new entry and causes no cancellations.
            if (scheduleTime > nowDate.getAsUTC()) {
                // The routine notification's body is empty and its title carries the target
                // amount. registeredAlarm decides whether an alarm is attempted.
                val realNotificationId =
                    scheduleRoutineScheduleNotificationOrAlarm(
                        context = context,
                        prefs = prefs,
                        type = "routine",
                        title = titleWithTargetAmount,
                        description = "",
                        scheduledDate = scheduleTime,
                        scheduledTime = scheduleTime,
                        alarmMode = rawAlarmMode,
                        userId = activity.userId,
                        taskId = taskId,
                        scheduleId = activity.scheduleId,
                        date = scheduleTime,
                        time = scheduleTime,
                        periodFrom = activity.periodFrom,
                        periodTo = activity.periodTo,
                        targetAmount = targetAmount,
                        isAlarm = registeredAlarm,
                    )
                // Cancellations are collected only after a successful registration, so a failure
                // leaves the old entries in place and the slot still gets notified.
                if (realNotificationId != null) {
                    registeredIds.add(realNotificationId)
                    // Older notifications for the same slot are cancelled, leaving out the id just
                    // registered.
                    notificationsToCancel.addAll(
                        getRoutineIdsForCancel(
                            alarms = alarms,
                            notification = notifications,
                            gson = gson,
                            activity = activity,
                            scheduledTime = scheduleTime,
                            type = "routine",
                            idForCancel = realNotificationId,
                            isAlarm = false,
                        ),
                    )
                    // 알람은 켜져 있어도 끄기
                    alarmsToCancel.addAll(
                        getRoutineIdsForCancel(
                            alarms = alarms,
                            notification = notifications,
                            gson = gson,
                            activity = activity,
                            scheduledTime = scheduleTime,
                            type = "routine",
                            idForCancel = realNotificationId,
                            isAlarm = true,
                        ),
                    )
                }
            }
            // The reminder is registered only while its moment is still ahead, even if the slot
            // itself already passed the check above.
            if (reminderDate != null && reminderDate > nowDate.getAsUTC()) {
                // A reminder is always a notification, since isAlarm is false. No alarmMode is
                // passed, so the default of null applies.
                val reminderNotificationId =
                    scheduleRoutineScheduleNotificationOrAlarm(
                        context = context,
                        prefs = prefs,
                        type = "routineReminder",
                        title = titleWithTargetAmount,
                        description = buildReminderDescription(scheduleTime, ds.timePattern),
                        scheduledDate = reminderDate,
                        scheduledTime = reminderDate,
                        userId = activity.userId,
                        taskId = taskId,
                        scheduleId = activity.scheduleId,
                        date = scheduleTime,
                        time = scheduleTime,
                        periodFrom = activity.periodFrom,
                        periodTo = activity.periodTo,
                        targetAmount = targetAmount,
                        isAlarm = false,
                    )
                // Only older reminder notifications are cancelled here; reminder alarms are not
                // looked up because reminders never use the alarm path.
                if (reminderNotificationId != null) {
                    registeredIds.add(reminderNotificationId)
                    notificationsToCancel.addAll(
                        getRoutineIdsForCancel(
                            alarms = alarms,
                            notification = notifications,
                            gson = gson,
                            activity = activity,
                            scheduledTime = scheduleTime,
                            type = "routineReminder",
                            idForCancel = reminderNotificationId,
                            isAlarm = false,
                        ),
                    )
                }
            }
        }

        // The confirm settings come from ds, not from prefs.
        val enabled = ds.todayCompletedTasksConfirmNotificationEnabled
        val time = ds.todayCompletedTasksConfirmNotificationTime

        // All three must hold: the setting is enabled, periodLastDate is not after the start of
        // today (in UTC), and today's confirm time is still ahead of now.
        if (enabled &&
            periodLastDate <= nowSodUtc &&
            DateUtil.buildDateTime(nowSodUtc, time) > nowDate.getAsUTC()
        ) {
            // Only today's routine confirms are considered, matched by type and scheduledDate.
            val todayCompletedRoutinesConfirmsNow =
                notifications
                    .filter { notification ->
                        val details = gson.fromJson(notification.payload, Map::class.java)
                        val itType = details["type"] as? String
                        val itDate = details["scheduledDate"] as? String
                        itType == "todayCompletedRoutinesConfirm" &&
                            itDate == nowSodUtc.getDateString()
                    }
            val todayCompletedRoutinesConfirmSchedulesNow = mutableListOf<UncompletedSchedule>()
            // The list is seeded only from the first matching confirm; with none it starts empty
            // and holds just this slot after the append.
            todayCompletedRoutinesConfirmsNow.firstOrNull()?.let { notification ->
                val details = gson.fromJson(notification.payload, Map::class.java)
                todayCompletedRoutinesConfirmSchedulesNow.addAll(
                    gson.fromJson(gson.toJson(details["schedules"]), Array<UncompletedSchedule>::class.java),
                )
            }
            // The slot is removed before it is added back, so marking undone twice does not list
            // it twice.
            val todayCompletedRoutinesConfirmSchedulesNowWithoutCurrent =
                todayCompletedRoutinesConfirmSchedulesNow.filter { schedule ->
                    val scheduleId = schedule.scheduleId
                    val time = schedule.time
                    !(scheduleId == activity.scheduleId && time == activity.time?.let { it.getTimeString() })
                }
            // The entry is rebuilt from the arguments and activity. periodStartAt and createdAt
            // are filled so that sortedUncompletedSchedules can place it.
            val todayCompletedRoutinesConfirmSchedulesWillBe =
                todayCompletedRoutinesConfirmSchedulesNowWithoutCurrent +
                    listOf(
                        UncompletedSchedule(
                            taskId = taskId,
                            scheduleId = activity.scheduleId,
                            title = title,
                            periodStartAt = activity.periodFrom.getDatetimeString(),
                            time = activity.time?.let { it.getTimeString() },
                            createdAt = createdAt.toEpochSecond(),
                        ),
                    )
            // Sorting uses the UTC start of today as the day boundary.
            val todayCompletedRoutinesConfirmSchedules =
                sortedUncompletedSchedules(
                    todayCompletedRoutinesConfirmSchedulesWillBe,
                    nowSodUtc,
                )

            if (todayCompletedRoutinesConfirmSchedules.isNotEmpty()) {
                val willBeId =
                    scheduleTodayCompletedRoutinesConfirm(
                        context = context,
                        scheduledDate = nowSodUtc,
                        scheduledTime = time,
                        schedules = todayCompletedRoutinesConfirmSchedules,
                    )
                // Every other confirm found for today with a different id is cancelled, so only
                // the one just registered remains.
                if (willBeId != null) {
                    registeredIds.add(willBeId)
                    // An existing confirm with the same id is kept, because registration already
                    // replaced it.
                    todayCompletedRoutinesConfirmsNow.forEach { notification ->
                        if (willBeId != notification.id) {
                            notificationsToCancel.add(notification.id)
                        }
                    }
                }
            }
        }

        notificationsToCancel.forEach {
            cancelNotifications(context, it)
        }

        alarmsToCancel.forEach {
            stopAlarm(context, it)
        }

        Log.d("notification", "등록된 알림 ID: $registeredIds")
        Log.d("notification", "취소된 알림 ID: $notificationsToCancel")
        Log.d("notification", "취소된 알람 ID: $alarmsToCancel")
    }

    fun resetWhenTodoDone(
        context: Context,
        ds: DataService,
        todoClientId: String,
    ) {
        val prefs: SharedPreferences =
            context.applicationContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        val notifications = getScheduledNotifications(context)
        val alarms = getAlarms(prefs)
        val nowSod = DateUtil.currentDate

        val registeredIds = mutableListOf<Int>()
        val alarmsToCancel = mutableListOf<Int>()
        val notificationsToCancel = mutableListOf<Int>()

        val gson = Gson()
        alarms.forEach {
            val details = gson.fromJson(it.payload, Map::class.java)
            val resDate = details["scheduledDate"] as? String
            if (resDate == null) return@forEach

            val todayDate = nowSod.getDateString()
            if (resDate != todayDate) return@forEach

            val itType = details["type"] as? String
            if (itType == null) return@forEach

            when (itType) {
                "todo", "todoReminder" -> {
                    val itTodoClientId = details["todoClientId"] as? String
                    if (itTodoClientId == todoClientId) {
                        alarmsToCancel.add(it.id)
                    }
                }

                else -> return@forEach
            }
        }

        for (notification in notifications) {
            val details = gson.fromJson(notification.payload, Map::class.java)
            val resDate = details["scheduledDate"] as? String
            if (resDate == null) continue

            val todayDate = nowSod.getDateString()
            if (resDate != todayDate) continue

            val itType = details["type"] as? String
            if (itType == null) continue

            when (itType) {
                "todayCompletedTodosConfirm" -> {
                    // Same gating as the routine case: the confirm is only rebuilt while enabled
                    // and while today's confirm time is still ahead.
                    val enabled = ds.todayCompletedTasksConfirmNotificationEnabled
                    val time = ds.todayCompletedTasksConfirmNotificationTime
                    if (enabled) {
                        val dt = DateUtil.buildDateTime(nowSod, time)
                        // the confirm time has passed: skip it and scan the remaining notifications
                        if (dt <= ZonedDateTime.now().getAsUTC()) {
                            continue
                        }
                        val todos =
                            gson.fromJson(gson.toJson(details["todos"]), Array<UncompletedTodo>::class.java)
                                .filter { todo ->
                                    todo.todoClientId != todoClientId
                                }
                        if (todos.isEmpty()) {
                            notificationsToCancel.add(notification.id)
                            continue
                        }
                        // The id depends on type and date only, so this normally replaces the
                        // existing confirm in place.
                        val willBeId = scheduleTodayCompletedTodosConfirm(context, nowSod, time, todos)
                        if (willBeId != null) {
                            registeredIds.add(willBeId)
                            if (willBeId != notification.id) notificationsToCancel.add(notification.id)
                        }
                    } else {
                        // As with the passed-time case, a disabled setting skips only this entry.
                        continue
                    }
                }

                "todo", "todoReminder" -> {
                    val itTodoClientId = details["todoClientId"] as? String
                    if (itTodoClientId == todoClientId) {
                        notificationsToCancel.add(notification.id)
                    }
                }
            }
        }

        notificationsToCancel.forEach {
            cancelNotifications(context, it)
        }

        alarmsToCancel.forEach {
            stopAlarm(context, it)
        }

        Log.d("notification", "등록된 알림 ID: $registeredIds")
        Log.d("notification", "취소된 알림 ID: $notificationsToCancel")
        Log.d("notification", "취소된 알람 ID: $alarmsToCancel")
    }

    fun resetWhenTodoUndone(
        context: Context,
        ds: DataService,
        todoClientId: String,
        title: String,
        todoScheduledDate: ZonedDateTime?,
        todoScheduledTime: ZonedDateTime?,
        todoRegisteredAlarm: Boolean,
        todoSortOrder: Int,
        todoNotificationTime: ZonedDateTime?,
        createdAt: ZonedDateTime,
    ) {
        val prefs: SharedPreferences =
            context.applicationContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        val notifications = getScheduledNotifications(context)
        val alarms = getAlarms(prefs)

        val rawAlarmMode = prefs.getString("flutter.StorageKey.alarmMode", "all")
        val nowDate = ZonedDateTime.now()
        // nowSod is the UTC start of today and serves as the confirm's date and time base.
        val nowSod = nowDate.getStartOfDay().getAsUTC()
        val scheduledDateTime = if (todoScheduledDate != null && todoScheduledTime != null) DateUtil.buildDateTime(todoScheduledDate, todoScheduledTime) else null
        val reminderDate = todoNotificationTime?.let { scheduledDateTime?.minusSeconds(it.toEpochSecond()) }

        val registeredIds = mutableListOf<Int>()
        val alarmsToCancel = mutableListOf<Int>()
        val notificationsToCancel = mutableListOf<Int>()

        val gson = Gson()

        // Both registrations depend on a full date and time, since the reminder is derived from
        // it.
        if (scheduledDateTime != null) {
            if (scheduledDateTime > nowDate.getAsUTC()) {
                val realNotificationId =
                    scheduleTodoNotificationOrAlarm(
                        context = context,
                        prefs = prefs,
                        type = "todo",
                        title = title,
                        description = "",
                        scheduledDate = scheduledDateTime,
                        scheduledTime = scheduledDateTime,
                        alarmMode = rawAlarmMode,
                        todoClientId = todoClientId,
                        date = scheduledDateTime,
                        time = scheduledDateTime,
                        isAlarm = todoRegisteredAlarm,
                    )
                if (realNotificationId != null) {
                    registeredIds.add(realNotificationId)
                    notificationsToCancel.addAll(
                        getTodoIdsForCancel(
                            alarms = alarms,
                            notification = notifications,
                            gson = gson,
                            todoClientId = todoClientId,
                            scheduledTime = scheduledDateTime,
                            type = "todo",
                            idForCancel = realNotificationId,
                            isAlarm = false,
                        ),
                    )
                    // 알람은 켜져 있어도 끄기
                    alarmsToCancel.addAll(
                        getTodoIdsForCancel(
                            alarms = alarms,
                            notification = notifications,
                            gson = gson,
                            todoClientId = todoClientId,
                            scheduledTime = scheduledDateTime,
                            type = "todo",
                            idForCancel = realNotificationId,
                            isAlarm = true,
                        ),
                    )
                }
            }
            if (reminderDate != null && reminderDate > nowDate.getAsUTC()) {
                val reminderNotificationId =
                    scheduleTodoNotificationOrAlarm(
                        context = context,
                        prefs = prefs,
                        type = "todoReminder",
                        title = title,
                        description = buildReminderDescription(scheduledDateTime, ds.timePattern),
                        scheduledDate = reminderDate,
                        scheduledTime = reminderDate,
                        todoClientId = todoClientId,
                        date = scheduledDateTime,
                        time = scheduledDateTime,
                        isAlarm = false,
                    )
                if (reminderNotificationId != null) {
                    registeredIds.add(reminderNotificationId)
                    notificationsToCancel.addAll(
                        getTodoIdsForCancel(
                            alarms = alarms,
                            notification = notifications,
                            gson = gson,
                            todoClientId = todoClientId,
                            scheduledTime = scheduledDateTime,
                            type = "todoReminder",
                            idForCancel = reminderNotificationId,
                            isAlarm = false,
                        ),
                    )
                }
            }
        }

        val enabled = ds.todayCompletedTasksConfirmNotificationEnabled
        val time = ds.todayCompletedTasksConfirmNotificationTime

        if (enabled &&
            todoScheduledDate != null &&
            DateUtil.buildDateTime(nowSod, time) > nowDate.getAsUTC()
        ) {
            // Confirms are matched by type only, without checking that their scheduledDate is
            // today.
            val todayCompletedTodosConfirmsNow =
                notifications
                    .filter { notification ->
                        val details = gson.fromJson(notification.payload, Map::class.java)
                        // The comparison works on the untyped map value, which equals the string
                        // only when the payload's "type" is exactly this text.
                        details["type"] == "todayCompletedTodosConfirm"
                    }
            val todayCompletedTodosConfirmTodosNow = mutableListOf<UncompletedTodo>()
            // As with routines, only the first confirm found seeds the list.
            todayCompletedTodosConfirmsNow.firstOrNull()?.let { notification ->
                val details = gson.fromJson(notification.payload, Map::class.java)
                todayCompletedTodosConfirmTodosNow.addAll(
                    gson.fromJson(gson.toJson(details["todos"]), Array<UncompletedTodo>::class.java),
                )
            }
            val todayCompletedTodosConfirmTodosNowWithoutCurrent =
                todayCompletedTodosConfirmTodosNow.filter { todo ->
                    val itTodoClientId = todo.todoClientId
                    itTodoClientId != todoClientId
                }
            // The appended entry carries sortOrder, the time string and createdAt, the fields that
            // compareTodoUndone uses to place it.
            val todayCompletedTodosConfirmTodosWillBe =
                todayCompletedTodosConfirmTodosNowWithoutCurrent +
                    listOf(
                        UncompletedTodo(
                            todoClientId = todoClientId,
                            title = title,
                            sortOrder = todoSortOrder,
                            scheduledTime = todoScheduledTime?.let { it.getTimeString() },
                            createdAt = createdAt.toEpochSecond(),
                        ),
                    )
            val todayCompletedTodosConfirmTodos =
                sortedUncompletedTodos(
                    todayCompletedTodosConfirmTodosWillBe,
                )

            if (todayCompletedTodosConfirmTodos.isNotEmpty()) {
                val willBeId =
                    scheduleTodayCompletedTodosConfirm(
                        context = context,
                        scheduledDate = nowSod,
                        scheduledTime = time,
                        todos = todayCompletedTodosConfirmTodos,
                    )
                // Confirms whose id differs from the new one are cancelled; one that shares the id
                // was already replaced by the registration.
                if (willBeId != null) {
                    registeredIds.add(willBeId)
                    todayCompletedTodosConfirmsNow.forEach { notification ->
                        if (willBeId != notification.id) {
                            notificationsToCancel.add(notification.id)
                        }
                    }
                }
            }
        }

        notificationsToCancel.forEach {
            cancelNotifications(context, it)
        }

        alarmsToCancel.forEach {
            stopAlarm(context, it)
        }

        Log.d("notification", "등록된 알림 ID: $registeredIds")
        Log.d("notification", "취소된 알림 ID: $notificationsToCancel")
        Log.d("notification", "취소된 알람 ID: $alarmsToCancel")
    }
}

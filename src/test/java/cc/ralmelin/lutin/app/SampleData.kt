package cc.ralmelin.lutin.app

import androidx.core.content.edit
import java.time.LocalDate

/** App data as the Flutter side saves it in the HomeWidgetPreferences file. */
object SampleData {
    /**
     * A getter, so it is read again on each use, as an ISO date.
     */
    val today: String get() = LocalDate.now().toString()

    /**
     * List parameters go inside the brackets as they are, so callers pass ready JSON elements such
     * as "\"23:59:00\""; a null target or days prints as JSON null.
     */
    fun schedule(
        id: String, unit: String = "day", times: String = "", target: Int? = null, days: Int? = null,
        interval: Int = 1, activeCount: Int = 0, weekDays: String = "", monthDays: String = "",
        monthWeeks: String = "", yearMonths: String = "",
    ) = """{"id":"$id","interval":$interval,"intervalUnit":"$unit","activeCount":$activeCount,"days":$days,
        "targetAmount":$target,"targetAmountUnit":null,"times":[$times],"weekDays":[$weekDays],"monthDays":[$monthDays],
        "monthWeeks":[$monthWeeks],"yearMonths":[$yearMonths],"startAt":null,"endAt":null,"pausedAt":null,
        "notificationEnabled":true,"remindBefore":null,"createdAt":"2025-01-01"}"""

    fun routine(id: String, title: String, schedules: String, tags: String = "", startAt: String = "2025-01-01") =
        """{"id":"$id","type":"routine","title":"$title","color":"#FF3F7FD9","startAt":"$startAt","endAt":null,
        "schedules":[$schedules],"tags":[$tags],"mainEntry":null}"""

    /**
     * doneAt and time are quoted only when set; otherwise the literal null is written.
     */
    fun todo(id: String, title: String, time: String? = null, doneAt: String? = null, sortOrder: Int = 0) =
        """{"clientId":"$id","title":"$title","startAt":"$today","doneAt":${doneAt?.let { "\"$it\"" }},
        "scheduledDate":"$today","scheduledTime":${time?.let { "\"$it\"" }},"alarmEnabled":false,"remindBefore":null,
        "sortOrder":$sortOrder,"createdAt":"2025-01-01"}"""

    val routines: String
        get() = "[" + routine("r1", "Morning run", schedule("s1", times = "\"23:59:00\"")) + "," +
            routine("r2", "Read a book", schedule("s2", target = 3), "{\"id\":\"t1\"}") + "]"
    val todos: String get() = "[" + todo("d1", "Buy milk", time = "23:30:00") + "," + todo("d2", "Call mom") + "]"
    const val TAGS = """[{"id":"t1","title":"Health","color":"#FF3CA55C"}]"""

    /** Two routines, two todos and a tag, with no purchase flag. */
    fun save() = WidgetHost.appData.edit {
        putString("routines", routines)
        putString("todos", todos)
        putString("tags", TAGS)
    }
}

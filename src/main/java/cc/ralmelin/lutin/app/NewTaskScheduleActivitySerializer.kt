/*
 * Gson turns a NewTaskScheduleActivity into a JSON object through this serializer. The date fields
 * are written through the getDateString and getTimeString helpers, and the other fields are copied
 * as plain properties.
 */
package cc.ralmelin.lutin.app

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class NewTaskScheduleActivitySerializer : JsonSerializer<NewTaskScheduleActivity> {
    override fun serialize(
        src: NewTaskScheduleActivity,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val json = JsonObject()
        json.addProperty("userId", src.userId)
        json.addProperty("scheduleId", src.scheduleId)
        json.addProperty("type", src.type)
        json.addProperty("date", src.date.getDateString())
        // A null time or amount is added as a JSON null member. Gson's default writer leaves such
        // members out unless serializeNulls is enabled.
        json.addProperty("time", src.time?.let { it.getTimeString() })
        json.addProperty("active", src.active)
        json.addProperty("amount", src.amount)
        // The period bounds use the same date-string form as date, and whether a time is set makes
        // no difference here.
        json.addProperty("periodFrom", src.periodFrom.getDateString())
        json.addProperty("periodTo", src.periodTo.getDateString())
        json.addProperty("updatedAt", src.updatedAt)
        return json
    }
}

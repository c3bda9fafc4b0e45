/*
 * Gson turns a NewTodoActivity into a flat JSON object through this serializer.
 */
package cc.ralmelin.lutin.app

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class NewTodoActivitySerializer : JsonSerializer<NewTodoActivity> {
    override fun serialize(
        src: NewTodoActivity,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val json = JsonObject()
        json.addProperty("todoClientId", src.todoClientId)
        // doneAt is written through getDateString, not getTimeString. When doneAt is null, it
        // becomes a JSON null member, which Gson omits by default.
        json.addProperty("doneAt", src.doneAt?.let { it.getDateString() })
        json.addProperty("updatedAt", src.updatedAt)
        return json
    }
}

/*
 * Converts a Gson JSON value into a UTC ZonedDateTime. A string is parsed as a "yyyy-MM-dd" date,
 * or as an "HH:mm:ss" time if that fails. A number is read as epoch seconds, or as epoch
 * milliseconds when milli is true.
 */
package cc.ralmelin.lutin.app

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime

class DateDeserializer(
    private val milli: Boolean = false,
) : JsonDeserializer<ZonedDateTime> {
    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?,
    ): ZonedDateTime? {
        // JSON null or a missing element yields null rather than an error.
        if (element == null || element.isJsonNull) {
            return null
        }

        val primitive = element.asJsonPrimitive

        if (primitive.isString) {
            return primitive.asString.let {
                try {
                    DateUtil.dateFromString(it)
                } catch (e: Exception) {
                    // A time string such as "08:30:00" has no '-', so the date parse throws when
                    // it reads the second part, and the time parse handles it instead.
                    DateUtil.timeFromString(it)
                }
            }
        }

        // Booleans reach this throw; arrays and objects already fail in asJsonPrimitive.
        if (!primitive.isNumber) {
            throw Exception("Invalid date/time/timestamp format")
        }

        if (milli) {
            return Instant.ofEpochMilli(primitive.asLong).atZone(ZoneOffset.UTC)
        }

        return Instant.ofEpochSecond(primitive.asLong).atZone(ZoneOffset.UTC)

    }
}

package app.common

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/** Serialises models to JSON text. */
class JsonSerializer(private val gson: Gson = Gson()) {
    fun serialize(data: Any, type: Type): String = gson.toJson(data, type)

    fun serializeElement(element: JsonElement): String = gson.toJson(element)
}

/** JSON values the serialiser writes when a model is absent. */
object JsonTypes {
    /** The telemetry payload when there are no statistics: an empty object. */
    val TELEMETRY_PAYLOAD: JsonElement
        get() = JsonObject()
}

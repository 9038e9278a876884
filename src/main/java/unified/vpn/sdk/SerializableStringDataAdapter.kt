/*
 * A Gson deserializer that stores the raw JSON text of any element in a SerializableStringData.
 * JSON null becomes null, and any exception is logged and turned into null instead of being
 * thrown.
 */
package unified.vpn.sdk

import app.common.SdkLogger
import app.common.SerializableStringData
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import java.lang.reflect.Type

internal class SerializableStringDataAdapter : JsonDeserializer<SerializableStringData> {

    companion object{
        private val logger = SdkLogger.create("SerializableStringDataTAF")
        private fun parse(
            json: JsonElement,
            type: Type,
            context: JsonDeserializationContext,
        ): SerializableStringData? {
            return try {
                // Checks by identity against the JsonNull singleton, so that a JSON null does not
                // become the text "null".
                if (json === JsonNull.INSTANCE) {
                    null
                } else SerializableStringData(
                    json.toString()
                )
            } catch ( e: Exception) {
                logger.error(e, "")
                null
            }
        }
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SerializableStringData? {
        // Delegates to parse, which uses only the element. The type and context are passed along
        // but never read.
        return parse(json, typeOfT, context)
    }
}

/*
 * Converts DeepfakeMediaProcessingError values to and from a flat JSON object, using a "type"
 * string to record which subtype was written. The nested adapter handles both directions and is
 * registered on a lazily built Gson instance. serialize writes the type name, then message,
 * transactionId and errorCode only when they are non-null, and httpCode only for ErrorResponse.
 * deserialize reads the same keys back and picks the subtype from the type string, falling back to
 * Unknown. The type strings in both methods must match, or a round trip lands on Unknown.
 */
package com.telteno.ucf.deepfakedetection.data.worker.util

import java.lang.reflect.Type

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import app.common.DeepfakeMediaProcessingError

internal object ErrorSerializer {

    private val converterGson by lazy {
        GsonBuilder()
            .registerTypeAdapter(DeepfakeMediaProcessingError::class.java, DeepfakeMediaProcessingErrorAdapter())
            .create()
    }

    class DeepfakeMediaProcessingErrorAdapter : JsonSerializer<DeepfakeMediaProcessingError>,
        JsonDeserializer<DeepfakeMediaProcessingError> {

        override fun serialize(
            error: DeepfakeMediaProcessingError,
            type: Type,
            context: JsonSerializationContext
        ): JsonElement = JsonObject().apply {
            // A `when` used as an expression with no else must be exhaustive, so adding a subtype
            // forces a new branch here; add the matching case in deserialize as well.
            val errorType = when (error) {
                is DeepfakeMediaProcessingError.NetworkOffline -> "NetworkOffline"
                is DeepfakeMediaProcessingError.InvalidMedia -> "InvalidMedia"
                is DeepfakeMediaProcessingError.UnsupportedFormat -> "UnsupportedFormat"
                is DeepfakeMediaProcessingError.FileSizeTooLarge -> "FileSizeTooLarge"
                is DeepfakeMediaProcessingError.QuotaExhausted -> "QuotaExhausted"
                is DeepfakeMediaProcessingError.Timeout -> "Timeout"
                is DeepfakeMediaProcessingError.TooManyRequests -> "TooManyRequests"
                is DeepfakeMediaProcessingError.ErrorResponse -> "ErrorResponse"
                is DeepfakeMediaProcessingError.Unknown -> "Unknown"
            }
            add("type", JsonPrimitive(errorType))
            // Null fields are left out rather than written as JSON null; deserialize reads a
            // missing key as null.
            error.message?.let { message ->
                add("message", JsonPrimitive(message))
            }
            error.transactionId?.let { txId ->
                add("transactionId", JsonPrimitive(txId))
            }
            error.errorCode?.let { errCode ->
                add("errorCode", JsonPrimitive(errCode))
            }
            (error as? DeepfakeMediaProcessingError.ErrorResponse)?.let { errorResponse ->
                // A missing HTTP code is written as JSON null
                addProperty("httpCode", errorResponse.httpCode)
            }
        }

        override fun deserialize(
            json: JsonElement,
            type: Type,
            context: JsonDeserializationContext
        ): DeepfakeMediaProcessingError {
            // Input that is not a JSON object throws IllegalStateException instead of returning an
            // Unknown error.
            val obj = json as? JsonObject ?: error("Not a JSON Object: $json")

            val errorType = obj["type"]?.asString
            // A missing message becomes "Unknown error.", so an error written with a null message
            // is not restored as null.
            val errorMessage = obj["message"]?.asString ?: "Unknown error."
            val transactionId = obj["transactionId"]?.asString
            val errorCode = obj["errorCode"]?.asString
            // A missing key or a JSON null becomes -1.
            val httpCode = obj["httpCode"]?.takeUnless { it.isJsonNull }?.asInt ?: -1

            // A missing or unrecognised type, for example "Foo", becomes Unknown. NetworkOffline
            // keeps only the message, so its transactionId and errorCode are dropped on read. Only
            // ErrorResponse uses httpCode. For example, {"type":"Timeout","message":"m"} becomes
            // Timeout("m", null, null).
            return when (errorType) {
                "FileSizeTooLarge" -> DeepfakeMediaProcessingError.FileSizeTooLarge(errorMessage, transactionId, errorCode)
                "InvalidMedia" -> DeepfakeMediaProcessingError.InvalidMedia(errorMessage, transactionId, errorCode)
                "Timeout" -> DeepfakeMediaProcessingError.Timeout(errorMessage, transactionId, errorCode)
                "QuotaExhausted" -> DeepfakeMediaProcessingError.QuotaExhausted(errorMessage, transactionId, errorCode)
                "TooManyRequests" -> DeepfakeMediaProcessingError.TooManyRequests(errorMessage, transactionId, errorCode)
                "UnsupportedFormat" -> DeepfakeMediaProcessingError.UnsupportedFormat(errorMessage, transactionId, errorCode)
                "NetworkOffline" -> DeepfakeMediaProcessingError.NetworkOffline(errorMessage)
                "ErrorResponse" -> DeepfakeMediaProcessingError.ErrorResponse(
                    message = errorMessage, httpCode = httpCode, errorCode = errorCode, transactionId = transactionId
                )
                else -> DeepfakeMediaProcessingError.Unknown(errorMessage, transactionId, errorCode)
            }
        }
    }

}

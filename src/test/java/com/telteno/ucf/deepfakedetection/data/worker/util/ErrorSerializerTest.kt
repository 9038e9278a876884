/*
 * Checks the Gson adapter for DeepfakeMediaProcessingError. Every error is written as a JSON
 * object whose "type" field holds its simple class name, and read back into the same subclass.
 * Missing fields read as defaults, an unknown type name reads as Unknown, and a non-object is
 * refused.
 */
package com.telteno.ucf.deepfakedetection.data.worker.util

import app.common.DeepfakeMediaProcessingError
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorSerializerTest {
    /**
     * A type-hierarchy adapter also covers every subclass, so toJson on a concrete error and
     * fromJson into the base type both go through it.
     */
    private val gson = GsonBuilder()
        .registerTypeHierarchyAdapter(DeepfakeMediaProcessingError::class.java, ErrorSerializer.DeepfakeMediaProcessingErrorAdapter())
        .create()

    private fun roundTrip(error: DeepfakeMediaProcessingError) =
        gson.fromJson(gson.toJson(error), DeepfakeMediaProcessingError::class.java)

    @Test
    fun everyKindIsWrittenWithItsTypeAndReadBack() {
        val kinds = listOf(
            DeepfakeMediaProcessingError.NetworkOffline("offline"),
            DeepfakeMediaProcessingError.InvalidMedia("m", "tx", "E1"),
            DeepfakeMediaProcessingError.UnsupportedFormat("m", "tx", "E2"),
            DeepfakeMediaProcessingError.FileSizeTooLarge("m", null, "E3"),
            DeepfakeMediaProcessingError.QuotaExhausted("m", "tx", null),
            DeepfakeMediaProcessingError.Timeout("m", "tx", "E5"),
            DeepfakeMediaProcessingError.TooManyRequests("m", "tx", "E6"),
            DeepfakeMediaProcessingError.Unknown("m", "tx", "E7"),
            DeepfakeMediaProcessingError.ErrorResponse("m", 503, "E8", "tx"),
        )
        for (error in kinds) {
            assertEquals(error.javaClass.simpleName, gson.toJsonTree(error).asJsonObject["type"].asString)
            assertEquals(error, roundTrip(error))
        }
    }

    @Test
    fun missingPartsReadAsDefaultsAndANonObjectIsRefused() {
        // ErrorResponse with all fields null reads back with message "Unknown error." and code -1;
        // an unrecognised type name such as "Gone" reads as Unknown with that same message.
        assertEquals(DeepfakeMediaProcessingError.ErrorResponse("Unknown error.", -1, null, null),
            roundTrip(DeepfakeMediaProcessingError.ErrorResponse(null, null, null, null)))
        assertEquals(DeepfakeMediaProcessingError.Unknown("Unknown error.", null, null),
            gson.fromJson("""{"type":"Gone"}""", DeepfakeMediaProcessingError::class.java))
        // A JSON array is not an object, and the failure surfaces as a JsonSyntaxException whose
        // cause is an IllegalStateException.
        val refused = assertThrows(JsonSyntaxException::class.java) {
            gson.fromJson("[1]", DeepfakeMediaProcessingError::class.java)
        }
        assertTrue(refused.cause is IllegalStateException)
    }
}

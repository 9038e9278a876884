/*
 * Checks the QuickActionDTO serializer and deserializer registered on one Gson. Each
 * QuickActionType is written as an action string and read back unchanged, an unknown action string
 * reads as INVALID, and null string fields come back as empty strings.
 */
package com.telteno.ucf.interfaces.customization

import app.common.QuickActionDTO
import app.common.QuickActionType
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickActionAdaptersTest {
    /**
     * One registration supplies writing and the other reading, so together they cover both
     * directions for QuickActionDTO.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(QuickActionDTO::class.java, QuickActionDTOSerializer())
        .registerTypeAdapter(QuickActionDTO::class.java, QuickActionDTODeserializer())
        .create()

    private fun dto(type: QuickActionType) = QuickActionDTO("Scan", "open", type, "l.png", "d.png", "https://store/x")

    @Test
    fun everyActionTypeRoundTripsThroughItsActionString() {
        for (type in QuickActionType.values()) {
            val json = gson.toJson(dto(type), QuickActionDTO::class.java)
            assertEquals(dto(type), gson.fromJson(json, QuickActionDTO::class.java))
        }
        // SCAM_SCANNER, for example, is written as the action "ucf_quick_action_scam_scanner".
        assertEquals("ucf_quick_action_scam_scanner",
            gson.toJsonTree(dto(QuickActionType.SCAM_SCANNER), QuickActionDTO::class.java).asJsonObject["action"].asString)
    }

    @Test
    fun unknownActionReadsAsInvalidAndNullFieldsReadBackEmpty() {
        // Missing fields and an unrecognised action still parse, with the action falling back to
        // INVALID.
        val read = gson.fromJson("""{"title":"T","action":"ucf_quick_action_fly"}""", QuickActionDTO::class.java)
        assertEquals(QuickActionType.INVALID, read.action)
        // Null strings are written in a form that reads back as "", so the null DTO does not
        // round-trip to itself.
        val json = gson.toJson(QuickActionDTO(null, null, QuickActionType.URL, null, null, null), QuickActionDTO::class.java)
        assertEquals(QuickActionDTO("", "", QuickActionType.URL, "", "", ""), gson.fromJson(json, QuickActionDTO::class.java))
    }
}

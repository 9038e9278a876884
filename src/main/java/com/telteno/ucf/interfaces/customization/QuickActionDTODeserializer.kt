/*
 * Builds a QuickActionDTO from a JSON object by reading its snake_case keys, turning missing or
 * null strings into empty strings and mapping the action code to a QuickActionType. It reads the
 * format that QuickActionDTOSerializer writes.
 */
package com.telteno.ucf.interfaces.customization

import java.lang.reflect.Type

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import app.common.QuickActionDTO
import app.common.QuickActionType

internal class QuickActionDTODeserializer: JsonDeserializer<QuickActionDTO> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): QuickActionDTO {
        // A null input leaves jsonObject null, so every string becomes "" and the action becomes
        // INVALID. A non-object element makes asJsonObject throw.
        val jsonObject = json?.asJsonObject

        // A missing key and a JSON null both give "", so this method never passes a null string to
        // the DTO.
        val title = jsonObject?.get("title")?.takeUnless { it.isJsonNull }?.asString ?: ""
        // Unlike the other keys, a missing action stays null here and is handled by the when
        // below, which maps it to INVALID.
        val action = jsonObject?.get("action")?.asString
        val actionString = jsonObject?.get("action_string")?.takeUnless { it.isJsonNull }?.asString ?: ""
        val lightIconURL = jsonObject?.get("light_icon_url")?.takeUnless { it.isJsonNull }?.asString ?: ""
        val darkIconURL = jsonObject?.get("dark_icon_url")?.takeUnless { it.isJsonNull }?.asString ?: ""
        val playStoreURL = jsonObject?.get("playstore_url")?.takeUnless { it.isJsonNull }?.asString ?: ""

        // Example: "ucf_quick_action_call" gives CALL, while "" or any unlisted code gives
        // INVALID.
        val actionType = when (action) {
            "ucf_quick_action_url" -> QuickActionType.URL
            "ucf_quick_action_call" -> QuickActionType.CALL
            "ucf_quick_action_deeplink" -> QuickActionType.DEEPLINK
            "ucf_quick_action_add_devices" -> QuickActionType.ADD_DEVICES
            "ucf_quick_action_scam_scanner" -> QuickActionType.SCAM_SCANNER
            else -> QuickActionType.INVALID
        }

        return QuickActionDTO(
            title = title,
            actionString = actionString,
            action = actionType,
            iconUrlLight = lightIconURL,
            iconUrlDark = darkIconURL,
            playStoreUrl = playStoreURL
        )
    }
}

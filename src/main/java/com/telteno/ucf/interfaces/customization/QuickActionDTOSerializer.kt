/*
 * Writes a QuickActionDTO as a JSON object with snake_case keys. Each string field is always
 * written: it holds JSON null when the field is null, so the key is always present. The action
 * enum is mapped to a prefixed string. A null src produces an empty object.
 */
package com.telteno.ucf.interfaces.customization

import java.lang.reflect.Type

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import app.common.QuickActionDTO
import app.common.QuickActionType

internal class QuickActionDTOSerializer: JsonSerializer<QuickActionDTO> {

    override fun serialize(src: QuickActionDTO?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement = JsonObject().apply {
        src?.let {
            // The explicit JsonNull keeps the "title" key in the output when there is no title,
            // instead of leaving it out.
            add("title", if (it.title == null) {
                JsonNull.INSTANCE
            } else {
                JsonPrimitive(it.title)
            })
            add("action_string", if (it.actionString == null) {
                JsonNull.INSTANCE
            } else {
                JsonPrimitive(it.actionString)
            })
            add("light_icon_url", if (it.iconUrlLight == null) {
                JsonNull.INSTANCE
            } else {
                JsonPrimitive(it.iconUrlLight)
            })
            add("dark_icon_url", if (it.iconUrlDark == null) {
                JsonNull.INSTANCE
            } else {
                JsonPrimitive(it.iconUrlDark)
            })
            add("playstore_url", if (it.playStoreUrl == null) {
                JsonNull.INSTANCE
            } else {
                JsonPrimitive(it.playStoreUrl)
            })

            // Only these five values get a named string. Any other action gets an empty string,
            // which is still written under "action". For example, CALL is written as
            // "ucf_quick_action_call".
            val actionValue = when (it.action) {
                QuickActionType.URL -> "ucf_quick_action_url"
                QuickActionType.CALL -> "ucf_quick_action_call"
                QuickActionType.DEEPLINK -> "ucf_quick_action_deeplink"
                QuickActionType.ADD_DEVICES -> "ucf_quick_action_add_devices"
                QuickActionType.SCAM_SCANNER -> "ucf_quick_action_scam_scanner"
                else -> ""
            }
            add("action", JsonPrimitive(actionValue))
        }
    }
}

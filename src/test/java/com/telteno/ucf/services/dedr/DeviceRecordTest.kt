/*
 * Three small serialization contracts are pinned here: the keys and values a Device writes to
 * JSON, how OwnershipType is encoded and decoded with kotlinx.serialization, and that TrueOnlyFlow
 * passes only true values of a Boolean flow.
 */
package com.telteno.ucf.services.dedr

import com.google.gson.JsonParser
import com.revenuecat.purchases.OwnershipType
import com.telteno.ucf.safewifi.internal.config.TrueOnlyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceRecordTest {
    @Test
    fun deviceWritesItsRecordKeys() {
        // fs_os is not passed in, yet the JSON has it as Android.
        val device = Device(fs_manufacturer = "Acme", fs_model = "A1", fs_os_version = "15",
            ip_addresses = linkedSetOf("10.0.0.2"), capabilities = linkedSetOf("vpn"))
        val json = JsonParser.parseString(device.toJson()).asJsonObject
        assertEquals("Android", json["fs_os"].asString)
        assertEquals("10.0.0.2", json["ip_addresses"].asJsonArray[0].asString)
        // Exactly six keys: the record writes no field beyond these.
        assertEquals(setOf("fs_manufacturer", "fs_model", "fs_os", "fs_os_version", "ip_addresses", "capabilities"), json.keySet())
    }

    @Test
    fun ownershipTypeSerializesByNameAndRefusesAnUnknownOne() {
        // The enum is written as its name, inside a JSON string.
        assertEquals("\"FAMILY_SHARED\"", Json.encodeToString(OwnershipType.serializer(), OwnershipType.FAMILY_SHARED))
        assertEquals(OwnershipType.PURCHASED, Json.decodeFromString(OwnershipType.serializer(), "\"PURCHASED\""))
        // A name outside the enum fails with SerializationException instead of falling back to a
        // default.
        assertThrows(SerializationException::class.java) { Json.decodeFromString(OwnershipType.serializer(), "\"LEASED\"") }
    }

    @Test
    fun trueOnlyFlowPassesOnlyTrueValues() = runBlocking {
        // False values are dropped, and each true passes, in order and repeats included.
        assertEquals(listOf(true, true), TrueOnlyFlow(flowOf(false, true, false, true)).toList())
    }
}

/*
 * Holds one device's hostname, maker, model, OS name and version, IP addresses and capabilities,
 * and turns them into JSON through Gson.
 */
package com.telteno.ucf.services.dedr

import com.google.gson.Gson

data class Device(
        var fs_hostname: String? = null,
        val fs_manufacturer: String,
        val fs_model: String,
        val fs_os: String = "Android",
        val fs_os_version: String,
        val ip_addresses: Set<String> = LinkedHashSet(),
        var capabilities: Set<String> = LinkedHashSet())
{
    fun toJson(): String  = Gson()
            .toJson(this,javaClass)

}

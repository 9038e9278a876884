/*
 * Maps each caller's string key to that caller's statistics, starting empty.
 */
package com.telteno.ucf.urlprotection.manager.helper

import com.google.gson.annotations.SerializedName

data class UpaStatisticsStore(
    @field:SerializedName("statisticsPerCaller")
    val statisticsPerCaller: MutableMap<String, UpaStatisticsData> = mutableMapOf()
)

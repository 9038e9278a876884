package com.telteno.ucf.urlprotection.manager.helper

import serialization.JsonName

/**
 * Each caller string maps to its own statistics, so counts from different callers never mix.
 */
data class UpaStatisticsStore(
    @field:JsonName(name = "statisticsPerCaller")
    val statisticsPerCaller: MutableMap<String, UpaStatisticsData> = mutableMapOf()
)

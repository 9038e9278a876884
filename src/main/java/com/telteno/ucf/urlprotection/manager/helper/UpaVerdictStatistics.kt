/*
 * Counts scanned URLs, verdicts and shopping ratings for Gson to write under the given JSON names.
 * Both maps start with each key at zero, so even an empty record lists all five verdicts and
 * ratings 1 to 5.
 */
package com.telteno.ucf.urlprotection.manager.helper

import com.google.gson.annotations.SerializedName

/**
 * Each constructor call that omits a map builds a fresh one, so such instances never share
 * counters.
 */
data class UpaVerdictStatistics(
    @field:SerializedName("gatheringStartTime")
    val gatheringStartTime: String,

    @field:SerializedName("totalUrlScanCount")
    var totalUrlScanCount: Int = 0,

    @field:SerializedName("protectionVerdictCounts")
    val protectionVerdictCounts: MutableMap<String, Int> = mutableMapOf(
        VERDICT_SAFE to 0,
        VERDICT_SUSPICIOUS to 0,
        VERDICT_MALICIOUS to 0,
        VERDICT_UNKNOWN to 0,
        VERDICT_UNCERTAIN to 0
    ),

    @field:SerializedName("bankingVerdictCount")
    var bankingVerdictCount: Int = 0,

    @field:SerializedName("shoppingRatingCounts")
    val shoppingRatingCounts: MutableMap<String, Int> = mutableMapOf(
        "1" to 0,
        "2" to 0,
        "3" to 0,
        "4" to 0,
        "5" to 0
    )
) {
    /**
     * These strings are the verdict map's keys. Lookups must match them exactly, since map keys
     * are case-sensitive.
     */
    companion object {
        const val VERDICT_SAFE = "safe"
        const val VERDICT_SUSPICIOUS = "suspicious"
        const val VERDICT_MALICIOUS = "malicious"
        const val VERDICT_UNKNOWN = "unknown"
        const val VERDICT_UNCERTAIN = "uncertain"
    }
}

/*
 * Keeps one caller's URL scan counters and the raw list of call durations, all serialized by Gson
 * under their field names. Callers update the mutable counters and the duration list in place.
 * calculateStats then reduces the durations to a ScanTimingStats summary.
 */
package com.telteno.ucf.urlprotection.manager.helper

import com.google.gson.annotations.SerializedName

data class UpaScanStatistics(
    @field:SerializedName("gatheringStartTime")
    val gatheringStartTime: String,
    @field:SerializedName("totalUrlScanCount")
    var totalUrlScanCount: Int = 0,
    @field:SerializedName("hostnameScanCount")
    var hostnameScanCount: Int = 0,
    @field:SerializedName("fullQueryScanCount")
    var fullQueryScanCount: Int = 0,
    @field:SerializedName("hostnameScanFinalCount")
    var hostnameScanFinalCount: Int = 0,
    @field:SerializedName("hostnameScanCacheCount")
    var hostnameScanCacheCount: Int = 0,
    @field:SerializedName("fullQueryScanCacheCount")
    var fullQueryScanCacheCount: Int = 0,
    @field:SerializedName("callDurations")
    val callDurations: MutableList<Long> = mutableListOf()
) {
    companion object {
        const val MAX_DURATION_COUNT = 5000
    }

    /**
     * Returns all zeros when no durations were recorded. Otherwise min, max and median come from a
     * sorted copy, and the average comes from the sum divided by the count.
     */
    fun calculateStats(): ScanTimingStats {
        return if (callDurations.isEmpty()) {
            ScanTimingStats(0, 0, 0, 0)
        } else {
            // sorted returns a new list, so the stored callDurations keep their recorded order.
            val sortedDurations = callDurations.sorted()
            val n = sortedDurations.size
            // For an even count the median is the mean of the two middle values
            val median = if (n % 2 == 0) {
                ((sortedDurations[n / 2 - 1] + sortedDurations[n / 2]) / 2)
            } else {
                // For an odd count the middle index is n / 2: with 3 values it is index 1.
                sortedDurations[n / 2]
            }
            val min = sortedDurations.min()
            val max = sortedDurations.max()
            // This is whole-number division: durations 10, 15 and 21 sum to 46, and 46 / 3 gives
            // 15.
            val avg = (callDurations.sum() / n)
            ScanTimingStats(min, max, avg, median)
        }
    }
}

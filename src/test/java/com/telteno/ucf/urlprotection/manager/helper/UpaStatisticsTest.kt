/*
 * Two things are checked here: how UpaScanStatistics summarises its call durations for empty, odd
 * and even counts, and that the per-caller statistics store keeps its JSON shape through a Gson
 * round trip.
 */
package com.telteno.ucf.urlprotection.manager.helper

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.time.ZoneOffset
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpaStatisticsTest {
    @Test
    fun scanTimingStatsForEmptyOddAndEvenCounts() {
        // No durations give all zeros rather than an error on an empty list.
        assertEquals(ScanTimingStats(0, 0, 0, 0), UpaScanStatistics("t").calculateStats())
        // 9, 1, 3 sorts to 1, 3, 9: the extremes 1 and 9, then 13 / 3 truncated to 4, then the
        // middle value 3.
        assertEquals(ScanTimingStats(1, 9, 4, 3), UpaScanStatistics("t", callDurations = mutableListOf(9, 1, 3)).calculateStats())
        // 2, 1 gives the extremes 1 and 2, then 3 / 2 truncated to 1, then 1 for the middle of an
        // even count.
        assertEquals(ScanTimingStats(1, 2, 1, 1), UpaScanStatistics("t", callDurations = mutableListOf(2, 1)).calculateStats())
    }

    @Test
    fun storeKeepsItsJsonFormPerCaller() {
        val data = UpaStatisticsData.fromTime(ZonedDateTime.of(2026, 1, 2, 3, 4, 5, 0, ZoneOffset.ofHours(2)))
        // The start time is kept as ISO-8601 text with its offset, and the scan and verdict
        // statistics share it.
        assertEquals("2026-01-02T03:04:05+02:00", data.scanStatistics.gatheringStartTime)
        assertEquals(data.scanStatistics.gatheringStartTime, data.verdictStatistics.gatheringStartTime)
        data.verdictStatistics.protectionVerdictCounts[UpaVerdictStatistics.VERDICT_MALICIOUS] = 2
        data.scanStatistics.callDurations.add(40L)
        val store = UpaStatisticsStore(mutableMapOf("browser" to data))

        val json = Gson().toJson(store)
        val verdicts = JsonParser.parseString(json).asJsonObject["statisticsPerCaller"].asJsonObject["browser"]
            .asJsonObject["verdictStatistics"].asJsonObject["protectionVerdictCounts"].asJsonObject
        // All five verdict names are keys, though only malicious was set: the counts map is filled
        // in advance.
        assertEquals(setOf("safe", "suspicious", "malicious", "unknown", "uncertain"), verdicts.keySet())
        // Reading the JSON back gives an equal store, counts and durations included.
        assertEquals(store, Gson().fromJson(json, UpaStatisticsStore::class.java))
    }
}

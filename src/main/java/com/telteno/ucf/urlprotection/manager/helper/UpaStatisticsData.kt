/*
 * Pairs one caller's verdict statistics with its scan statistics. fromTime stamps both halves with
 * the same gathering start time.
 */
package com.telteno.ucf.urlprotection.manager.helper

import com.google.gson.annotations.SerializedName
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

data class UpaStatisticsData(
    @field:SerializedName("verdictStatistics")
    val verdictStatistics: UpaVerdictStatistics,
    @field:SerializedName("scanStatistics")
    val scanStatistics: UpaScanStatistics
) {
    companion object {
        private val formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME

        /**
         * Formats the time once with an ISO date, time and offset pattern, so both halves carry
         * identical start strings. The scan counters start at their zero defaults.
         */
        fun fromTime(time: ZonedDateTime): UpaStatisticsData {
            val gatherTime = time.format(formatter)
            return UpaStatisticsData(
                UpaVerdictStatistics(gatherTime),
                UpaScanStatistics(gatherTime)
            )
        }
    }
}

package com.telteno.ucf.urlprotection.manager.helper

import serialization.JsonName
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

data class UpaStatisticsData(
    @field:JsonName(name = "verdictStatistics")
    val verdictStatistics: UpaVerdictStatistics,
    @field:JsonName(name = "scanStatistics")
    val scanStatistics: UpaScanStatistics
) {
    companion object {
        private val formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME

        /**
         * Both parts share one gathering start time. ISO_OFFSET_DATE_TIME keeps the zone offset in
         * the stored string.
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

/*
 * Holds the minimum, maximum, average and median call durations that
 * UpaScanStatistics.calculateStats returns.
 */
package com.telteno.ucf.urlprotection.manager.helper

data class ScanTimingStats(
    val min: Long,
    val max: Long,
    val avg: Long,
    val median: Long
)

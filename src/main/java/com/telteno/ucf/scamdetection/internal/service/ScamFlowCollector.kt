package com.telteno.ucf.scamdetection.internal.service

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

internal class ScamFlowCollector(
    private val original: String,
    private val serviceCopy: ScamDetectionService,
    private val scopeCopy: Ref.IntRef,
    private val servicePackageName: String) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        collectValue(value)
    }

    private fun collectValue(value: Int) {
        // The last state passed on is remembered for the next comparison
        if (ScamDetectionService.exceedsMargin(value, scopeCopy.element)) {
            ScamDetectionService.publishProgress(value, original, servicePackageName)

            // The state is updated only after publishProgress returns, so if that call throws, the
            // next equal value is treated as a change again.
            scopeCopy.element = value
        }
    }
}

package com.telteno.ucf.scamdetection.internal.service

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

internal class ScamFlowCollector(
    private val requestId: String,
    private val service: ScamDetectionService,
    private val lastValue: Ref.IntRef,
    private val text: String) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        collectValue(value)
    }

    private fun collectValue(value: Int) {
        // The last state passed on is remembered for the next comparison
        if (ScamDetectionService.exceedsMargin(value, lastValue.element)) {
            ScamDetectionService.publishProgress(value, requestId, text)

            // The state is updated only after publishProgress returns, so if that call throws, the
            // next equal value is treated as a change again.
            lastValue.element = value
        }
    }
}

package com.telteno.ucf.safewifi.internal.config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes on only the `true` values of the upstream flow. */
class TrueOnlyFlow(private val flow: Flow<Boolean>) : Flow<Boolean> {
    /**
     * Each call collects the upstream afresh, and falses never reach the collector.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) = flow.collect(TrueOnlyCollector(collector))
}

/*
 * Forwards only true values to the wrapped collector and drops false ones.
 */
package com.telteno.ucf.safewifi.internal.config

import kotlinx.coroutines.flow.FlowCollector

class TrueOnlyCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // A false value returns without reaching downstream, which sees no emission.
        if (value) collector.emit(value)
    }
}

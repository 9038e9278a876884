/*
 * Adapts a suspending WorkInfo handler to a FlowCollector by casting each emitted value to
 * WorkInfo; null or other types fail the cast.
 */
package com.telteno.ucf.core.push

import androidx.work.WorkInfo
import kotlinx.coroutines.flow.FlowCollector

internal class PushStateCollector<T>(
        private val block: suspend (value: WorkInfo) -> Unit) : FlowCollector<T> {
    override suspend fun emit(value: T) = emitInfo(value as WorkInfo)
    suspend fun emitInfo(value: WorkInfo) {
        block(value)
    }
}

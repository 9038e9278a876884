package com.telteno.ucf.core.push

import androidx.work.WorkInfo
import kotlinx.coroutines.flow.FlowCollector

internal class PushStateActiveCheck {
    // Emits the value and reports whether the work has not finished yet.
    suspend operator fun invoke(
            collector: FlowCollector<WorkInfo?>,
            value: WorkInfo?
    ): Boolean {
        // The value is emitted before the check, so a finished state is still delivered.
        collector.emit(value)
        // A null value or state counts as finished; only a state other than SUCCEEDED, FAILED or
        // CANCELLED returns true.
        return value?.state?.let { it != WorkInfo.State.SUCCEEDED && it != WorkInfo.State.FAILED && it != WorkInfo.State.CANCELLED } ?: false
    }
}

/*
 * Re-emits each list from the upstream flow after keeping only hidden tasks and passing them to
 * the manager for conversion and priority sorting.
 */
package com.telteno.ucf.smarttask

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of hidden smart tasks sorted by their priority
 */
class HiddenTasksFlow(
    private val upstream: Flow<List<SmartTaskSettings.HidableSmartTask>>,
    private val manager:SmartTaskServiceManager
) : Flow<List<SmartTask>> {

    override suspend fun collect(collector: FlowCollector<List<SmartTask>>) {
        // Each collector starts its own collection of the upstream flow.
        upstream.collect { tasks ->
            collector.emit(manager.toSortedSmartTask(tasks.filter {it.isHidden}))
        }
    }
}

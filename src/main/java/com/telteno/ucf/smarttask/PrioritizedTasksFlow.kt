/*
 * Mirrors the hidden-task flow but keeps only tasks flagged active, so each upstream list becomes
 * the manager's priority-sorted SmartTask list.
 */
package com.telteno.ucf.smarttask

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of active smart tasks sorted by their priority
 */
class PrioritizedTasksFlow(
    private val upstream: Flow<List<SmartTaskSettings.HidableSmartTask>>,
    private val manager:SmartTaskServiceManager
) : Flow<List<SmartTask>> {

    override suspend fun collect(collector: FlowCollector<List<SmartTask>>) {
        upstream.collect {
            // The inner it is each task and shadows the outer list.
            collector.emit(manager.toSortedSmartTask(it.filter { it.isActive }))
        }
    }
}

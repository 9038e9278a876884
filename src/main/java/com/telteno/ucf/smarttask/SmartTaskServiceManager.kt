/*
 * Implements SmartTaskService over SmartTaskSettings and logs analytics through DoormanService.
 * Reads come from two flows that both collect settings.smartTasksFlow and call back into
 * toSortedSmartTask. Create and the delete methods first ask settings which tasks exist undeleted,
 * then act only on that result. Hiding stores an absolute expiry time computed from the current
 * clock.
 */
package com.telteno.ucf.smarttask

import app.common.DoormanService
import app.common.SmartTaskService
import app.common.TaskGroup
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class SmartTaskServiceManager(
    private val settings: SmartTaskSettings,
    private val tracking: DoormanService
) : SmartTaskService {

    /**
     * Read from settings only at construction; after that its value changes only through writes to
     * this MutableStateFlow, as in dismissTipBox.
     */
    private val tipBoxDismissedFlow = MutableStateFlow(settings.getTipBoxDismissed())

    /**
     * Built once, so every getter call returns the same flow object.
     */
    private val prioritizedSmartTasks: Flow<List<SmartTask>> =
        PrioritizedTasksFlow(settings.smartTasksFlow, this)

    private val hiddenTasks: Flow<List<SmartTask>> =
        HiddenTasksFlow(settings.smartTasksFlow, this)

    /**
     * Sorts ascending by the id's priority with a stable sort, so ties keep upstream order;
     * priorities 3, 1, 2 come out 1, 2, 3.
     */
    internal fun toSortedSmartTask(tasks: List<SmartTaskSettings.HidableSmartTask>): List<SmartTask> {
        return tasks.map { SmartTask(it.id) }
            .sortedWith(compareBy { it.id.priority })
    }

    override fun getPrioritizedSmartTasks(): Flow<List<SmartTask>> =
        prioritizedSmartTasks

    override fun getHiddenTasks(): Flow<List<SmartTask>> =
        hiddenTasks

    override fun isTipBoxDismissed(): MutableStateFlow<Boolean> = tipBoxDismissedFlow

    override fun create(task: SmartTask) {
        val ids = listOf(task.id)
        // Tracking and writing happen only when no undeleted task with this id exists.
        if (settings.getExistingUndeletedTasksFor(ids).isEmpty()) {
            trackCreateTask(task.id)
            settings.createOrUpdate(task)
        }
    }

    override fun delete(task: SmartTask) {
        val ids = listOf(task.id)
        // Tracks and deletes the ids that settings returns, not the requested one; an empty result
        // skips both.
        settings.getExistingUndeletedTasksFor(ids).takeIf { it.isNotEmpty() }?.let {
            trackDeleteTask(it)
            settings.deleteTasks(it)
        }
    }

    override fun deleteTasksFor(tasks: TaskGroup) {
        // Settings turns the group into the ids to track and delete.
        settings.getExistingUndeletedTasksFor(tasks)
            .takeIf { it.isNotEmpty() }?.let {
                trackDeleteTask(it)
                settings.deleteTasks(it)
            }
    }

    override fun deleteTasksFor(tasks: List<SmartTask.TaskId>) {
        settings.getExistingUndeletedTasksFor(tasks)
            .takeIf { it.isNotEmpty() }?.let {
                trackDeleteTask(it)
                settings.deleteTasks(it)
            }
    }

    private fun trackDeleteTask(ids: List<SmartTask.TaskId>) {
        // Sends one event per id.
        ids.forEach {
            tracking.trackEvent(
                "smart_task_delete_event",
                tracking.buildProperties("task_type", it.trackingId),
                null,
                true
            )
        }
    }

    override fun deleteTasks() {
        settings.getAllUndeletedExistingTasks()
            .takeIf { it.isNotEmpty() }
            ?.let {
                // A single delete-all event replaces per-task events.
                tracking.trackEvent("smart_task_delete_all_event", null, null, true)
                settings.deleteTasks(it)
            }

    }

    private fun trackCreateTask(id: SmartTask.TaskId) {
        tracking.trackEvent(
            "smart_task_create_event",
            tracking.buildProperties("task_type", id.trackingId),
            null,
            true
        )
    }

    override fun hide(id: SmartTask.TaskId) {
        tracking.trackEvent(
            "smart_task_hide_event",
            tracking.buildProperties(
                "task_type",
                id.trackingId,
                "smart_task_hide_type",
                "show_again"
            ),
            null,
            true
        )
        // Hiding at time T stores T plus 604,800,000 ms.
        hideFor(id, MILLI_SECONDS_IN_A_WEEK)
    }

    override fun hidePermanently(id: SmartTask.TaskId) {
        tracking.trackEvent(
            "smart_task_hide_event",
            tracking.buildProperties(
                "task_type",
                id.trackingId,
                "smart_task_hide_type",
                "dismissed"
            ),
            null,
            true
        )
        hideFor(id, MILLI_SECONDS_IN_TEN_YEARS)
    }

    override fun unHideSmartTask(id: SmartTask.TaskId) {
        // Sets hidden-until to the current time instead of clearing it, and sends no event.
        hideFor(id, 0)
    }

    // Hides the task until the given number of milliseconds from now.
    fun hideFor(id: SmartTask.TaskId, millis: Long) {
        // The stored value is an epoch-millisecond time taken from the device clock.
        settings.updateHiddenUntil(id, System.currentTimeMillis() + millis)
    }

    override fun reset() {
        // Unlike deleteTasks, this sends the event even when no tasks exist.
        tracking.trackEvent("smart_task_delete_all_event", null, null, true)
        settings.reset()
    }


    fun dismissTipBox() {
        settings.setTipBoxDismissed(true)
        // Updating the flow as well lets current collectors see true without re-reading settings.
        isTipBoxDismissed().value = true
    }

    companion object {
        /**
         * The Int products reach 315,360,000 before the 1000L widens them to Long, so the result,
         * 315,360,000,000, does not overflow.
         */
        const val MILLI_SECONDS_IN_TEN_YEARS = 365 * 10 * 24 * 3600 * 1000L
        const val MILLI_SECONDS_IN_A_WEEK = 7 * 24 * 3600 * 1000L
        private const val MILLI_SECONDS_IN_A_DAY = 24 * 3600 * 1000L
    }
}

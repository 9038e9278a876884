/*
 * The contract separates reading from changing. Two flows emit the visible prioritized list and
 * the hidden list, and a mutable state flow carries the tip box's dismissed flag, which callers
 * can both read and set. The remaining calls create, delete, hide, unhide or reset tasks and are
 * expected to show up through those flows.
 */
package app.common

import com.telteno.ucf.smarttask.SmartTask
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** The smart tasks the screens show, hide and delete. */
interface SmartTaskService {
    fun getPrioritizedSmartTasks(): Flow<List<SmartTask>>
    fun getHiddenTasks(): Flow<List<SmartTask>>
    fun isTipBoxDismissed(): MutableStateFlow<Boolean>
    fun create(task: SmartTask)
    fun delete(task: SmartTask)
    /**
     * Deletes tasks for a whole TaskGroup. An overload below takes a bare list of task ids
     * instead.
     */
    fun deleteTasksFor(tasks: TaskGroup)
    fun deleteTasksFor(tasks: List<SmartTask.TaskId>)
    fun deleteTasks()
    fun hide(id: SmartTask.TaskId)
    fun hidePermanently(id: SmartTask.TaskId)
    fun unHideSmartTask(id: SmartTask.TaskId)
    fun reset()
}

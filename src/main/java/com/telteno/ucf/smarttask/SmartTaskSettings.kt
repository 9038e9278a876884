/*
 * Keeps the list of stored smart tasks, each an id with a hidden-until time in epoch millis, in a
 * MutableStateFlow that is loaded from shared preferences as Gson JSON when the object is built.
 * Every change goes through save, which writes the preference and then replaces the flow's value.
 * Readers either take tasks.value directly or observe smartTasksFlow, which marks each task as
 * hidden or active against the clock. A separate boolean key records whether the tip box was
 * dismissed.
 */
package com.telteno.ucf.smarttask

import android.content.Context
import app.common.TaskGroup
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/** The smart tasks that exist (created and not deleted), with the time each is hidden until, kept in preferences. */
class SmartTaskSettings(context: Context) {

    data class HidableSmartTask(val id: SmartTask.TaskId, val isHidden: Boolean, val isActive: Boolean)

    private data class StoredTask(val id: SmartTask.TaskId, val hiddenUntil: Long)

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val tasks = MutableStateFlow(load())

    val smartTasksFlow: Flow<List<HidableSmartTask>> = tasks.map { stored ->
        val now = System.currentTimeMillis()
        /**
         * Hidden and active are the two sides of one comparison, and the clock is read only when a
         * list is mapped: with hiddenUntil 1000, a task is hidden at now 999 and active at now
         * 1000.
         */
        stored.map { HidableSmartTask(it.id, it.hiddenUntil > now, it.hiddenUntil <= now) }
    }

    fun getTipBoxDismissed(): Boolean = prefs.getBoolean(KEY_TIP_BOX_DISMISSED, false)

    fun setTipBoxDismissed(dismissed: Boolean) {
        prefs.edit().putBoolean(KEY_TIP_BOX_DISMISSED, dismissed).apply()
    }

    fun getExistingUndeletedTasksFor(ids: List<SmartTask.TaskId>): List<SmartTask.TaskId> =
        tasks.value.map { it.id }.filter { it in ids }

    fun getExistingUndeletedTasksFor(group: TaskGroup): List<SmartTask.TaskId> =
        getExistingUndeletedTasksFor(group.taskIds)

    fun getAllUndeletedExistingTasks(): List<SmartTask.TaskId> = tasks.value.map { it.id }

    fun createOrUpdate(task: SmartTask) {
        // A task that is already stored keeps its hiddenUntil, and a new one starts at 0, which is
        // active at any later time; in both cases the task moves to the end of the list.
        val hiddenUntil = tasks.value.firstOrNull { it.id == task.id }?.hiddenUntil ?: 0L
        save(tasks.value.filter { it.id != task.id } + StoredTask(task.id, hiddenUntil))
    }

    fun deleteTasks(ids: List<SmartTask.TaskId>) {
        save(tasks.value.filter { it.id !in ids })
    }

    fun updateHiddenUntil(id: SmartTask.TaskId, hiddenUntil: Long) {
        // An id that is not stored leaves the list unchanged, but the list is still saved and
        // re-emitted.
        save(tasks.value.map { if (it.id == id) StoredTask(id, hiddenUntil) else it })
    }

    fun reset() {
        // clear removes every key in this preferences file, so the tip-box flag is reset as well.
        prefs.edit().clear().apply()
        tasks.value = emptyList()
    }

    private fun load(): List<StoredTask> =
        prefs.getString(KEY_TASKS, null)?.let { gson.fromJson(it, Array<StoredTask>::class.java).toList() } ?: emptyList()

    private fun save(stored: List<StoredTask>) {
        prefs.edit().putString(KEY_TASKS, gson.toJson(stored)).apply()
        // The preference is written first and the flow is updated after it; apply writes to disk
        // asynchronously.
        tasks.value = stored
    }

    private companion object {
        const val PREFS_NAME = "smart_tasks"
        const val KEY_TASKS = "tasks"
        const val KEY_TIP_BOX_DISMISSED = "tip_box_dismissed"
    }
}

package com.telteno.ucf.smarttask

/** One smart task: a suggestion card of one type. */
data class SmartTask(val id: TaskId) {
    /** A task type: its tracking name and its place in the list (lower comes first). */
    data class TaskId(val trackingId: String, val priority: Int)
}

package app.common

import com.telteno.ucf.smarttask.SmartTask

/** A set of task types that are deleted together. */
data class TaskGroup(val taskIds: List<SmartTask.TaskId>)

/*
 * Converts the WorkInfo operation to a flow with toFlow and returns whatever calling
 * RemoteActionCompatParcelizer on that flow yields.
 */
package com.telteno.ucf.core.push

import androidx.work.WorkInfo
import app.common.Operation
import app.common.toFlow
import kotlinx.coroutines.CoroutineScope
import app.common.RemoteActionCompatParcelizer

internal class PushStateCollectJob(private val operation: Operation<WorkInfo>) {
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        val flow = operation.toFlow()
        return flow.RemoteActionCompatParcelizer()
    }
}

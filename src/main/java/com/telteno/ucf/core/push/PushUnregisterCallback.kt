/*
 * Reports the outcome of a push unregistration call to a suspended coroutine through a shared Data
 * holder and a continuation. Success only resumes the continuation and writes nothing, so the
 * caller sees whatever the holder already held. Failures and error responses write error Data
 * first and then resume, calling PushWorker.finish with a flag chosen by the kind of failure.
 */
package com.telteno.ucf.core.push

import androidx.work.Data
import app.common.PushCallback
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class PushUnregisterCallback(private val continuation: CancellableContinuation<Unit>,
                             private val result: Ref.ObjectRef<Data>,
                             private val transactionId: String,
                             private val worker: PushHelper.PushWorker) : PushCallback {
    override fun onSuccess(value: Any?) {
        completeUnregister()
    }

    private fun completeUnregister() {
        continuation.resume(Unit)
    }

    override fun onFailure(e: Throwable) {
        // The message is formatted but not passed on.
        "unregistration from push failed, %s".format(e.message)

        // Only I/O failures call finish, with true; other throwables skip it.
        if (e is IOException) {
            PushHelper.PushWorker.finish(worker, true)
        }

        result.element = PushHelper.createWorkData(PushHelper.PushError.UNREGISTER_FAILURE.ordinal, null, e.toString(), transactionId)
        continuation.resume(Unit)
    }

    override fun onError(statusCode: Int, message: String?) {
        // The status mapping matches registration, with UNREGISTER_FAILURE in place of
        // REGISTER_FAILURE. The stored message is prefixed, so 404 with "gone" becomes
        // "statusCode: 404, message: gone".
        if (statusCode == 403 || statusCode == 401) {
            PushHelper.PushWorker.finish(worker, false)

            result.element = PushHelper.createWorkData(PushHelper.PushError.JWT_CREDENTIALS_EXPIRED.ordinal, statusCode, "statusCode: $statusCode, message: $message", transactionId)
            continuation.resume(Unit)
        } else {
            if (statusCode >= 400 && statusCode < 500) {
                PushHelper.PushWorker.finish(worker, false)

                result.element = PushHelper.createWorkData(PushHelper.PushError.UNREGISTER_FAILURE.ordinal, statusCode, "statusCode: $statusCode, message: $message", transactionId)
                continuation.resume(Unit)
            } else {
                // Codes outside 400 to 499, such as 500 or 302, finish the worker with true.
                PushHelper.PushWorker.finish(worker, true)

                result.element = PushHelper.createWorkData(PushHelper.PushError.UNREGISTER_FAILURE.ordinal, statusCode, "statusCode: $statusCode, message: $message", transactionId)
                continuation.resume(Unit)
            }
        }
    }
}

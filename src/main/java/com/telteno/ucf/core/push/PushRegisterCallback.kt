/*
 * Turns the outcome of a push registration call into a work Data result for a suspended coroutine.
 * The caller supplies a shared Ref holder and a continuation. Each callback writes Data into the
 * holder before resuming, so the waiting code reads the result only after it resumes. Failure and
 * error paths also call PushWorker.finish, with a flag chosen by the kind of failure.
 */
package com.telteno.ucf.core.push

import androidx.work.Data
import app.common.PushCallback
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class PushRegisterCallback(private val result: Ref.ObjectRef<Data>,
                           private val transactionId: String,
                           private val continuation: CancellableContinuation<Unit>,
                           private val worker: PushHelper.PushWorker) : PushCallback {
    override fun onSuccess(value: Any?) {
        // A null or non-string value makes this cast throw, so the continuation is not resumed.
        registered(value as String)
    }

    private fun registered(clientId: String) {
        // The message is formatted but not passed on.
        "registered to push, %s".format(clientId)

        // Success stores the client id under push_client_id together with the transaction id.
        result.element = Data.Builder()
                .putString("push_client_id", clientId)
                .putString("key_transaction_id", transactionId)
                .build()
        continuation.resume(Unit)
    }

    override fun onFailure(e: Throwable?) {
        // The message is formatted but not passed on.
        "registration to push failed, %s".format(e?.message)

        // Only I/O failures call finish here, with true; other throwables go straight to error
        // Data.
        if (e is IOException) {
            PushHelper.PushWorker.finish(worker, true)
        }

        result.element = PushHelper.createWorkData(PushHelper.PushError.REGISTER_FAILURE.ordinal, null, e.toString(), transactionId)
        continuation.resume(Unit)
    }

    override fun onError(statusCode: Int, message: String?) {
        // Status codes map as follows: 401 or 403 gives JWT_CREDENTIALS_EXPIRED with
        // finish(false). Any other code from 400 to 499, such as 404, gives REGISTER_FAILURE with
        // finish(false). Everything else, such as 503 or 302, gives REGISTER_FAILURE with
        // finish(true).
        if (statusCode == 403 || statusCode == 401) {
            PushHelper.PushWorker.finish(worker, false)

            // The server message is stored as given, without the status code prefix the
            // unregister callback adds.
            result.element = PushHelper.createWorkData(PushHelper.PushError.JWT_CREDENTIALS_EXPIRED.ordinal, statusCode, message, transactionId)
            continuation.resume(Unit)
        } else {
            if (statusCode >= 400 && statusCode < 500) {
                PushHelper.PushWorker.finish(worker, false)

                result.element = PushHelper.createWorkData(PushHelper.PushError.REGISTER_FAILURE.ordinal, statusCode, message, transactionId)
                continuation.resume(Unit)
            } else {
                PushHelper.PushWorker.finish(worker, true)

                result.element = PushHelper.createWorkData(PushHelper.PushError.REGISTER_FAILURE.ordinal, statusCode, message, transactionId)
                continuation.resume(Unit)
            }
        }
    }
}

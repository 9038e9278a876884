/*
 * Push registration and unregistration run as a CoroutineWorker. doWork picks the action from the
 * input data, calls the push service, and suspends until a callback resumes it. The Data that
 * callback left in a shared ref is then mapped to the work's Result. Callbacks receive the ref,
 * the transaction id, the continuation and the worker, and they ask for a retry through finish.
 */
package com.telteno.ucf.core.push

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import app.common.PushService
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import kotlin.jvm.internal.Ref

/** Registration with the push service and its removal, run as work; the results become the work's Data. */
object PushHelper {
    /**
     * Error kinds of the push flow.
     */
    enum class PushError {
        REGISTER_FAILURE,
        UNREGISTER_FAILURE,
        JWT_CREDENTIALS_EXPIRED,
    }

    /**
     * Builds a callback's result Data. A missing HTTP code is stored as -1 because Data holds only
     * primitive ints. The int under key_err_code is what makes doWork treat the Data as an error.
     */
    fun createWorkData(errorCode: Int, httpCode: Int?, message: String?, transactionId: String): Data =
        Data.Builder()
            .putInt("key_err_code", errorCode)
            .putInt("key_http_result", httpCode ?: -1)
            .putString("key_err_msg", message)
            .putString("key_transaction_id", transactionId)
            .build()

    /**
     * Input: `key_action_name` (`action_register` with `key_sender_id`, or `action_unregister` with
     * `push_client_id`), `key_credentials`, `key_transaction_id`.
     */
    class PushWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {
        // Changed only through finish. While false, an error result ends the work as a failure.
        private var retry = false

        override suspend fun doWork(): Result {
            val service = get<PushService>()
            val credentials = inputData.getString("key_credentials")
            // When the input has no transaction id, the work request's own UUID is used.
            val transactionId = inputData.getString("key_transaction_id") ?: id.toString()
            // The ref lets the callback, which runs outside this frame, hand back its Data. It
            // stays null if the callback sets none.
            val result = Ref.ObjectRef<Data>()
            // A missing or unknown action fails at once, without calling the service.
            when (inputData.getString("key_action_name")) {
                "action_register" -> suspendCancellableCoroutine<Unit> { continuation ->
                    service.register(inputData.getString("key_sender_id"), credentials,
                        PushRegisterCallback(result, transactionId, continuation, this))
                }
                "action_unregister" -> suspendCancellableCoroutine<Unit> { continuation ->
                    service.unregister(inputData.getString("push_client_id"), credentials,
                        PushUnregisterCallback(continuation, result, transactionId, this))
                }
                else -> return Result.failure()
            }
            // Read only after the continuation has resumed, so the callback has already run by
            // then.
            val data: Data? = result.element
            return when {
                // No Data, or Data without an int error code, counts as success. Output of
                // createWorkData always has that int, so it goes on to retry or failure.
                data == null || !data.hasKeyWithValueOfType("key_err_code", Integer::class.java) ->
                    Result.success(data ?: Data.EMPTY)
                // retry is read after the suspension ends, so only a finish call made before the
                // continuation resumes is sure to be seen here.
                retry -> Result.retry()
                else -> Result.failure(data)
            }
        }

        companion object {
            /** Whether the work is to be tried again once it ends. */
            fun finish(worker: PushWorker, retry: Boolean) {
                // Sets the flag on that worker instance only; each run has its own worker and
                // starts with false.
                worker.retry = retry
            }
        }
    }
}

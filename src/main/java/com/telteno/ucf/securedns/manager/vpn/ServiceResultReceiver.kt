/*
 * Turns a ResultReceiver callback into the outcome of a suspended call: only the first result
 * resumes the stored continuation, with success for RESULT_OK and otherwise a failure carrying the
 * bundle's "error" string.
 */
package com.telteno.ucf.securedns.manager.vpn

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.Result

class ServiceResultReceiver internal constructor(private var continuation: Continuation<Result<Unit>>, handler: Handler): ResultReceiver(handler) {


    private val responded = AtomicBoolean(false)

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Only the first result resumes the continuation
        if (responded.compareAndSet(false, true).not()) return

        if (resultCode == Activity.RESULT_OK) {
            // The outer Result.success keeps the waiting caller from throwing; a failure reaches
            // it as the inner Result instead.
            continuation.resumeWith(Result.success(Result.success(Unit)))
        } else {
            val error = (resultData?.getString("error")
                ?: "Unknown error")
            val exception = Exception(error)
            continuation.resumeWith(Result.success(Result.failure<Unit>(exception)))
        }
    }
}

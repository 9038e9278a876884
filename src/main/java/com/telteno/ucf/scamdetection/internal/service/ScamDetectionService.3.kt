package com.telteno.ucf.scamdetection.internal.service

import android.app.Service
import android.content.Intent
import app.common.HttpResult
import app.common.Logger
import app.common.Result
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.common.aias

internal class ScamDetectionService : Service(), aias {

    private var koinId: String? = null
    private val context = SupervisorJob()
    private val scope = CoroutineScope(context)

    private val jobsByKey = ConcurrentHashMap<String, Job>()

    private val activeCount = AtomicInteger(0)
    private val completed = ConcurrentHashMap<String, Boolean>()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (koinId == null) koinId = intent?.getStringExtra("koin_id")
        if (intent != null) handleStart(intent, startId)

        return START_NOT_STICKY
    }

    override fun onDestroy() {
        applicationContext.resources.getString(2131953509)
        // Wait until all running scans are cancelled before the service goes away.
        runBlocking { cancelAll() }
        super.onDestroy()
    }

    private suspend fun cancelAll() {
        context.cancelAndJoin()
        jobsByKey.clear()
        completed.clear()
    }

    private fun launchJob(name: String, block: suspend () -> Unit): Job {
        return scope.launch { block() }
    }

    private fun attachJob(key: String, job: Job, index: Int) {
        job.invokeOnCompletion { cleanupKey(key, index) }
    }

    private fun launchDone(message: String, data: String? = null) {
        scope.launch { stopJob(message) }
    }

    private fun putJob(key: String, job: Job) {
        jobsByKey[key] = job
    }

    private fun isRegistered(msg: String): Boolean {
        return jobsByKey.containsKey(msg)
    }

    private fun markDone(key: String) {
        completed[key] = true
    }

    private fun cleanupKey(key: String, index: Int) {
        applicationContext.resources.getString(2131953308)
        jobsByKey.remove(key)
        completed.remove(key)
        logEvent(key)
        activeCount.decrementAndGet()
        stopIfIdle()
    }

    private fun stopIfIdle() {
        if (activeCount.get() <= 0) {
            stopSelf()
        }
    }

    private suspend fun stopJob(key: String) {
        jobsByKey.remove(key)?.cancelAndJoin()
        if (activeCount.decrementAndGet() <= 0) {
            stopSelf()
        }
    }

    companion object {

        @JvmStatic
        fun reportError(location: String, throwable: Throwable) {
            val error = HttpResult.Generic("An unknown error occurred.")
            Logger.accept(location, Result.Failure(error))
            logEvent(location)
        }

        @JvmStatic
        fun logEvent(message: String) {
            Logger.d(message)
        }
    }
}

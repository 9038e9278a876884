package com.telteno.ucf.scamdetection.internal.service

import android.app.Service
import android.content.Context
import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import app.common.Aggregator
import app.common.CoroutineScopes
import app.common.DispatchKey
import app.common.DispatchSalt
import app.common.ErrorMapper
import app.common.Event
import app.common.EventFactory
import app.common.EventTracker
import app.common.HttpResult
import app.common.Item
import app.common.Logger5
import app.common.Outcome
import app.common.OutcomeBox
import app.common.Payload
import app.common.Priority
import app.common.ProgressFlow
import app.common.Result2
import app.common.ScanHolder
import app.common.ScanHost
import app.common.ScanJob
import app.common.Wrapper
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class ScamDetectionService : Service(), ScanHost {

    private val jobs = ConcurrentHashMap<String, ScanJob>()
    private val counter = AtomicInteger()
    private val results = ConcurrentHashMap<String, Boolean>()
    private var currentTag: String? = null

    companion object {

        @JvmStatic
        fun publishProgress(progress: Int, requestId: String, text: String) {
            // Resolves a class and a method from encoded names and invokes the method reflectively
            val classChars = charArrayOf()
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val classKey = degrees.compareTo(0.0) + 26
            val className = arrayOfNulls<Any>(1)
            decryptString(classChars, classKey, className)
            val holderClass = Class.forName(className[0] as String)
            val methodChars = charArrayOf()
            val methodKey = 18 - Color.blue(0)
            val methodName = arrayOfNulls<Any>(1)
            decryptString(methodChars, methodKey, methodName)
            val targetSdkVersion = (holderClass.getMethod(methodName[0] as String).invoke(null) as Context)
                .applicationContext.applicationInfo.targetSdkVersion
            val value = progress.toFloat()
            val outcome = Outcome.Progress(text, value)
            val box = OutcomeBox(outcome)
            val wrapper = Wrapper(box, null)
            val result = Result2.Success(wrapper)
            Logger5.publish(requestId, result)
        }

        @JvmStatic
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun publishImageError(requestId: String, error: Throwable) {
            val classChars = charArrayOf()
            val classKey = 26 - View.MeasureSpec.getSize(0)
            val className = arrayOfNulls<Any>(1)
            decryptString(classChars, classKey, className)
            val holderClass = Class.forName(className[0] as String)
            val methodChars = charArrayOf()
            val methodKey = (ViewConfiguration.getFadingEdgeLength() shr 16) + 18
            val methodName = arrayOfNulls<Any>(1)
            decryptString(methodChars, methodKey, methodName)
            (holderClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext
            val message = StringBuilder("Failed to process image: ").append(error.message).toString()
            val failure = HttpResult.Error(message)
            val result = Result2.Failure(failure)
            Logger5.publish(requestId, result)
        }

        private fun publishFailure(failure: Result2.Failure<out Payload>, requestId: String) {
            val classChars = charArrayOf()
            val classKey = View.getDefaultSize(0, 0) + 26
            val className = arrayOfNulls<Any>(1)
            decryptString(classChars, classKey, className)
            val holderClass = Class.forName(className[0] as String)
            val methodChars = charArrayOf()
            val methodKey = TextUtils.indexOf("", "") + 18
            val methodName = arrayOfNulls<Any>(1)
            decryptString(methodChars, methodKey, methodName)
            (holderClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext
            val error = failure.value
            Logger5.publish(requestId, Result2.Failure(ErrorMapper.map(error)))
            finishRequest(requestId)
        }
    }

    private suspend fun collectUpdates(flow: ProgressFlow<Int>, requestId: String, text: String) {
        val holder = ScanHolder()
        flow.collect(ScamFlowCollector(requestId, this, holder, text))
    }

    private suspend fun handleResult(
        result: Result2<Wrapper<Unit>, out Payload>,
        requestId: String,
        text: String,
        item: Item?,
        timestamp: Long?
    ) {
        when (result) {
            is Result2.Pending -> {
                handlePending(result, requestId)
            }
            is Result2.Failure -> {
                val event = Event.Data(causeChain = text)
                val failure = result
                val message = failure.value.message
                val diagnostic = failure.value.diagnostic
                val priority = if (failure.value !is Payload.Timeout) Priority.TIMEOUT else Priority.NORMAL
                val category = EventFactory.categoryOf(failure.value)
                val details = EventFactory.create(
                    message = message,
                    code = failure.value.code.toString(),
                    diagMessage = diagnostic,
                    priority = priority,
                    diagCategory = category,
                    diagVersion = 8
                )
                logEvent(event, details)
                publishFailure(failure, requestId)
            }
            is Result2.Skipped -> Unit
            is Result2.Success -> {
                val firstKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.resources.getString(2131953503)
                    .substring(0, 2).codePointAt(0) + 467071585
                val dispatchKey = DispatchKey.current()
                val secondKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.resources.getString(2131952773)
                    .substring(0, 4).length + 141479338
                // The dispatcher returns the tracker that records the event
                (dispatch(
                    dispatchKey, arrayOf<Any?>(this), DispatchSalt.current(), firstKey, secondKey,
                    -1581647001, 1581647002
                ) as EventTracker).track(Event.Data(causeChain = text))
                startProcessing(requestId, text, item, timestamp)
            }
        }
    }

    private suspend fun startProcessing(requestId: String, text: String, item: Item?, timestamp: Long?) {
        val classChars = charArrayOf()
        val classKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(11) - 20
        val className = arrayOfNulls<Any>(1)
        decryptString(classChars, classKey, className)
        val holderClass = Class.forName(className[0] as String)
        val methodChars = charArrayOf()
        val methodKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 18
        val methodName = arrayOfNulls<Any>(1)
        decryptString(methodChars, methodKey, methodName)
        (holderClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext
        val box = OutcomeBox(Outcome.Started(text))
        val wrapper = Wrapper(box, null)
        val started = Result2.Success(wrapper)
        Logger5.publish(requestId, started)
        processIntent(this, text, requestId, item, timestamp)
    }

    private fun handlePending(pending: Result2.Pending, requestId: String) {
        val message = pending.message
        notifyPending(this, requestId)
    }

    private suspend fun processIntent(
        service: ScamDetectionService,
        text: String,
        requestId: String,
        item: Item?,
        timestamp: Long?
    ) {
        val job = service.jobs[requestId] ?: return
        val scope = CoroutineScopes.scopeOf(job)
        val aggregator = Aggregator(
            scope = scope,
            onResult = { error -> isRetryable(error) }
        )
        val block = BuildRequestCoroutine(service, text, requestId, item, timestamp, null)
        aggregator.execute(block)
        service.handleOutcome(aggregator, requestId)
    }
}

/*
 * Routes session subscription and continuation resumption through dispatch, passing an argument
 * array, keys computed at call time and a pair of integer constants. subscribeSession takes the
 * ScreeningSession that dispatch returns and subscribes the request to it, with the callback
 * wrapped in a StatusListenerAdapter. resume and the companion's resumeFor hand a continuation to
 * dispatch and return its result unchanged. completionFor calls computeCompletion directly.
 * Several methods also advance the shared state and counter values modulo 128.
 */
package com.telteno.ucf.scamdetection.internal.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.view.ViewConfiguration
import app.common.Attempt
import app.common.Completion
import app.common.Container
import app.common.ContainerOwner
import app.common.Continuer
import app.common.DetectionFailure
import app.common.Failure
import app.common.Guard
import app.common.KeySource
import app.common.Payload
import app.common.SaltSource
import app.common.ScanItem
import app.common.ScanRequest
import app.common.ScreeningSession
import app.common.SessionEntry
import app.common.StatusCallback
import app.common.StatusHandler
import app.common.StatusListener
import app.common.StatusListenerAdapter
import app.common.StatusRequest
import app.common.TextReport
import app.common.Tracker
import app.common.UriContent
import app.common.Verdict
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Most entry points forward their arguments, together with keys computed at call time,
 * to [dispatch], which runs the actual implementation.
 */
class ScamDetectionService : Service(), ContainerOwner {
    private var lastId: String? = null
    private val guard = Guard()
    private val sessions = ConcurrentHashMap<String, SessionEntry>()
    private val pendingCount = AtomicInteger(0)
    private val flags = ConcurrentHashMap<String, Boolean>()

    private fun subscribeSession(request: ScanRequest, callback: StatusCallback) {
        val parity = 2 % 2
        val args = arrayOf<Any?>(this)
        // The current Application is fetched reflectively from ActivityThread so a Context is
        // available here. The key is the code point of the resource string's first character plus
        // a fixed offset. substring(0, 2) throws StringIndexOutOfBoundsException if the string has
        // fewer than two characters.
        val key1 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953503).substring(0, 2)
            .codePointAt(0) + 467071585
        val key2 = KeySource.next()
        // The length of a four-character prefix is always 4, so this key is the same for any
        // string of at least four characters; a shorter string throws.
        val key3 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952773).substring(0, 4)
            .length + 141479338
        // A dispatch result that is not a ScreeningSession throws ClassCastException.
        val session = dispatch(key2, args, SaltSource.next(), key1, key3, -1581647001,
            1581647002) as ScreeningSession
        // Both casts throw ClassCastException if the caller passes other implementations.
        val statusRequest = request as StatusRequest
        val handler = callback as StatusHandler
        session.subscribe(statusRequest, StatusListenerAdapter(handler) as StatusListener)
        // counter becomes (state + 41) mod 128, so it always stays in 0..127.
        val step = state + 41
        counter = step % 128
        val branch = step % 2
    }

    private fun resume(continuation: Continuer<in Completion>): Any? {
        val args = arrayOf<Any?>(this, continuation)
        val key1 = KeySource.next()
        val key2 = SaltSource.next()
        // This key depends on the app's targetSdkVersion, so it changes when the target SDK
        // changes.
        val key3 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 487091382
        val result = dispatch(key2, args, SaltSource.next(), key1, key3, 1043366305, -1043366303)
        return result
    }

    companion object {
        @JvmStatic
        fun resumeFor(service: ScamDetectionService, continuation: Continuer<*>): Any? {
            val args = arrayOf<Any?>(service, continuation)
            val key1 = KeySource.next()
            val key2 = KeySource.next()
            val key3 = KeySource.next()
            // Each of the four KeySource.next() calls draws a separate value.
            val result = dispatch(key2, args, KeySource.next(), key1, key3, 258637038, -258637026)
            return result
        }

        @JvmStatic
        fun completionFor(service: ScamDetectionService, id: String, value: Int): Completion {
            val parity = 2 % 2
            // state is advanced before the completion is computed and counter after it. For
            // example, counter 70 gives step 135 and state 7, then next is 36 and counter becomes
            // 36.
            val step = counter + 65
            state = step % 128
            val branch = step % 2
            val completion = computeCompletion(service, id, value)
            val next = state + 29
            counter = next % 128
            val nextBranch = next % 2
            return completion
        }
    }
}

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
        val key1 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953503).substring(0, 2)
            .codePointAt(0) + 467071585
        val key2 = KeySource.next()
        val key3 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952773).substring(0, 4)
            .length + 141479338
        val session = dispatch(key2, args, SaltSource.next(), key1, key3, -1581647001,
            1581647002) as ScreeningSession
        val statusRequest = request as StatusRequest
        val handler = callback as StatusHandler
        session.subscribe(statusRequest, StatusListenerAdapter(handler) as StatusListener)
        val step = state + 41
        counter = step % 128
        val branch = step % 2
    }

    private fun hasPending(): Boolean {
        val parity = 2 % 2
        val count = pendingCount.get()
        val tracker = Tracker
        Tracker.touch()
        val result: Boolean
        if (count > 0) {
            val step = state + 107
            counter = step % 128
            val branch = step % 2
            result = true
        } else {
            result = false
        }
        val classChars = charArrayOf()
        val classLength = (ViewConfiguration.getFadingEdgeLength() shr 16) + 26
        val classOut = arrayOfNulls<Any>(1)
        decodeChars(classChars, classLength, classOut)
        val appClass = Class.forName(classOut[0] as String)
        val methodChars = charArrayOf()
        val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(7) - 81
        val methodOut = arrayOfNulls<Any>(1)
        decodeChars(methodChars, methodLength, methodOut)
        (appClass.getMethod(methodOut[0] as String).invoke(null) as Context).applicationContext
        val next = state + 121
        counter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    public override fun attachBaseContext(base: Context?) {
        val parity = 2 % 2
        val step = counter + 51
        state = step % 128
        val branch = step % 2
        super.attachBaseContext(base)
        if (branch == 0) {
            throw NullPointerException()
        }
        val next = counter + 53
        state = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun onDestroy() {
        val args = arrayOf<Any?>(this)
        val key1 = KeySource.next()
        val key2 = SaltSource.next()
        val key3 = KeySource.next()
        dispatch(key2, args, KeySource.next(), key1, key3, 404177315, -404177305)
    }

    override fun onCreate() {
        val args = arrayOf<Any?>(this)
        val key1 = KeySource.next()
        val key2 = SaltSource.next()
        val key3 = SaltSource.next()
        dispatch(key2, args, KeySource.next(), key1, key3, 808450407, -808450401)
    }

    override fun onBind(intent: Intent?): IBinder? {
        val parity = 2 % 2
        val step = counter + 23
        var next = step % 128
        state = next
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        next += 21
        counter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return null
    }

    @Suppress("UNCHECKED_CAST")
    fun analyze(
        attempt: Attempt<Payload<TextReport>, out Failure>,
        first: String,
        second: String,
        item: ScanItem,
        timestamp: Long?,
    ): Attempt<Payload<Verdict>, DetectionFailure> {
        val args = arrayOf<Any?>(this, attempt, first, second, item, timestamp)
        val key1 = SaltSource.next()
        val key2 = SaltSource.next()
        val key3 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952549).substring(0, 10)
            .codePointAt(2) + 1525281313
        return dispatch(key2, args, KeySource.next(), key1, key3, -1384916688,
            1384916699) as Attempt<Payload<Verdict>, DetectionFailure>
    }

    override fun getKoin(): Container {
        val args = arrayOf<Any?>(this)
        val key1 = -1776249887 + (Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Context).applicationContext.resources
            .getString(2131952543).substring(0, 9).codePointAt(6)
        val key2 = -1155453347 + (Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Context).applicationContext.applicationInfo
            .targetSdkVersion
        val key3 = SaltSource.next()
        return dispatch(key2, args, SaltSource.next(), key1, key3, 1151287201,
            -1151287201) as Container
    }

    private fun readWithItem(
        first: String,
        second: String,
        item: ScanItem,
        timestamp: Long?,
        continuation: Continuer<in Completion>,
    ): Any? {
        val args = arrayOf<Any?>(this, first, second, item, timestamp, continuation)
        val key1 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 432199087
        val key2 = SaltSource.next()
        val key3 = SaltSource.next()
        val result = dispatch(key2, args, KeySource.next(), key1, key3, 1298755129, -1298755125)
        return result
    }

    private fun handleIntent(intent: Intent, startId: Int) {
        val args = arrayOf<Any?>(this, intent, startId)
        val key1 = SaltSource.next()
        val key2 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131954605).substring(0, 4)
            .codePointAt(1) + 127176891
        val key3 = KeySource.next()
        dispatch(key2, args, SaltSource.next(), key1, key3, -1746471700, 1746471708)
    }

    private fun readWithUri(
        attempt: Attempt<Payload<UriContent>, out Failure>,
        uri: Uri,
        id: String,
        item: ScanItem,
        timestamp: Long?,
        continuation: Continuer<in Completion>,
    ): Any? {
        val args = arrayOf<Any?>(this, attempt, uri, id, item, timestamp, continuation)
        val key1 = KeySource.next()
        val key2 = KeySource.next()
        val key3 = KeySource.next()
        val result = dispatch(key2, args, SaltSource.next(), key1, key3, 1689112160, -1689112157)
        return result
    }

    private fun readSession(): ScreeningSession {
        val args = arrayOf<Any?>(this)
        val key1 = 467071585 + (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953503).substring(0, 2)
            .codePointAt(0)
        val key2 = KeySource.next()
        val key3 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952773).substring(0, 4)
            .length + 141479338
        return dispatch(key2, args, SaltSource.next(), key1, key3, -1581647001,
            1581647002) as ScreeningSession
    }

    private fun resume(continuation: Continuer<in Completion>): Any? {
        val args = arrayOf<Any?>(this, continuation)
        val key1 = KeySource.next()
        val key2 = SaltSource.next()
        val key3 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 487091382
        val result = dispatch(key2, args, SaltSource.next(), key1, key3, 1043366305, -1043366303)
        return result
    }

    // Give dispatched handlers access to the Service base implementations.
    private fun superOnCreate() {
        super.onCreate()
    }

    private fun superOnDestroy() {
        super.onDestroy()
    }

    companion object {
        private var altKey2 = '\u0000'
        private var cipherKey1 = '\u0000'
        private var cipherKey0 = '\u0000'
        private var cipherKey2 = '\u0000'
        private var altKey1 = '\u0000'
        private var altKey0 = '\u0000'
        private var altKey3 = '\u0000'
        private var cipherKey3 = '\u0000'
        private val shortTable: ByteArray? = byteArrayOf()
        private val secondaryTable: ByteArray?
        private val primaryTable: ByteArray?
        private var counter = 0
        private var state = 0

        private fun initCipherKeys(args: Array<Any?>): Any? {
            val parity = 2 % 2
            val current = state
            val step = current + 35
            counter = step % 128
            val branch = step % 2
            cipherKey0 = '\u09c4'
            cipherKey1 = '\u753b'
            cipherKey2 = '\u252b'
            cipherKey3 = '\u850b'
            val next = current + 45
            counter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return null
        }

        @JvmStatic
        internal fun initAltKeys() {
            altKey0 = '\u2778'
            altKey1 = '\uc353'
            altKey2 = '\u4908'
            altKey3 = '\u5362'
        }

        @JvmStatic
        internal fun dispatchDefault() {
            val args = arrayOfNulls<Any>(0)
            val key1 = KeySource.next()
            val key2 = KeySource.next()
            val key3 = KeySource.next()
            dispatch(key2, args, KeySource.next(), key1, key3, -2007226330, 2007226343)
        }

        @JvmStatic
        fun exceedsMargin(value: Int, limit: Int): Boolean {
            val parity = 2 % 2
            val step = counter + 109
            var next = step % 128
            state = next
            val branch = step % 2
            if (value <= limit + 10 && value != 100) {
                next += 91
                counter = next % 128
                val nextBranch = next % 2
                return false
            }
            return true
        }

        @JvmStatic
        fun publishFailure(id: String, failure: DetectionFailure) {
            val args = arrayOf<Any?>(id, failure)
            val key1 = KeySource.next()
            val key2 = KeySource.next()
            val key3 = KeySource.next()
            dispatch(key2, args, KeySource.next(), key1, key3, -1508226599, 1508226608)
        }

        private fun publishPayload(payload: Attempt<Payload<Verdict>, out DetectionFailure>, itemId: String) {
            val args = arrayOf<Any?>(payload, itemId)
            val key1 = KeySource.next()
            val key2 = KeySource.next()
            val key3 = KeySource.next()
            dispatch(key2, args, KeySource.next(), key1, key3, 1790468135, -1790468130)
        }

        private fun itemFrom(intent: Intent): ScanItem {
            val args = arrayOf<Any?>(intent)
            val key1 = KeySource.next()
            val key2 = KeySource.next()
            val key3 = KeySource.next()
            return dispatch(key2, args, KeySource.next(), key1, key3, -871768661, 871768668) as ScanItem
        }

        @JvmStatic
        fun resumeFor(service: ScamDetectionService, continuation: Continuer<*>): Any? {
            val args = arrayOf<Any?>(service, continuation)
            val key1 = KeySource.next()
            val key2 = KeySource.next()
            val key3 = KeySource.next()
            val result = dispatch(key2, args, KeySource.next(), key1, key3, 258637038, -258637026)
            return result
        }

        @JvmStatic
        fun completionFor(service: ScamDetectionService, id: String, value: Int): Completion {
            val parity = 2 % 2
            val step = counter + 65
            state = step % 128
            val branch = step % 2
            val completion = computeCompletion(service, id, value)
            val next = state + 29
            counter = next % 128
            val nextBranch = next % 2
            return completion
        }

        private fun decodeShort(length: Int, seed: Short, start: Int): String {
            var value = seed * 4 + 66
            val last = length * 2
            var index = 4 - start * 2
            val table = shortTable
            val out = ByteArray(last + 1)
            var pos = -1
            if (table == null) {
                value = index++ + last
            }
            while (true) {
                pos++
                out[pos] = value.toByte()
                if (pos == last) {
                    return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                }
                val delta = table!![index]
                index++
                value += delta
            }
        }

        private fun decodePrimary(offset: Int, size: Short, start: Short, out: Array<Any?>) {
            val scaled = size * 8
            var index = 73 - start
            val table = primaryTable
            var value = 114 - offset
            val bytes = ByteArray(44 - scaled)
            val last = 43 - scaled
            var pos: Int
            if (table == null) {
                value = -value + last
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                bytes[pos] = value.toByte()
                index++
                if (pos == last) {
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                pos++
                value = -table!![index] + value
            }
        }

        private fun decodeSecondary(start: Int, seed: Int, size: Byte, out: Array<Any?>) {
            var index = 7 - start * 4
            var value = seed * 8 + 111
            val table = secondaryTable
            val doubled = size * 2
            val bytes = ByteArray(doubled + 5)
            val last = doubled + 4
            var pos: Int
            if (table == null) {
                pos = 0
                value = index + -last
            } else {
                pos = 0
            }
            while (true) {
                index++
                bytes[pos] = value.toByte()
                val nextPos = pos + 1
                if (pos == last) {
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                val delta = table!![index]
                pos = nextPos
                value += -delta
            }
        }
    }
}

/*
 * Runs a VpnService that, on a start command, starts the AlwaysOnVpnStarter from the Injector only
 * for the VpnService.SERVICE_INTERFACE action, then stops itself. Before the service is created,
 * onCreate compares two stored time values against a fresh reading. It then either copies a cached
 * state array or builds one through a reflectively invoked static method, and it calls
 * super.onCreate only when that state's expected and actual values match. Class, method and field
 * names for these reflective calls come from the companion's decode helpers. The resolved Field
 * and Method objects are cached through ReflectionCache under integer ids. Each method updates the
 * shared branchCounter/branchState pair, always reduced mod 128.
 */
package com.telteno.ms.engine

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioManager
import android.media.AudioTrack
import android.net.VpnService
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Field
import java.lang.reflect.Method

import app.common.AlwaysOnVpnStarter
import app.common.DecodeState
import app.common.Injector
import app.common.ReflectionCache

/**
 * Static state lives in the companion, so every instance of this service reads and writes the same
 * cached fields and counters.
 */
class VpnAlwaysOnProxyService : VpnService() {

    /**
     * Has the same effect for every intent: an optional start of the always-on starter, then
     * stopSelf.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent leaves action null, which can never equal the literal below, so the
        // starter is skipped.
        val action: String?
        if (intent != null) {
            action = intent.action
            // Only the remainder mod 128 is kept, so branchCounter stays in 0..127; for example,
            // branchState 126 + 3 = 129 gives 1.
            val next = branchState + 3
            branchCounter = next % 128
        } else {
            // The null-intent path uses a different step (47) but the same mod-128 bound.
            val next = branchState + 47
            branchCounter = next % 128
            action = null
        }
        // The literal is the value of VpnService.SERVICE_INTERFACE, the action the system uses
        // when it starts a VPN service.
        if ("android.net.VpnService" == action) {
            (Injector.provider(AlwaysOnVpnStarter::class.java).get() as AlwaysOnVpnStarter).start()
        }
        // stopSelf runs on every path, so no command leaves the service running.
        stopSelf()
        // START_NOT_STICKY tells the system not to recreate the service with a null intent if its
        // process is killed.
        return START_NOT_STICKY
    }

    // Checks the stored state before starting; a mismatch ends in a RuntimeException carrying the check value.
    @Suppress("UNCHECKED_CAST")
    override fun onCreate() {
        // Writes branchState from branchCounter, the reverse direction of onStartCommand's update.
        val entry = branchCounter + 89
        branchState = entry % 128
        // A null lookup means the field is not cached yet; resolve then receives a length, a key
        // char, a kind, an id and a decoded name, and its result is used as the Field.
        var shiftedTimeField = ReflectionCache.lookup(-1446991170)
        if (shiftedTimeField == null) {
            val length = 71 - ImageFormat.getBitsPerPixel(0)
            val threadTime = SystemClock.currentThreadTimeMillis()
            // The sign test collapses the thread time to -1, 0 or 1; a positive time gives 31160 -
            // 1 = 31159.
            val key = (31160 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
            val maxVolume = AudioTrack.getMaxVolume()
            // A positive maximum volume gives kind 7 - 1 = 6; zero gives 7.
            val kind = 7 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val table = fieldNameTable
            val nameOffset = (table[24] - 1).toByte()
            val nameLength = table[6]
            val name = arrayOfNulls<Any>(1)
            // The decoders return through a one-element array, so the name is read back from
            // name[0].
            decodeFieldName(nameOffset.toInt(), nameLength, (nameLength - 5).toByte(), name)
            shiftedTimeField = ReflectionCache.resolve(length, key, kind, 1629389103, false, name[0] as String?, null)
        }
        // getLong with a null receiver works only for a static field; a null shiftedTimeField here
        // ends in a cast failure.
        val storedShiftedTime = (shiftedTimeField as Field).getLong(null)
        val clockClassName = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), true, byteArrayOf(), clockClassName)
        // The class is loaded by its decoded name, and a no-argument static method on it is
        // invoked; the boxed result is cast to Long.
        val clockClass = Class.forName(clockClassName[0] as String)
        val clockMethodName = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), false, byteArrayOf(), clockMethodName)
        val now = clockClass.getDeclaredMethod(clockMethodName[0] as String).invoke(null) as Long
        // A second cached static field, which holds the full time value that the check below
        // masks.
        var timeField = ReflectionCache.lookup(1199207242)
        if (timeField == null) {
            val length = 72 - TextUtils.indexOf("", "", 0)
            val key = (TextUtils.lastIndexOf("", '0', 0, 0) + 31160).toChar()
            val kind = KeyEvent.getModifierMetaStateMask().toByte() + 7
            val table = fieldNameTable
            val nameOffset = (-table[58]).toByte()
            val nameLength = table[18]
            val nameSeed = table[6]
            val name = arrayOfNulls<Any>(1)
            decodeFieldName(nameOffset.toInt(), nameLength, nameSeed, name)
            timeField = ReflectionCache.resolve(length, key, kind, -1885054757, false, name[0] as String?, null)
        }
        val state: Array<Any?>
        // shl 53 then ushr 53 keeps the low 11 bits of the time field (value and 2047). If the
        // else branch last wrote t to the time field and t shr 11 to the shifted field, the test
        // holds exactly when now is in t..t+2047. Example: t = 4952 has low bits 856; now = 5000
        // gives (5000 - 856) shr 11 = 2 = 4952 shr 11.
        if (storedShiftedTime == (now - (((timeField as Field).getLong(null) shl 53) ushr 53)) shr 11) {
            val hit = branchCounter + 15
            branchState = hit % 128
            // The same id (390247867) is used in the store block below, so this reads what the
            // last rebuild saved.
            var stateField = ReflectionCache.lookup(390247867)
            if (stateField == null) {
                val elapsedCpuTime = Process.getElapsedCpuTime()
                val length = 73 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                val pointLength = PointF.length(0.0f, 0.0f)
                val key = ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 31159).toChar()
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val kind = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 5
                val nameLength = (fieldNameTable[24] - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                // The name is decoded from fixed offset 70, and its seed is the length or-ed with
                // 0x25.
                decodeFieldName(70, nameLength, (nameLength.toInt() or 0x25).toByte(), name)
                stateField = ReflectionCache.resolve(length, key, kind, -543384022, false, name[0] as String?, null)
            }
            // The cached layout is: [0] a names array, [1] a one-int seed, [2] the expected value,
            // [3] the actual value.
            val cached = (stateField as Field).get(null) as Array<Any?>
            // New IntArrays are allocated and only their ints copied, so later writes to this
            // state never reach the cached arrays.
            state = arrayOfNulls(4)
            state[1] = IntArray(1)
            val expected = IntArray(1)
            state[2] = expected
            val actual = IntArray(1)
            state[3] = actual
            val cachedActual = (cached[3] as IntArray)[0]
            val cachedExpected = (cached[2] as IntArray)[0]
            val cachedNames = cached[0] as Array<String?>?
            actual[0] = cachedActual
            expected[0] = cachedExpected
            // The identity hash makes the seed depend on this service instance.
            val identityHashCode = System.identityHashCode(this)
            // Int arithmetic wraps on overflow; the constant -959957915 also appears as the last
            // argument of the check call below.
            val mixed = ((0xf452c635.toInt() or identityHashCode).inv() or 0x80100c8) * -566 - 438226691 +
                    (identityHashCode or 0xfc53c6fd.toInt()).inv() * 566 - 959957915
            // The shift steps 13, 17 and 5 form a 32-bit xorshift, which scrambles the mixed value
            // into the seed stored in state[1].
            val shifted = (mixed shl 13) xor mixed
            val folded = shifted xor (shifted ushr 17)
            (state[1] as IntArray)[0] = folded xor (folded shl 5)
            state[0] = cachedNames
        } else {
            // The path taken when the time check fails, which includes the first run, when nothing
            // matching has been stored.
            var context: Context? = baseContext
            // If no base context is attached, a static getter found by decoded class and method
            // names supplies one.
            if (context == null) {
                val holderClassName = arrayOfNulls<Any>(1)
                decodeString(intArrayOf(), true, byteArrayOf(), holderClassName)
                val holderClass = Class.forName(holderClassName[0] as String)
                val getterName = arrayOfNulls<Any>(1)
                decodeString(intArrayOf(), false, byteArrayOf(), getterName)
                context = holderClass.getMethod(getterName[0] as String).invoke(null) as Context?
            }
            if (context != null) {
                // A ContextWrapper with no base is dropped to null, which skips the
                // store-and-refresh block below; any other context is replaced by its application
                // context.
                if (context is ContextWrapper && context.baseContext == null) {
                    val unwrapped = branchCounter + 61
                    branchState = unwrapped % 128
                    context = null
                } else {
                    context = context.applicationContext
                }
            }
            val hashClassName = arrayOfNulls<Any>(1)
            // The 16-entry mask picks, per character, which of two step methods decodeString
            // applies.
            decodeString(intArrayOf(), true, byteArrayOf(1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 0, 1), hashClassName)
            val hashClass = Class.forName(hashClassName[0] as String)
            val hashMethodName = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), false, byteArrayOf(), hashMethodName)
            // A static method taking one Object is invoked with this, and its Int result is passed
            // as the hash argument.
            val hash = hashClass.getMethod(hashMethodName[0] as String, Any::class.java).invoke(null, this) as Int
            val names = arrayOfNulls<String>(2)
            val firstName = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), false, byteArrayOf(), firstName)
            names[0] = firstName[0] as String?
            val secondName = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), false, byteArrayOf(), secondName)
            names[1] = secondName[0] as String?
            state = try {
                // The argument order must match the parameter list below: Context, String[], int,
                // int, int.
                val args = arrayOfNulls<Any>(5)
                args[4] = -959957915
                args[3] = 16
                args[2] = hash
                args[1] = names
                args[0] = context
                val classKey: Byte = 1
                val classOffset = (classKey - 1).toByte()
                val checkClassName = arrayOfNulls<Any>(1)
                // The class name and the method name both come from decodeClassName, with
                // arguments (1, 0, 1) and (0, 0, 0) respectively.
                decodeClassName(classKey.toShort(), classOffset.toShort(), (classOffset + 1).toShort(), checkClassName)
                val checkClass = Class.forName(checkClassName[0] as String)
                val methodKey: Byte = 0
                val methodOffset = methodKey
                val checkMethodName = arrayOfNulls<Any>(1)
                decodeClassName(methodKey.toShort(), methodOffset.toShort(), methodOffset.toShort(), checkMethodName)
                checkClass.getMethod(
                    checkMethodName[0] as String, Context::class.java, Array<String>::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                ).invoke(null, *args) as Array<Any?>
            } catch (e: Throwable) {
                // Method.invoke wraps thrown exceptions in InvocationTargetException, so the cause
                // is rethrown to surface the original error.
                throw e.cause ?: e
            }
            (state[2] as IntArray)[0]
            (state[3] as IntArray)[0]
            // Only with a usable context is the new state saved and both times refreshed. The next
            // onCreate can then pass the check above within 2047 units of refreshedTime.
            if (context != null) {
                val store = branchCounter + 17
                branchState = store % 128
                var stateField = ReflectionCache.lookup(390247867)
                if (stateField == null) {
                    val length = 72 - View.MeasureSpec.makeMeasureSpec(0, 0)
                    val key = ((ViewConfiguration.getTapTimeout() shr 16) + 31159).toChar()
                    val kind = 6 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    val nameLength = (fieldNameTable[24] - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeFieldName(70, nameLength, (nameLength.toInt() or 0x25).toByte(), name)
                    stateField = ReflectionCache.resolve(length, key, kind, -543384022, false, name[0] as String?, null)
                }
                (stateField as Field).set(null, state)
                val refreshedTime = try {
                    val refreshClassName = arrayOfNulls<Any>(1)
                    decodeString(intArrayOf(), true, byteArrayOf(), refreshClassName)
                    val refreshClass = Class.forName(refreshClassName[0] as String)
                    val refreshMethodName = arrayOfNulls<Any>(1)
                    decodeString(intArrayOf(), false, byteArrayOf(), refreshMethodName)
                    refreshClass.getDeclaredMethod(refreshMethodName[0] as String).invoke(null) as Long
                } catch (e: Exception) {
                    // Any failure of the refresh call becomes a RuntimeException with no message
                    // or cause.
                    throw RuntimeException()
                }
                var refreshedTimeField = ReflectionCache.lookup(1199207242)
                if (refreshedTimeField == null) {
                    val length = (KeyEvent.getMaxKeyCode() shr 16) + 72
                    val key = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 31159).toChar()
                    val kind = 6 - (ViewConfiguration.getTapTimeout() shr 16)
                    val table = fieldNameTable
                    val nameOffset = (-table[58]).toByte()
                    val nameLength = table[18]
                    val nameSeed = table[6]
                    val name = arrayOfNulls<Any>(1)
                    decodeFieldName(nameOffset.toInt(), nameLength, nameSeed, name)
                    refreshedTimeField = ReflectionCache.resolve(length, key, kind, -1885054757, false, name[0] as String?, null)
                }
                (refreshedTimeField as Field).set(null, refreshedTime)
                var refreshedShiftedField = ReflectionCache.lookup(-1446991170)
                if (refreshedShiftedField == null) {
                    val length = 72 - View.resolveSize(0, 0)
                    val key = (31159 - (Process.myTid() shr 22)).toChar()
                    val kind = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 6
                    val table = fieldNameTable
                    val nameOffset = (table[24] - 1).toByte()
                    val nameLength = table[6]
                    val name = arrayOfNulls<Any>(1)
                    decodeFieldName(nameOffset.toInt(), nameLength, (nameLength - 5).toByte(), name)
                    refreshedShiftedField = ReflectionCache.resolve(length, key, kind, 1629389103, false, name[0] as String?, null)
                }
                (refreshedShiftedField as Field).set(null, refreshedTime shr 11)
            }
        }
        // Both values come from whichever branch filled state: copied from the cache or returned
        // by the reflective call.
        val expectedValue = (state[2] as IntArray)[0]
        val actualValue = (state[3] as IntArray)[0]
        if (actualValue == expectedValue) {
            val passed = branchCounter + 33
            branchState = passed % 128
            // The layout is rebuilt as in the cached branch, but the seed is now taken from
            // state[1].
            val refreshedState = arrayOfNulls<Any>(4)
            refreshedState[1] = IntArray(1)
            val refreshedExpected = IntArray(1)
            refreshedState[2] = refreshedExpected
            val refreshedActual = IntArray(1)
            refreshedState[3] = refreshedActual
            val seed = (state[1] as IntArray)[0]
            val stateActual = (state[3] as IntArray)[0]
            val stateExpected = (state[2] as IntArray)[0]
            val stateNames = state[0] as Array<String?>?
            refreshedActual[0] = stateActual
            refreshedExpected[0] = stateExpected
            // The application context is fetched reflectively from android.app.ActivityThread;
            // stream 3 is AudioManager.STREAM_MUSIC.
            val streamMaxVolume = ((Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Context).getSystemService("audio") as AudioManager)
                .getStreamMaxVolume(3)
            val inverted = streamMaxVolume.inv()
            // The maximum volume is folded into the seed with wrapping Int arithmetic before the
            // same xorshift steps are applied.
            val mixed = seed + (1719221569 + ((0xfd94193c.toInt() or inverted).inv() or 0x36155d91) * -328
                    + (streamMaxVolume or 0x36155d91) * 164
                    + ((streamMaxVolume or 0x26be6c3).inv() or 0x34141910 or (inverted or 0xff955dbd.toInt()).inv()) * 164)
            val shifted = (mixed shl 13) xor mixed
            val folded = shifted xor (shifted ushr 17)
            (refreshedState[1] as IntArray)[0] = folded xor (folded shl 5)
            refreshedState[0] = stateNames
            val exit = branchCounter + 25
            branchState = exit % 128
            val exitParity = exit % 2
            // super.onCreate is reached only on this matching path; every mismatch throws first.
            super.onCreate()
            if (exitParity == 0) {
                74 / 0
            }
            return
        }
        val list = ArrayList<Any?>()
        // On a mismatch, the names from state[0] are collected when present; a null array leaves
        // the list empty.
        val remainingNames = state[0] as Array<String?>?
        if (remainingNames != null) {
            for (index in remainingNames.indices) {
                list.add(remainingNames[index])
            }
        }
        // The message is the decimal text of the actual value, e.g. 42 becomes "42".
        throw RuntimeException(actualValue.toString())
    }

    /**
     * Updates branchCounter from branchState with step 113 and then attaches the context as usual.
     */
    public override fun attachBaseContext(context: Context?) {
        val next = branchState + 113
        branchCounter = next % 128
        val parity = next % 2
        super.attachBaseContext(context)
        if (parity != 0) {
            88 / 0
        }
    }

    companion object {
        /**
         * Holds the per-step deltas that decodeMethodName subtracts from its running value.
         */
        private val methodNameTable = byteArrayOf()
        private const val METHOD_TABLE_KEY = 255
        /**
         * Counter pair updated inside decodeString, separate from the service's branch pair.
         */
        private var decodeCounter = 0
        private var decodeState = 1
        private val classNameTable = byteArrayOf()
        private const val CLASS_TABLE_KEY = 206
        private val fieldNameTable = byteArrayOf()
        private const val FIELD_TABLE_KEY = 133
        /**
         * Shared by onStartCommand, onCreate and attachBaseContext; every write is reduced mod
         * 128.
         */
        private var branchCounter = 0
        private var branchState = 1
        /**
         * When non-null, every char passes through a resolved translation method before
         * decodeString slices it.
         */
        private var charTable: CharArray? = charArrayOf()

        /**
         * spec must hold at least four entries: [0] start offset, [1] length, [2] shift, [3]
         * rotation. The steps run in order: table translation, slicing, optional mask pass,
         * rotation, reversal, shift. Each step works on the previous step's output.
         */
        private fun decodeString(spec: IntArray, reverse: Boolean, mask: ByteArray?, out: Array<Any?>) {
            val cursor = DecodeState()
            val offset = spec[0]
            val length = spec[1]
            val shift = spec[2]
            val rotation = spec[3]
            var table = charTable
            if (table != null) {
                val size = table.size
                // The translated copy is local, so every call translates the whole charTable again
                // instead of reusing earlier work.
                val decoded = CharArray(size)
                for (index in 0 until size) {
                    val next = decodeState + 17
                    decodeCounter = next % 128
                    val current = table[index]
                    val charValue: Char
                    try {
                        val args = arrayOf<Any?>(current.code)
                        var method = ReflectionCache.lookup(-2130826549)
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val uptimeMillis = SystemClock.uptimeMillis()
                            method = ReflectionCache.resolve(
                                49 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                                (1 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar(),
                                6 - TextUtils.indexOf("", "", 0), 1210057050, false, "",
                                arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                            )
                        }
                        // The resolved static method takes an int code and returns a Char.
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = charValue
                }
                table = decoded
            }
            var chars = CharArray(length)
            // offset + length must not exceed the table size, or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(table, offset, chars, 0, length)
            if (mask != null) {
                val masked = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                // The resolved step method advances cursor.index.
                while (cursor.index < length) {
                    // A mask byte of 1 selects the method cached under -1885859905; any other
                    // value selects the one under -2015648309.
                    if (mask[cursor.index] == 1.toByte()) {
                        val position = cursor.index
                        val current = chars[cursor.index]
                        val charValue: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = ReflectionCache.lookup(-1885859905)
                            if (method == null) {
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val methodLength = 72 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                                val key = (TextUtils.lastIndexOf("", '0', 0) + 31160).toChar()
                                val kind = 6 - TextUtils.indexOf("", "")
                                val tableLength = methodNameTable.size.toByte()
                                // The method name is decoded from the whole methodNameTable, using
                                // its size truncated to a byte.
                                method = ReflectionCache.resolve(
                                    methodLength, key, kind, 1195779118, false,
                                    decodeMethodName(0, tableLength.toInt(), (tableLength - 4).toByte()),
                                    arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                )
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        masked[position] = charValue
                    } else {
                        val position = cursor.index
                        val current = chars[cursor.index]
                        val charValue: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = ReflectionCache.lookup(-2015648309)
                            if (method == null) {
                                val methodLength = 90 - View.MeasureSpec.getSize(0)
                                val key = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                                val kind = 6 - (Process.myPid() shr 22)
                                val nameKey: Byte = 0
                                val nameOffset = nameKey
                                method = ReflectionCache.resolve(
                                    methodLength, key, kind, 1325764186, false,
                                    decodeMethodName(nameKey.toShort(), nameOffset.toInt(), nameOffset),
                                    arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                )
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        masked[position] = charValue
                        // Only the non-mask path advances the decode counters.
                        val next = decodeCounter + 57
                        decodeState = next % 128
                    }
                    // previous is read back from masked, so the next character chains on this
                    // output rather than on the input.
                    previous = masked[cursor.index]
                    try {
                        // The cursor is passed as both arguments, and the loop relies on this call
                        // to move cursor.index forward.
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = ReflectionCache.lookup(1311391820)
                        if (method == null) {
                            val methodLength = 96 - View.MeasureSpec.getMode(0)
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val key = (26424 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val kind = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 5
                            val nameKey: Byte = 0
                            val nameOffset = (nameKey + 1).toByte()
                            method = ReflectionCache.resolve(
                                methodLength, key, kind, -2030801955, false,
                                decodeMethodName(nameKey.toShort(), nameOffset.toInt(), (nameOffset - 1).toByte()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = masked
            }
            // The copy is rotated left by rotation places. Example: "abcde" with rotation 2 gives
            // split 3, so "ab" lands at positions 3..4 and "cde" at 0..2, giving "cdeab". rotation
            // must not exceed length.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so "cdeab" becomes "baedc".
            if (reverse) {
                val next = decodeCounter + 27
                decodeState = next % 128
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                }
                chars = reversed
            }
            // Subtracts spec[2] from each char code; for example, 'd' with shift 3 becomes 'a'.
            if (shift > 0) {
                val next = decodeState + 63
                decodeCounter = next % 128
                cursor.index = 0
                while (cursor.index < length) {
                    chars[cursor.index] = chars[cursor.index] - spec[2]
                    cursor.index++
                }
            }
            // The result goes out through out[0], like the other decoders.
            out[0] = String(chars)
        }

        /**
         * Builds 1 - 4*start bytes, so start 0 yields one byte and start -2 yields nine. The value
         * starts at 111 - 2*seed, and table reading starts at 4 - 4*offset.
         */
        private fun decodeMethodName(start: Short, seed: Int, offset: Byte): String {
            var value = 111 - seed * 2
            val scaledStart = start * 4
            var position = 4 - offset * 4
            val table = methodNameTable
            val result = ByteArray(1 - scaledStart)
            val last = 0 - scaledStart
            var index: Int
            if (table == null) {
                value = last + -position
                position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                // toByte keeps the low 8 bits, e.g. 300 becomes 44.
                result[index] = value.toByte()
                val nextIndex = index + 1
                if (index == last) {
                    // ISO_8859_1 maps each byte to one char in 0..255, so the string length equals
                    // the byte count.
                    return String(result, Charsets.ISO_8859_1)
                }
                // Each later byte is the previous value minus the next table entry, so the table
                // must cover every position read.
                value += -table[position]
                position++
                index = nextIndex
            }
        }

        /**
         * Produces 8*length + 4 bytes; length 1 gives 12. The value starts at seed + 77, and table
         * reading starts at offset + 4.
         */
        private fun decodeFieldName(offset: Int, length: Byte, seed: Byte, out: Array<Any?>) {
            var value = seed + 77
            val table = fieldNameTable
            var position = offset + 4
            val scaledLength = length * 8
            val result = ByteArray(scaledLength + 4)
            val last = scaledLength + 3
            var index: Int
            if (table == null) {
                index = 0
                value = position++ + value
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Unlike decodeMethodName, the table delta is added, not subtracted.
                index++
                val delta = table[position]
                position++
                value += delta
            }
        }

        /**
         * Produces 5 - 4*start bytes; start 0 gives five. The value starts at 119 - 8*seed, and
         * position is 7 - 4*offset.
         */
        private fun decodeClassName(offset: Short, start: Short, seed: Short, out: Array<Any?>) {
            val table = classNameTable
            val scaledStart = start * 4
            var value = 119 - seed * 8
            var position = 7 - offset * 4
            val result = ByteArray(5 - scaledStart)
            val last = 4 - scaledStart
            var index: Int
            if (table == null) {
                index = 0
                value = last + position - 1
            } else {
                index = 0
            }
            while (true) {
                // The position advances before each store, so the first delta is read from 8 -
                // 4*offset.
                position++
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                value = value + table[position] - 1
            }
        }
    }
}

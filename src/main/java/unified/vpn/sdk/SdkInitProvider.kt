/*
 * Runs a start-up check when the platform creates this content provider, then hands the provider's
 * own Context to AuxHolder. onCreate resolves classes, static methods and static fields whose
 * names the companion decoders rebuild at run time. It then reads a cached check result with its
 * timestamp, and either reuses the cache while it is still fresh or calls a resolved checker
 * method and stores the new result back. Each result has four slots: a name array, a scrambled int
 * token, and two ints that are compared. The token of the final outcome alone decides onCreate's
 * return value, while the remaining provider methods store nothing and step the stepA/stepB
 * counters kept in the companion.
 */
package unified.vpn.sdk

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.Toast
import app.common.AuxHolder
import app.common.DecodeState
import app.common.SdkLogger
import app.common.ReflectionCache
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Declared abstract, so only a concrete subclass can be instantiated as the provider.
 */
abstract class SdkInitProvider : ContentProvider() {
    /**
     * Works in three stages: get a four-slot result from the cache or the checker, rebuild it with
     * a new token depending on whether slots 2 and 3 agree, then initialize AuxHolder and reduce
     * the token to the returned boolean.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(): Boolean {
        val unused = 2 % 2
        logger.log(null, "onCreate")

        // The seed field holds the last check time shifted right by 11. It is fetched from
        // ReflectionCache by integer key, and only when the lookup gives null is its name decoded
        // and the field resolved.
        var seedField = ReflectionCache.lookup(-1446991170)
        if (seedField == null) {
            val group = ExpandableListView.getPackedPositionGroup(0L) + 72
            val tag = (31158 - android.os.Process.getGidForName("")).toChar()
            val width = KeyEvent.getDeadChar(0, 0) + 6
            // The name's length and start both come from fieldTable: entry 6 is the length seed
            // and entry 5 the start offset, whose bits masked with 0x25 also seed the first byte.
            val table = fieldTable
            val lengthSeed = table[6]
            val offset = table[5]
            val name = arrayOfNulls<Any>(1)
            decodeFieldName(lengthSeed, offset.toInt(), (offset.toInt() and 0x25).toByte(), name)
            seedField = ReflectionCache.resolve(group, tag, width, 1629389103, false, name[0] as String, null)
        }
        // getLong(null) reads a static field, so the resolved Field must be static and
        // long-compatible, or the call throws.
        val seed = (seedField as Field).getLong(null)

        // Decodes a class name and then a method name; together they name the static no-arg clock
        // that supplies the current time.
        val clockClassName = arrayOfNulls<Any>(1)
        decodeString(
            View.resolveSizeAndState(0, 0, 0) + 1824898643,
            MotionEvent.axisFromString("") + 950497123,
            -115 - TextUtils.lastIndexOf("", '0', 0, 0),
            (-42 - AudioTrack.getMinVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 }).toShort(),
            (25 - SystemClock.currentThreadTimeMillis().let { if (it < -1L) -1 else if (it == -1L) 0 else 1 }).toByte(),
            clockClassName
        )
        val clockClass = Class.forName(clockClassName[0] as String)
        val clockMethodName = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.indexOf("", '0', 0) + 1824898648,
            Drawable.resolveOpacity(0, 0) + 950497144,
            -114 - TextUtils.indexOf("", "", 0, 0),
            ((ViewConfiguration.getLongPressTimeout() shr 16) - 9).toShort(),
            (Drawable.resolveOpacity(0, 0) - 27).toByte(),
            clockMethodName
        )
        // getDeclaredMethod only finds methods declared on that class itself, and the invoked
        // result must unbox to Long.
        val now = clockClass.getDeclaredMethod(clockMethodName[0] as String).invoke(null) as Long

        // Same key as the timestamp store in the miss path, so both read and write one field.
        var timeField = ReflectionCache.lookup(1199207242)
        if (timeField == null) {
            val group = View.resolveSize(0, 0) + 72
            val tag = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 31159).toChar()
            val maxVolume = AudioTrack.getMaxVolume()
            val width = 7 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val lengthSeed = fieldTable[18]
            val offset: Byte = 42
            val name = arrayOfNulls<Any>(1)
            decodeFieldName(lengthSeed, offset.toInt(), (offset.toInt() and 0xf0).toByte(), name)
            timeField = ReflectionCache.resolve(group, tag, width, -1885054757, false, name[0] as String, null)
        }

        val result: Array<Any?>
        // (t shl 53) ushr 53 keeps the low 11 bits of the stored time t. With t = 2048*q + r, the
        // test (now - r) shr 11 == q holds exactly for now in t..t+2047. For example, t = 10000
        // gives q = 4 and r = 1808; now = 11000 gives 9192 shr 11 = 4, a hit, while now = 12100
        // gives 10292 shr 11 = 5, a miss.
        if (seed == ((now - (((timeField as Field).getLong(null) shl 53) ushr 53)) shr 11)) {
            // The stored check is still fresh: reuse the cached result
            var cacheField = ReflectionCache.lookup(390247867)
            if (cacheField == null) {
                val group = 72 - TextUtils.getTrimmedLength("")
                val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val tag = (31160 - (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1)).toChar()
                val width = 6 - KeyEvent.normalizeMetaState(0)
                val base = fieldTable[24]
                val lengthSeed = (base - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                // Derives every decoder argument from fieldTable entry 24 minus one, the same as
                // the store path, so both resolve the same field name.
                decodeFieldName(lengthSeed, (lengthSeed.toInt() or 0x45).toByte().toInt(), (base - 1).toByte(), name)
                cacheField = ReflectionCache.resolve(group, tag, width, -543384022, false, name[0] as String, null)
            }
            // The cached array must hold a String array or null in slot 0 and IntArrays in slots 2
            // and 3, the layout the checker returns and the miss path stores.
            val cached = (cacheField as Field).get(null) as Array<Any?>
            // A new array is built rather than returning the cached one. Slots 2 and 3 are copied
            // into fresh IntArrays, slot 0 shares the cached names array, and the token in slot 1
            // is recomputed, so the cached object is not modified.
            result = arrayOfNulls(4)
            result[1] = IntArray(1)
            val second = IntArray(1)
            result[2] = second
            val third = IntArray(1)
            result[3] = third
            val cachedThird = (cached[3] as IntArray)[0]
            val cachedSecond = (cached[2] as IntArray)[0]
            val names = cached[0] as Array<String>?
            third[0] = cachedThird
            second[0] = cachedSecond
            // The total heap size, truncated to Int, is mixed with fixed constants. The shift-xor
            // steps that follow (left 13, unsigned right 17, left 5) are a xorshift scramble of
            // that value.
            val memory = Runtime.getRuntime().totalMemory().toInt()
            val inverted = memory.inv()
            val mixed = 142721471 +
                    ((inverted or 0xe8ed417).inv() or 0xd0610948.toInt() or (0xfbf57fe9.toInt() or memory).inv()) * 717 +
                    ((memory or 0xe8ed417).inv() or ((inverted or 0xfbf57fe9.toInt()).inv() or 0xd0610948.toInt())) * 717 -
                    767114848
            val shifted = (mixed shl 13) xor mixed
            val folded = shifted xor (shifted ushr 17)
            (result[1] as IntArray)[0] = folded xor (folded shl 5)
            result[0] = names
        } else {
            // On a miss, a decoded class and static no-arg method supply a Context, which may be
            // null.
            val contextClassName = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 1824898643,
                950497159 - TypedValue.complexToFloat(0).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
                (ViewConfiguration.getKeyRepeatDelay() shr 16) - 114,
                (12 - TextUtils.getOffsetBefore("", 0)).toShort(),
                (-126 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toByte(),
                contextClassName
            )
            val contextClass = Class.forName(contextClassName[0] as String)
            val contextMethodName = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getPressedStateDuration() shr 16) + 1824898645,
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 950497185,
                -113 - SystemClock.elapsedRealtime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 },
                (SystemClock.uptimeMillis().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 61).toShort(),
                ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 3).toByte(),
                contextMethodName
            )
            // getMethod only finds public methods, including inherited ones, unlike the
            // getDeclaredMethod used for the clock.
            var appContext = contextClass.getMethod(contextMethodName[0] as String).invoke(null) as Context?
            if (appContext != null) {
                val step = stepA + 117
                stepB = step % 128
                if (step % 2 == 0) {
                    val isWrapper = appContext is ContextWrapper
                    throw NullPointerException()
                }
                // ContextWrapper.getApplicationContext delegates to the base context, so a wrapper
                // with no base attached is treated as having no context. Otherwise the application
                // context replaces whatever the getter returned.
                appContext = if (appContext is ContextWrapper && appContext.baseContext == null) {
                    null
                } else {
                    appContext.applicationContext
                }
            }

            val flagClassName = arrayOfNulls<Any>(1)
            decodeString(
                View.MeasureSpec.getSize(0) + 1824898652,
                TextUtils.lastIndexOf("", '0') + 950497204,
                -16777330 - Color.rgb(0, 0, 0),
                (-54 - ExpandableListView.getPackedPositionType(0L)).toShort(),
                (98 - TextUtils.indexOf("", "", 0, 0)).toByte(),
                flagClassName
            )
            val flagClass = Class.forName(flagClassName[0] as String)
            val flagMethodName = arrayOfNulls<Any>(1)
            decodeString(
                1824898652 - android.os.Process.getElapsedCpuTime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 },
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 950497219,
                -114 - Color.argb(0, 0, 0, 0),
                (SystemClock.elapsedRealtimeNanos().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } - 75).toShort(),
                (ExpandableListView.getPackedPositionForGroup(0).let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } - 57).toByte(),
                flagMethodName
            )
            // The flag method takes one Object, receives this provider and must return an Int.
            // That value is passed unchanged to the checker.
            val flag = flagClass.getMethod(flagMethodName[0] as String, Any::class.java).invoke(null, this) as Int

            // Two decoded strings form the label array passed as the checker's String[] argument.
            val labels = arrayOfNulls<String>(2)
            val firstLabel = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1824898643,
                950497235 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                ExpandableListView.getPackedPositionGroup(0L) - 114,
                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 7).toShort(),
                (TextUtils.indexOf("", '0', 0) + 5).toByte(),
                firstLabel
            )
            labels[0] = firstLabel[0] as String
            val secondLabel = arrayOfNulls<Any>(1)
            decodeString(
                1824898643 - TextUtils.indexOf("", ""),
                950497300 - ViewConfiguration.getScrollFriction().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
                android.os.Process.getGidForName("") - 113,
                (View.resolveSizeAndState(0, 0, 0) + 11).toShort(),
                (32 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toByte(),
                secondLabel
            )
            labels[1] = secondLabel[0] as String
            val step = stepA + 59
            stepB = step % 128
            if (step % 2 == 0) {
                val dead = 3 % 5
            }

            // Both checker names come from classTable via decodeClassName. The checker is a static
            // method taking Context, String[] and three ints, and it may receive a null context.
            result = try {
                val zero: Byte = 0
                val one = (zero + 1).toByte()
                val checkerClassName = arrayOfNulls<Any>(1)
                decodeClassName(zero, one.toShort(), (one - 1).toByte().toShort(), checkerClassName)
                val checkerClass = Class.forName(checkerClassName[0] as String)
                val same: Byte = zero
                val checkerMethodName = arrayOfNulls<Any>(1)
                decodeClassName(zero, same.toShort(), (same + 1).toByte().toShort(), checkerMethodName)
                checkerClass.getMethod(
                    checkerMethodName[0] as String,
                    Context::class.java,
                    Array<String>::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                ).invoke(null, appContext, labels, flag, 16, -767114848) as Array<Any?>
            } catch (e: Throwable) {
                // Method.invoke wraps the target's own exception in InvocationTargetException, so
                // rethrowing the cause surfaces the original error. Failures that carry no cause
                // are rethrown unchanged.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val resultSecond = (result[2] as IntArray)[0]
            val resultThird = (result[3] as IntArray)[0]
            // The cache is written only when a Context was obtained, so without one every start
            // calls the checker again. The result is stored before the time and the seed, so once
            // the freshness test can pass, the cache field already holds this result.
            if (appContext != null) {
                // Store the fresh result together with the time it was taken
                var cacheField = ReflectionCache.lookup(390247867)
                if (cacheField == null) {
                    val group = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 72
                    val tag = ((ViewConfiguration.getTouchSlop() shr 8) + 31159).toChar()
                    val width = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 6
                    val base = fieldTable[24]
                    val lengthSeed = (base - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeFieldName(lengthSeed, (lengthSeed.toInt() or 0x45).toByte().toInt(), (base - 1).toByte(), name)
                    cacheField = ReflectionCache.resolve(group, tag, width, -543384022, false, name[0] as String, null)
                }
                (cacheField as Field).set(null, result)
                // A second decoded clock call supplies the timestamp. Any failure there becomes a
                // bare RuntimeException that does not carry the original error.
                val checkedAt = try {
                    val timeClassName = arrayOfNulls<Any>(1)
                    decodeString(
                        AudioTrack.getMaxVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 1824898642,
                        Color.blue(0) + 950497122,
                        KeyEvent.getModifierMetaStateMask().toByte() - 113,
                        ((ViewConfiguration.getJumpTapTimeout() shr 16) - 42).toShort(),
                        (24 - View.resolveSizeAndState(0, 0, 0)).toByte(),
                        timeClassName
                    )
                    val timeClass = Class.forName(timeClassName[0] as String)
                    val timeMethodName = arrayOfNulls<Any>(1)
                    decodeString(
                        ExpandableListView.getPackedPositionType(0L) + 1824898647,
                        950497143 - TextUtils.indexOf("", '0'),
                        -113 - AudioTrack.getMaxVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
                        (-9 - Color.alpha(0)).toShort(),
                        (AudioTrack.getMaxVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } - 28).toByte(),
                        timeMethodName
                    )
                    timeClass.getDeclaredMethod(timeMethodName[0] as String).invoke(null) as Long
                } catch (e: Exception) {
                    throw RuntimeException()
                }
                // Writes the timestamp into the same field the freshness test masks to its low 11
                // bits.
                var storedTimeField = ReflectionCache.lookup(1199207242)
                if (storedTimeField == null) {
                    val group = 72 - View.combineMeasuredStates(0, 0)
                    val tag = (31159 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                    val width = View.MeasureSpec.getSize(0) + 6
                    val lengthSeed = fieldTable[18]
                    val offset: Byte = 42
                    val name = arrayOfNulls<Any>(1)
                    decodeFieldName(lengthSeed, offset.toInt(), (offset.toInt() and 0xf0).toByte(), name)
                    storedTimeField = ReflectionCache.resolve(group, tag, width, -1885054757, false, name[0] as String, null)
                }
                (storedTimeField as Field).set(null, checkedAt)
                // Storing checkedAt shr 11 as the seed makes the freshness test hold for the next
                // 2047 clock units. For example, checkedAt = 10000 stores seed 4.
                val storedSeed: Long = checkedAt shr 11
                var storedSeedField = ReflectionCache.lookup(-1446991170)
                if (storedSeedField == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val group = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 72
                    val tag = (31159 - Color.red(0)).toChar()
                    val width = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 6
                    val table = fieldTable
                    val lengthSeed = table[6]
                    val offset = table[5]
                    val name = arrayOfNulls<Any>(1)
                    decodeFieldName(lengthSeed, offset.toInt(), (offset.toInt() and 0x25).toByte(), name)
                    storedSeedField = ReflectionCache.resolve(group, tag, width, 1629389103, false, name[0] as String, null)
                }
                (storedSeedField as Field).set(null, storedSeed)
            }
        }

        // Slot 2 holds the expected value and slot 3 the actual one. Both branches build the same
        // four-slot shape and differ only in what the token is mixed with.
        val expected = (result[2] as IntArray)[0]
        val actual = (result[3] as IntArray)[0]
        val checked: Array<Any?>
        if (actual == expected) {
            // stepA is refreshed from stepB; sums of values kept in 0..127 stay non-negative, so %
            // 128 keeps both counters in that range.
            val step = stepB + 87
            stepA = step % 128
            val dead = step % 2
            checked = arrayOfNulls(4)
            checked[1] = IntArray(1)
            val second = IntArray(1)
            checked[2] = second
            val third = IntArray(1)
            checked[3] = third
            // The incoming token is carried forward: the new token is the old one plus a term
            // derived from the process start uptime.
            val token = (result[1] as IntArray)[0]
            val resultThird = (result[3] as IntArray)[0]
            val resultSecond = (result[2] as IntArray)[0]
            val names = result[0] as Array<String>?
            third[0] = resultThird
            second[0] = resultSecond
            // Process.getStartUptimeMillis is truncated to Int before mixing. The xorshift steps
            // that follow are the same as in the fresh path.
            val startTime = android.os.Process.getStartUptimeMillis().toInt()
            val inverted = startTime.inv()
            val mixed = token + (((0xcdc62c17.toInt() or inverted).inv() or (startTime or 0x16fa2e5).inv()) * 959 + 1849417807 +
                    ((startTime or 0xcdc62c17.toInt()).inv() or (inverted or 0x16fa2e5).inv()) * 959)
            val shifted = (mixed shl 13) xor mixed
            val folded = shifted xor (shifted ushr 17)
            (checked[1] as IntArray)[0] = folded xor (folded shl 5)
            checked[0] = names
        } else {
            val list = ArrayList<String>()
            val names = result[0] as Array<String>?
            if (names != null) {
                for (index in names.indices) {
                    list.add(names[index])
                }
            }
            // Mismatch: deliberately fails here
            val flags = IntArray(actual)
            val last = actual - 1
            flags[last] = 1
            Toast.makeText(null, flags[actual * last % 2 - 1], 1).show()
            checked = arrayOfNulls(4)
            checked[1] = IntArray(1)
            val second = IntArray(1)
            checked[2] = second
            val third = IntArray(1)
            checked[3] = third
            val token = (result[1] as IntArray)[0]
            val resultThird = (result[3] as IntArray)[0]
            val resultSecond = (result[2] as IntArray)[0]
            val resultNames = result[0] as Array<String>?
            third[0] = resultThird
            second[0] = resultSecond
            // In this branch the token is mixed with this provider's identity hash instead of the
            // start uptime.
            val identityHash = System.identityHashCode(this)
            val inverted = identityHash.inv()
            val part = (0xdc140830.toInt() or inverted).inv() or 0x20428101 or (0xfbd7efe or inverted).inv()
            val mixed = token + (-1228674949 + ((identityHash or 0xf3ebf7cf.toInt()).inv() or part) * 590 + part * -1180 +
                    ((0xf0428101.toInt() or inverted).inv() or (inverted or 0x23ebf7cf).inv()) * 590)
            val shifted = (mixed shl 13) xor mixed
            val folded = shifted xor (shifted ushr 17)
            (checked[1] as IntArray)[0] = folded xor (folded shl 5)
            checked[0] = resultNames
            val step = stepB + 9
            stepA = step % 128
            val dead = step % 2
        }

        // ContentProvider.getContext() returns null until the provider is attached. A missing
        // context ends onCreate with NullPointerException before AuxHolder is touched.
        val providerContext = context ?: throw NullPointerException()
        // AuxHolder receives the provider's own Context, not the one from the reflected getter,
        // and only after the token has been produced.
        AuxHolder.initialize(providerContext)

        // The returned boolean depends only on the token in checked[1]. The arithmetic below
        // squares and scales it, takes shifted parts, and finally keeps the low bit of the
        // division expression.
        val value = (checked[1] as IntArray)[0]
        val square = value * value
        val scaled = -(97814222 * value)
        val combined = (square and scaled) + (square or scaled) - (-(value * 2074750306)).inv() - 1887116737
        val high = combined shr 27
        val highPart = ((high and 0x3e.inv()) + (high or 0xffffffc1.toInt())) / 32
        val middle = combined shr 20
        val middlePart = ((middle xor 0xffffe001.toInt()) + ((middle and 0x1ffe.inv()) shl 1)) / 4096
        val mixedResult = -((combined - ((highPart xor 1) + ((highPart and 1) shl 1)).inv() - 1) xor
                ((middlePart and 1) + (middlePart or 1)))
        val outcome = ((mixedResult or 1) shl 1) - (mixedResult xor 1)
        return ((706 / (((-(((outcome shr 26) - 127) / 64 + 2)) and outcome) * 706)) and 1) != 0
    }

    /**
     * Answers the "init" method itself with a Bundle whose "done" entry is true, and passes any
     * other method name to ContentProvider.call. For strings, == is Kotlin's equals, so the match
     * is exact and case-sensitive.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val unused = 2 % 2
        // stepB becomes stepA plus an odd constant, modulo 128. Every provider method advances one
        // of the shared counters from the other this way.
        val step = stepA + 25
        stepB = step % 128
        if (step % 2 == 0) {
            val matches = "init" == method
            throw NullPointerException()
        }
        if ("init" == method) {
            val bundle = Bundle()
            bundle.putBoolean("done", true)
            return bundle
        }
        val bundle = super.call(method, arg, extras)
        val next = stepA + 5
        stepB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return bundle
    }

    /**
     * Stores nothing. It reports one updated row when the counter sum is even and zero when it is
     * odd.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val unused = 2 % 2
        val step = stepA + 121
        stepB = step % 128
        val parity = step % 2
        return if (parity == 0) 1 else 0
    }

    /**
     * Always returns null, so clients never get a cursor. Both counter updates write stepA, and
     * the second overwrites the first.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val unused = 2 % 2
        val step = stepB + 87
        stepA = step % 128
        val parity = step % 2
        val next = stepB + 45
        stepA = next % 128
        val nextParity = next % 2
        return null
    }

    /**
     * Stores nothing; a normal return yields null instead of an inserted row's Uri.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val unused = 2 % 2
        val step = stepB + 5
        stepA = step % 128
        val parity = step % 2
        if (parity != 0) {
            throw NullPointerException()
        }
        val next = stepA + 37
        stepB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return null
    }

    /**
     * Reports no MIME type for any URI.
     */
    override fun getType(uri: Uri): String? {
        val unused = 2 % 2
        val step = stepB + 3
        stepA = step % 128
        val parity = step % 2
        if (parity != 0) {
            val dead = 84 / 0
        }
        return null
    }

    /**
     * Deletes nothing and reports zero rows; the counters are advanced twice, first stepA and then
     * stepB.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val unused = 2 % 2
        val step = stepB + 69
        stepA = step % 128
        val parity = step % 2
        val next = stepA + 125
        stepB = next % 128
        if (next % 2 == 0) {
            val dead = 53 / 0
        }
        return 0
    }

    companion object {
        /**
         * decodeSeed, baseKey and offsetKey are set once by initTables and read by decodeString.
         * shortTable is only read on the branches where byteTable is null.
         */
        private var decodeSeed = 0
        private var shortTable: ShortArray? = null
        private var byteTable: ByteArray? = null
        private var baseKey = 0
        private var offsetKey = 0

        /**
         * nameTable, classTable and fieldTable are the source bytes for decodeMethodName,
         * decodeClassName and decodeFieldName respectively.
         */
        private val nameTable = byteArrayOf()
        private const val NAME_TABLE_KEY = 88
        /**
         * counterA and counterB are stepped only inside decodeString, independently of the
         * provider's stepA and stepB.
         */
        private var counterA = 0
        private var counterB = 1
        private val classTable = byteArrayOf()
        private const val CLASS_TABLE_KEY = 198
        private val fieldTable = byteArrayOf()
        private const val FIELD_TABLE_KEY = 224
        /**
         * stepA and stepB are shared by every provider method. initStepA and initStepB are touched
         * only by the companion's init block.
         */
        private var stepA = 0
        private var stepB = 1
        private var initStepA = 0
        private var initStepB = 1

        /**
         * Each use converts the entry to Long, XORs it with this key and then truncates with
         * toInt() and toByte() or toShort(). Only the key's low 8 or 16 bits therefore affect an
         * entry.
         */
        private const val XOR_KEY = -0x4886a28970a3a608L

        private val logger: SdkLogger

        /**
         * initTables runs before the logger is created. Class initialization finishes before any
         * code in onCreate can call a decoder, so the keys are always set first.
         */
        init {
            initTables()
            logger = SdkLogger.create("UnifiedSDKInitProvider")
            val step = initStepB + 45
            initStepA = step % 128
            if (step % 2 != 0) {
                val dead = 70 / 0
            }
        }

        /**
         * Sets the three keys and replaces byteTable with a new array; shortTable keeps its
         * declared value.
         */
        private fun initTables() {
            offsetKey = 1208273254
            baseKey = -1889773175
            decodeSeed = 476453878
            byteTable = byteArrayOf()
        }

        /**
         * Rebuilds a string and writes it into out[0], the one-element array acting as an
         * out-parameter. The length comes from a reflected static (int, int) method given
         * lengthSeed and baseKey, and -1 means it is read from the tables instead. A length of
         * zero or less leaves the builder empty.
         */
        private fun decodeString(key: Int, offset: Int, lengthSeed: Int, shift: Short, mask: Byte, out: Array<Any?>) {
            val unused = 2 % 2
            val state = DecodeState()
            val builder = StringBuilder()
            val base = baseKey
            var length: Int = try {
                var method = ReflectionCache.lookup(2091307998)
                if (method == null) {
                    val group = ExpandableListView.getPackedPositionChild(0L) + 85
                    val tag = TextUtils.getTrimmedLength("").toChar()
                    val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val width = (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) + 5
                    val one: Byte = 1
                    val zero = (one - 1).toByte()
                    method = ReflectionCache.resolve(
                        group, tag, width, -1267140529, false,
                        decodeMethodName(one.toShort(), zero, zero.toShort()),
                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    )
                }
                (method as Method).invoke(null, lengthSeed, base) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // flagged records the table path; it is reused below to start decoding one entry
            // further along.
            val flagged = if (length == -1) 1 else 0
            if (flagged != 0) {
                var counter = counterA
                val step = counter + 15
                counterB = step % 128
                val parity = step % 2
                // Runs every byteTable entry through a reflected static int-to-byte method into a
                // new array. Afterwards table only chooses the byte or short branch, while the
                // length entry itself is read from byteTable.
                var table = byteTable
                if (table != null) {
                    counter += 71
                    counterB = counter % 128
                    val size: Int
                    val decoded: ByteArray
                    if (counter % 2 == 0) {
                        size = table.size
                        decoded = ByteArray(size)
                    } else {
                        size = table.size
                        decoded = ByteArray(size)
                    }
                    for (index in 0 until size) {
                        val raw = table[index]
                        val value: Byte = try {
                            var method = ReflectionCache.lookup(-2015714125)
                            if (method == null) {
                                val group = TextUtils.indexOf("", '0', 0) + 73
                                val tag = ((ViewConfiguration.getWindowTouchSlop() shr 8) + 31159).toChar()
                                val width = TextUtils.indexOf("", "") + 6
                                val zero: Byte = 0
                                method = ReflectionCache.resolve(
                                    group, tag, width, 1325698850, false,
                                    decodeMethodName(19, zero, zero.toShort()),
                                    arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                                )
                            }
                            (method as Method).invoke(null, raw.toInt()) as Byte
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        decoded[index] = value
                    }
                    table = decoded
                }
                if (table != null) {
                    val bytes = byteTable
                    val offsetValue = offsetKey
                    // The table position comes from the same reflected (int, int) method, called
                    // with offset and offsetKey.
                    val position: Int = try {
                        var method = ReflectionCache.lookup(2091307998)
                        if (method == null) {
                            val group = 83 - TextUtils.lastIndexOf("", '0')
                            val tag = KeyEvent.getDeadChar(0, 0).toChar()
                            val width = 6 - KeyEvent.normalizeMetaState(0)
                            val one: Byte = 1
                            val zero = (one - 1).toByte()
                            method = ReflectionCache.resolve(
                                group, tag, width, -1267140529, false,
                                decodeMethodName(one.toShort(), zero, zero.toShort()),
                                arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            )
                        }
                        (method as Method).invoke(null, offset, offsetValue) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // The length is one key-masked table byte plus the masked baseKey, truncated
                    // to a signed byte, so it lies in -128..127. The short branch below gives
                    // -32768..32767.
                    length = ((bytes!![position].toLong() xor XOR_KEY).toInt().toByte() +
                            (baseKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![offset + (offsetKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt().toShort() +
                            (baseKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                // The start index is offset + length - 2 plus the masked offsetKey, one further on
                // the table path. Because state.index is decremented for each character, entries
                // are consumed from high index to low.
                val position = offset + length - 2 + (offsetKey.toLong() xor XOR_KEY).toInt()
                val extra: Int
                if (flagged != 0) {
                    val step = counterA + 125
                    counterB = step % 128
                    val parity = step % 2
                    extra = 1
                } else {
                    extra = 0
                }
                state.index = position + extra
                val seed = decodeSeed
                // A reflected static method computes the first character into state.current from
                // state, key and decodeSeed. Its return value must be a StringBuilder, and the
                // character is appended to that object.
                val appended: Any? = try {
                    var method = ReflectionCache.lookup(37538813)
                    if (method == null) {
                        val group = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 90
                        val tag = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                        val width = ExpandableListView.getPackedPositionGroup(0L) + 6
                        val zero: Byte = 0
                        val same: Byte = zero
                        method = ReflectionCache.resolve(
                            group, tag, width, -891101076, false,
                            decodeMethodName(zero.toShort(), same, same.toShort()),
                            arrayOf<Class<*>?>(Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, key, seed, builder)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current
                // A key-masked copy of byteTable only decides useBytes; the loop masks each entry
                // itself as it reads it.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    val step = counterB + 121
                    counterA = step % 128
                    val parity = step % 2
                    for (index in 0 until size) {
                        decoded[index] = (table[index].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    table = decoded
                }
                val useBytes: Int
                if (table != null) {
                    val step = counterB + 17
                    counterA = step % 128
                    val parity = step % 2
                    useBytes = 1
                } else {
                    useBytes = 0
                }
                // count starts at 1 because the first character is already produced, so the loop
                // adds length - 1 more characters.
                state.count = 1
                val step = counterB + 49
                counterA = step % 128
                if (step % 2 != 0) {
                    val dead = 2 % 5
                }
                // Each character derives from the previous one. On the add branch it is previous +
                // ((entry + shift) as byte xor mask); for example, previous 97, entry 3, shift 2
                // and mask 0 give 102. On the other branch the previous code is shifted right by
                // the masked value instead.
                while (state.count < length) {
                    if (useBytes != 0) {
                        val next = counterB + 93
                        counterA = next % 128
                        val decodedChar: Char
                        if (next % 2 != 0) {
                            val value = (byteTable!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                            decodedChar = (state.previous.code ushr
                                    ((value.toInt() shl shift.toInt()).toByte().toInt() xor mask.toInt())).toChar()
                        } else {
                            val value = (byteTable!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                            decodedChar = (state.previous.code +
                                    ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                        }
                        state.current = decodedChar
                    } else {
                        // The short-table path uses the add formula with a 16-bit entry and never
                        // takes the shift branch.
                        val value = (shortTable!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                        state.current = (state.previous.code +
                                ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // Always writes a string to out[0], empty when the length was not positive.
            out[0] = builder.toString()
        }

        /**
         * Builds an ISO-8859-1 string of 1 - 3*lengthSeed bytes. The first byte is seed*3 + 65,
         * and each later byte adds the next nameTable entry, read upward from index 4 -
         * 3*offsetSeed, with byte truncation wrapping sums mod 256. Every call in this class
         * passes lengthSeed 0, so the result is a single byte and the table is never read.
         */
        private fun decodeMethodName(seed: Short, lengthSeed: Byte, offsetSeed: Short): String {
            val table = nameTable
            val lengthStep = lengthSeed * 3
            var value = seed * 3 + 65
            var position = 3 - offsetSeed * 3
            val bytes = ByteArray(1 - lengthStep)
            val last = 0 - lengthStep
            var index: Int
            if (table == null) {
                index = 0
                value = last + value
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                position++
                if (index == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                index++
                value += table[position]
            }
        }

        /**
         * Writes a string of lengthSeed*8 + 4 bytes to out[0], so lengthSeed must be 0 or more.
         * The first byte is 114 - valueSeed, and each later byte adds the next fieldTable entry,
         * starting at offset + 5. For example, lengthSeed 1 gives 12 bytes built from entries
         * offset + 5 through offset + 15.
         */
        private fun decodeFieldName(lengthSeed: Byte, offset: Int, valueSeed: Byte, out: Array<Any?>) {
            var position = offset + 4
            var value = 114 - valueSeed
            val table = fieldTable
            val size = lengthSeed * 8 + 4
            val bytes = ByteArray(size)
            var index: Int
            if (table == null) {
                index = 0
                value = size + value
            } else {
                index = 0
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (++index == size) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += table[position]
            }
        }

        /**
         * Builds 5 - 4*lengthSeed bytes; lengthSeed 1 returns right after the first byte, which is
         * valueSeed*8 + 111. Each later byte is the previous one minus a classTable entry plus 4,
         * with entries read upward from 8 - 4*offsetSeed. The two checker calls pass lengthSeed 0,
         * giving five-byte names read from index 4 and index 8.
         */
        private fun decodeClassName(lengthSeed: Byte, offsetSeed: Short, valueSeed: Short, out: Array<Any?>) {
            val table = classTable
            val lengthStep = lengthSeed * 4
            var position = 8 - offsetSeed * 4
            var value = valueSeed * 8 + 111
            val bytes = ByteArray(5 - lengthStep)
            val last = 4 - lengthStep
            run {
                var delta: Int
                var index: Int
                if (table == null) {
                    value = last
                    delta = position
                    index = 0
                } else {
                    val first = 0
                    bytes[first] = value.toByte()
                    index = first + 1
                    if (first == last) {
                        return@run
                    }
                    delta = table[position].toInt()
                }
                while (true) {
                    position++
                    value = value + -delta + 4
                    val current = index
                    bytes[current] = value.toByte()
                    index = current + 1
                    if (current == last) {
                        break
                    }
                    delta = table[position].toInt()
                }
            }
            out[0] = String(bytes, Charsets.ISO_8859_1)
        }
    }
}

/*
 * Forwards the launching intent's data and extras to MainNavigationActivity, but only after a
 * runtime check on state kept in static fields that are reached by reflection. onCreate builds
 * class, method and field names with decodeChars, decodeFieldName and decodeClassName, then
 * compares a stored long against a freshly obtained one. On a match it rebuilds the state from the
 * stored array. Otherwise it asks a generator method for a new array and, when a context is
 * available, writes that array and two longs back. The target is started only when the int cells
 * in state slots 2 and 3 are equal. Companion counters shared by every instance are updated in
 * onCreate and the lifecycle methods, and some counter values make those methods throw
 * NullPointerException.
 */
package com.telteno.ui.main

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.media.AudioTrack
import android.os.Bundle
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.common.DebugLog
import app.common.DecodeState
import app.common.ReflectionCache
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Forwards an incoming deep link, with its data and extras, to [MainNavigationActivity].
 */
class DeepLinkTrampolineActivity : Activity() {
    /**
     * Companion state is static, so the seed, tables and counters below are shared by every
     * instance and survive between launches while the process lives.
     */
    companion object {
        /**
         * Set only by initSeed and read by decodeChars, which passes it as the second Int argument
         * to the char-mapping method.
         */
        private var seed: Int = 0

        /**
         * Byte table indexed by decodeLookupName.
         */
        private val lookupNameBytes: ByteArray = byteArrayOf()

        private val lookupNameKey: Int = 22

        /**
         * decodeChars writes this pair in turns: each update stores (the other counter + a
         * constant) % 128, which keeps both values in 0..127.
         */
        private var decodeCounter: Int = 0

        private var decodeCounterAlt: Int = 1

        /**
         * Read by decodeClassName and also indexed directly in onCreate to derive that method's
         * arguments.
         */
        private val classNameBytes: ByteArray = byteArrayOf()

        private val classNameKey: Int = 188

        /**
         * Read by decodeFieldName and indexed directly in onCreate, at positions up to 58, to
         * derive that method's arguments.
         */
        private val fieldNameBytes: ByteArray = byteArrayOf()

        private val fieldNameKey: Int = 91

        /**
         * attachBaseContext and onStart write branchCounterAlt from branchCounter. onPause,
         * onResume and two onCreate branches write branchCounter from branchCounterAlt.
         */
        private var branchCounter: Int = 0

        private var branchCounterAlt: Int = 1

        /**
         * Touched only by the companion init block.
         */
        private var initCounter: Int = 0

        private var initCounterAlt: Int = 1

        /**
         * Runs once, when the companion is first loaded. initSeed comes first so seed is set
         * before any decode can run.
         */
        init {
            initSeed()
            // initCounterAlt is still 1 here, so counter is 44 and initCounter becomes 44. Because
            // 44 is even, the throw below is not reached.
            val counter = initCounterAlt + 43
            initCounter = counter % 128
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Resets seed to its fixed value on every call, so calling it again undoes any later
         * change to seed.
         */
        @JvmStatic
        internal fun initSeed() {
            seed = 1384952359
        }

        /** Decodes a string from [source] by offsetting, mapping, rotating and optionally reversing it. */
        private fun decodeChars(reverse: Boolean, source: CharArray, offset: Int, length: Int, rotation: Int, out: Array<Any?>) {
            val ignored = 2 % 2
            // DecodeState carries the index, the current char and the rotation between this method
            // and the advance method invoked by reflection. Nothing in this method's loops
            // increments state.index itself, so each loop ends only if that invoked method moves
            // the index forward.
            val state = DecodeState()
            // source is read at state.index, so it must hold at least length chars.
            var chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val counter = decodeCounter + 3
                decodeCounterAlt = counter % 128
                val parity = counter % 2
                state.current = source[state.index]
                // First step: the offset is added to the source char code. For example, code 5
                // with offset 112 becomes code 117.
                chars[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val ch = chars[position]
                val key = seed
                // Second step: the shifted char's code (args[0]) and seed (args[1]) go as an Int
                // pair to a static method, and its Char result replaces the char.
                val decoded: Char = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = key
                    args[0] = ch.code
                    // The cache is consulted by id first. Only on a null result is resolve called
                    // with the computed arguments and the (Int, Int) parameter types.
                    var mapper = ReflectionCache.lookup(-836370793)
                    if (mapper == null) {
                        // The first three arguments are constants: 48, char 0 and 6. Trimming the
                        // empty string gives 0, '0' has no mirror so 48 - 48 is 0, and searching
                        // the empty string gives -1.
                        mapper = ReflectionCache.resolve(
                            48 - TextUtils.getTrimmedLength(""),
                            (48 - AndroidCharacter.getMirror('0').code).toChar(),
                            TextUtils.indexOf("", '0') + 7,
                            117167366, false, "", arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE)
                        )
                    }
                    (mapper as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap thrown exceptions. Rethrowing the cause lets callers
                    // see the original exception instead of the wrapper.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // The mapped char overwrites the offset char at the same position.
                chars[position] = decoded
                try {
                    // The same DecodeState is passed as both arguments, so the invoked method
                    // reads and updates one object.
                    val args = arrayOf<Any?>(state, state)
                    var advance = ReflectionCache.lookup(954645416)
                    if (advance == null) {
                        // The long-press timeout shifted right by 16 is 0 for any timeout under
                        // 65536 ms, so start is 126. A positive max volume makes keyChar char 0,
                        // and size is 6.
                        val start = 126 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val keyChar = (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                        val size = 6 - View.MeasureSpec.getSize(0)
                        // Both zero bytes mean decodeLookupName is called with (0, 0, 0).
                        val zero: Byte = 0
                        val zeroCopy: Byte = zero
                        advance = ReflectionCache.resolve(
                            start, keyChar, size, -264728519, false,
                            decodeLookupName(zero.toInt(), zeroCopy.toInt(), zeroCopy.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // Rotates left by rotation: copy keeps the original, its first rotation chars go to
            // the end, and the rest shift to the front. For example, "abcde" with rotation 2
            // becomes "cdeab". A rotation of 0 or less skips this step, and a rotation larger than
            // length makes arraycopy throw.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, chars, 0, length - state.rotation)
            }
            // Reversal runs after rotation, so "cdeab" from the rotation example ends as "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    try {
                        val args = arrayOf<Any?>(state, state)
                        var advance = ReflectionCache.lookup(954645416)
                        if (advance == null) {
                            // These evaluate to the same 126, char 0 and 6 as the lookup in the
                            // first loop, since blue(0), the empty-string offset and the type of
                            // packed position 0 are all 0.
                            val start = 126 - Color.blue(0)
                            val keyChar = TextUtils.getOffsetBefore("", 0).toChar()
                            val size = ExpandableListView.getPackedPositionType(0L) + 6
                            val zero: Byte = 0
                            val zeroCopy: Byte = zero
                            advance = ReflectionCache.resolve(
                                start, keyChar, size, -264728519, false,
                                decodeLookupName(zero.toInt(), zeroCopy.toInt(), zeroCopy.toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (advance as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // The counter pair is updated in the opposite direction to the first loop,
                    // storing (decodeCounterAlt + 73) % 128 in decodeCounter.
                    val counter = decodeCounterAlt + 73
                    decodeCounter = counter % 128
                    val parity = counter % 2
                }
                chars = reversed
            }
            // The result goes back through out[0] because the method returns Unit. Callers pass a
            // one-element array and cast its entry to String.
            out[0] = String(chars)
        }

        /** Decodes a string from [lookupNameBytes]. */
        private fun decodeLookupName(first: Int, second: Int, third: Short): String {
            // From decodeChars the arguments are (0, 0, 0), so index is 4, length is 1 and value
            // is 71. Since length is 1, the method returns right after writing the first byte and
            // never reads the table.
            var index = second * 4 + 4
            val length = 1 - first * 3
            var value = 71 - third * 3
            val table = lookupNameBytes
            val bytes = ByteArray(length)
            run decode@{
                var step: Int
                var written: Int
                if (table == null) {
                    value = length
                    step = index
                    written = 0
                } else {
                    written = 1
                    bytes[0] = value.toByte()
                    if (written == length) {
                        return@decode
                    }
                    step = table[index].toInt()
                }
                // Each further byte is the previous value minus the table entry just read, and
                // index moves forward before each read. For example, value 100 followed by an
                // entry of 3 gives 97.
                while (true) {
                    index++
                    value += -step
                    bytes[written] = value.toByte()
                    written++
                    if (written == length) {
                        break
                    }
                    step = table[index].toInt()
                }
            }
            // ISO-8859-1 maps each byte to exactly one char in 0..255, so the string length equals
            // the byte count.
            return String(bytes, Charsets.ISO_8859_1)
        }

        /** Decodes a string from [fieldNameBytes]. */
        private fun decodeFieldName(base: Byte, start: Int, scale: Short, out: Array<Any?>) {
            // The output holds 44 - 8 * scale bytes: 44 for scale 0 and 36 for scale 1. scale must
            // keep that count positive, or the array allocation or the first write fails.
            var index = start + 4
            val span = scale * 8
            var value = base + 77
            val table = fieldNameBytes
            val bytes = ByteArray(44 - span)
            val last = 43 - span
            var position = -1
            if (table == null) {
                value += -last
            }
            // Each pass writes value and then advances index before subtracting table[index]. The
            // first table read is therefore at start + 5, and the table must reach start + 4 +
            // last.
            while (true) {
                position++
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Table bytes are signed (-128..127), so a negative entry raises value instead of
                // lowering it.
                value += -table[index]
            }
        }

        /** Decodes a string from [classNameBytes]. */
        private fun decodeClassName(base: Byte, factor: Int, scale: Short, out: Array<Any?>) {
            // The output length is 22 * scale + 6: 6 bytes for scale 0 and 28 for scale 1. value
            // starts at 111 - 29 * factor.
            val span = scale * 22
            val table = classNameBytes
            var index = base + 4
            var value = 111 - factor * 29
            val bytes = ByteArray(span + 6)
            val last = span + 5
            var position: Int
            if (table == null) {
                position = 0
                value = index + value - 7
            } else {
                position = 0
            }
            // As in decodeFieldName, index is advanced before each read, so the first table entry
            // used is at base + 5.
            while (true) {
                index++
                bytes[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val step = table[index]
                position = next
                // Each next byte is the previous value plus the table entry minus 7. For example,
                // 100 with an entry of 10 gives 103.
                value = value + step - 7
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val ignored = 2 % 2
        super.onCreate(savedInstanceState)
        intent.action
        intent.data
        intent.categories
        // The forward intent is built up front but is started only if the final check in this
        // method passes.
        val forward = Intent(this, MainNavigationActivity::class.java)
        // Setting data on the intent also clears any MIME type on it. The forward intent is new
        // and has no type anyway.
        forward.data = intent.data
        val extras = intent.extras
        // getExtras returns null when the incoming intent has no extras. Otherwise every extra is
        // copied.
        if (extras != null) {
            forward.putExtras(extras)
        }
        // With CLEAR_TOP plus SINGLE_TOP, an existing MainNavigationActivity in the task has the
        // activities above it cleared and receives the intent in onNewIntent instead of being
        // recreated.
        forward.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // forward carries only these two flags, so the logged hex text is "24000000".
        DebugLog.log(forward.flags.toString(16), "")
        val forwardExtras = forward.extras
        if (forwardExtras != null) {
            forwardExtras.isEmpty()
        }
        // This cache id is also used where the same field is written later with refreshed shr 11.
        // The resolve arguments here evaluate to the same values as at that write site.
        var shiftedField = ReflectionCache.lookup(-1446991170)
        // index is used only by the names-copy loop on the failure path.
        var index = 0
        if (shiftedField == null) {
            val start = (ViewConfiguration.getEdgeSlop() shr 16) + 72
            val maxVolume = AudioTrack.getMaxVolume()
            val keyChar = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 31158).toChar()
            val size = Color.alpha(0) + 6
            val table = fieldNameBytes
            // The decodeFieldName arguments come from fieldNameBytes entries, and the call returns
            // the field name through name[0].
            val first = (table[5] - 1).toByte()
            val second = table[24]
            val name = arrayOfNulls<Any>(1)
            decodeFieldName(first, second.toInt(), (second + 1).toByte().toShort(), name)
            shiftedField = ReflectionCache.resolve(start, keyChar, size, 1629389103, false, name[0] as String, null)
        }
        // Reads the static long field without an instance.
        val storedShifted = (shiftedField as Field).getLong(null)
        val classChars = charArrayOf()
        // Searching the empty string gives -1, so the offset is 113. The length is 22, and the
        // rotation is 5 for any fade duration under 65536 ms.
        val classOffset = 112 - TextUtils.indexOf("", '0', 0)
        val classLength = 22 - View.MeasureSpec.getMode(0)
        val classRotation = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 5
        val className = arrayOfNulls<Any>(1)
        decodeChars(true, classChars, classOffset, classLength, classRotation, className)
        val sourceClass = Class.forName(className[0] as String)
        val methodChars = charArrayOf()
        val methodOffset = 117 - TextUtils.getOffsetAfter("", 0)
        // substring(0, 2).length is 2 whenever the resource string has at least two chars, which
        // makes the length 15. A shorter string throws. The rotation depends on the package name's
        // code point at index 13.
        val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953505).substring(0, 2)
            .length + 13
        val methodRotation = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(13) - 100
        val methodName = arrayOfNulls<Any>(1)
        decodeChars(false, methodChars, methodOffset, methodLength, methodRotation, methodName)
        // Calls a declared static no-arg method of the decoded class and expects a Long.
        val currentValue = sourceClass.getDeclaredMethod(methodName[0] as String).invoke(null) as Long
        var rawField = ReflectionCache.lookup(1199207242)
        if (rawField == null) {
            val start = TextUtils.getTrimmedLength("") + 72
            val complexToFloat = TypedValue.complexToFloat(0)
            val keyChar = (31159 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar()
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val size = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 6
            val table = fieldNameBytes
            val first = table[25]
            val second = (table[58] - 1).toByte()
            val third = table[17]
            val name = arrayOfNulls<Any>(1)
            decodeFieldName(first, second.toInt(), third.toShort(), name)
            rawField = ReflectionCache.resolve(start, keyChar, size, -1885054757, false, name[0] as String, null)
        }
        val state: Array<Any?>
        // ((raw shl 53) ushr 53) keeps raw's low 11 bits. After the else branch stores refreshed
        // and refreshed shr 11, the test passes exactly when currentValue is from refreshed up to
        // refreshed + 2047. For example, with refreshed 10000000, a currentValue of 10001000
        // passes and 10002100 fails.
        if (storedShifted == (currentValue - (((rawField as Field).getLong(null) shl 53) ushr 53)) shr 11) {
            var stateField = ReflectionCache.lookup(390247867)
            if (stateField == null) {
                val start = 72 - (ViewConfiguration.getTapTimeout() shr 16)
                val keyChar = (31159 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()
                val size = 6 - TextUtils.indexOf("", "")
                val table = fieldNameBytes
                val first = (table[52] + 1).toByte()
                val third = table[25]
                val name = arrayOfNulls<Any>(1)
                decodeFieldName(first, 69, third.toShort(), name)
                stateField = ReflectionCache.resolve(start, keyChar, size, -543384022, false, name[0] as String, null)
            }
            // The stored array has this layout: slot 0 is the names array, and slots 1 to 3 are
            // one-element IntArrays.
            val stored = (stateField as Field).get(null) as Array<Any?>
            // A fresh array is built so that the static field keeps the stored array unchanged.
            // Slots 2 and 3 copy the stored ints, slot 0 shares the same names reference, and slot
            // 1 is recomputed.
            state = arrayOfNulls(4)
            state[1] = IntArray(1)
            val second = IntArray(1)
            state[2] = second
            val third = IntArray(1)
            state[3] = third
            val storedThird = (stored[3] as IntArray)[0]
            val storedSecond = (stored[2] as IntArray)[0]
            val names = stored[0] as Array<String>?
            third[0] = storedThird
            second[0] = storedSecond
            // The identity hash differs per instance, so slot 1 changes from launch to launch. Int
            // arithmetic wraps on overflow.
            val identityHashCode = System.identityHashCode(this)
            val inverted = identityHashCode.inv()
            val mixed = ((0xdd148dbd.toInt() or inverted).inv() or (identityHashCode or 0x10be048b).inv()) * 959 + 461076995 +
                ((identityHashCode or 0xdd148dbd.toInt()).inv() or (inverted or 0x10be048b).inv()) * 959 - 891598911
            // Three xorshift steps (shift left 13, unsigned right 17, left 5) spread the mixed
            // bits before the value is stored in slot 1.
            val shifted = (mixed shl 13) xor mixed
            val folded = shifted xor (shifted ushr 17)
            (state[1] as IntArray)[0] = folded xor (folded shl 5)
            state[0] = names
        } else {
            // baseContext is set by attachBaseContext. Only when it is null is a context fetched
            // from a no-arg static method on a decoded class.
            var context: Context? = baseContext
            if (context == null) {
                val contextClassChars = charArrayOf()
                val contextClassOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.resources.getString(2131953110)
                    .substring(0, 4).length + 109
                // Both the offset and the rotation come from the first four chars of resource
                // strings, so each resource must hold at least four chars.
                val contextClassLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.length + 2
                val contextClassRotation = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.resources.getString(2131953802)
                    .substring(0, 4).length + 6
                val contextClassName = arrayOfNulls<Any>(1)
                decodeChars(false, contextClassChars, contextClassOffset, contextClassLength, contextClassRotation, contextClassName)
                val contextClass = Class.forName(contextClassName[0] as String)
                val contextMethodChars = charArrayOf()
                val contextMethodOffset = 120 - (ViewConfiguration.getPressedStateDuration() shr 16)
                val contextMethodLength = 18 - Color.green(0)
                val contextMethodRotation = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 31
                val contextMethodName = arrayOfNulls<Any>(1)
                decodeChars(false, contextMethodChars, contextMethodOffset, contextMethodLength, contextMethodRotation, contextMethodName)
                context = contextClass.getMethod(contextMethodName[0] as String).invoke(null) as Context?
            }
            // A ContextWrapper with no base is dropped, because asking it for applicationContext
            // would dereference its missing base. Any other context is swapped for its application
            // context.
            if (context != null) {
                if (context is ContextWrapper && context.baseContext == null) {
                    context = null
                } else {
                    context = context.applicationContext
                }
            }
            // The key class and method names depend on the target SDK version, a resource string
            // and the package name. That method is then invoked with this activity as its only
            // argument and returns an Int.
            val keyClassChars = charArrayOf()
            val keyClassOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion + 76
            val keyClassLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952563)
                .substring(0, 9).length + 7
            val keyClassRotation = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 12
            val keyClassName = arrayOfNulls<Any>(1)
            decodeChars(false, keyClassChars, keyClassOffset, keyClassLength, keyClassRotation, keyClassName)
            val keyClass = Class.forName(keyClassName[0] as String)
            val keyMethodChars = charArrayOf()
            val keyMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion + 80
            val keyMethodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 20
            val keyMethodRotation = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(17) - 103
            val keyMethodName = arrayOfNulls<Any>(1)
            decodeChars(false, keyMethodChars, keyMethodOffset, keyMethodLength, keyMethodRotation, keyMethodName)
            val key = keyClass.getMethod(keyMethodName[0] as String, Any::class.java).invoke(null, this) as Int
            val firstNameChars = charArrayOf()
            // firstName's offset is the first code point of a resource string, and its rotation is
            // the second code point of another, minus 9.
            val firstNameOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952547)
                .substring(0, 5).codePointAt(0)
            val firstNameLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952500)
                .substring(0, 10).length + 54
            val firstNameRotation = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952526)
                .substring(0, 4).codePointAt(1) - 9
            // Both names are decoded with reverse set to true and are passed to the generator
            // together as a String array.
            val names = arrayOfNulls<String>(2)
            val firstName = arrayOfNulls<Any>(1)
            decodeChars(true, firstNameChars, firstNameOffset, firstNameLength, firstNameRotation, firstName)
            names[0] = firstName[0] as String
            val secondNameChars = charArrayOf()
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val secondNameOffset = 85 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
            val secondNameLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(21) - 37
            val secondNameRotation = 61 - Color.alpha(0)
            val secondName = arrayOfNulls<Any>(1)
            decodeChars(true, secondNameChars, secondNameOffset, secondNameLength, secondNameRotation, secondName)
            names[1] = secondName[0] as String
            // The generator's class and method names come from decodeClassName. The args order
            // (Context, String[], key, 16, constant) matches the parameter types passed to
            // getMethod.
            state = try {
                val args = arrayOfNulls<Any>(5)
                args[4] = -891598911
                args[3] = 16
                args[2] = key
                args[1] = names
                args[0] = context
                val table = classNameBytes
                // The first decode uses -table[8] as base and that value plus 1 as both factor and
                // scale. The second uses table[32] as base and table[8] as factor and scale.
                val first = (-table[8]).toByte()
                val second = (first + 1).toByte()
                val generatorName = arrayOfNulls<Any>(1)
                decodeClassName(first, second.toInt(), second.toShort(), generatorName)
                val generator = Class.forName(generatorName[0] as String)
                val third = table[32]
                val fourth = table[8]
                val generateName = arrayOfNulls<Any>(1)
                decodeClassName(third, fourth.toInt(), fourth.toShort(), generateName)
                generator.getMethod(
                    generateName[0] as String, Context::class.java, Array<String>::class.java,
                    Integer.TYPE, Integer.TYPE, Integer.TYPE
                ).invoke(null, *args) as Array<Any?>
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val returnedSecond = (state[2] as IntArray)[0]
            val returnedThird = (state[3] as IntArray)[0]
            // Writes happen only with a context. With a null context, the new state is used for
            // this call alone and the static fields keep their old values.
            if (context != null) {
                // branchCounter becomes (branchCounterAlt + 125) % 128.
                val counter = branchCounterAlt + 125
                branchCounter = counter % 128
                val parity = counter % 2
                var stateField = ReflectionCache.lookup(390247867)
                if (stateField == null) {
                    val start = TextUtils.indexOf("", "", 0) + 72
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val keyChar = (31158 -
                        (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toChar()
                    val size = ((Process.getThreadPriority(0) + 20) shr 6) + 6
                    val table = fieldNameBytes
                    val first = (table[52] + 1).toByte()
                    val third = table[25]
                    val name = arrayOfNulls<Any>(1)
                    decodeFieldName(first, 69, third.toShort(), name)
                    stateField = ReflectionCache.resolve(start, keyChar, size, -543384022, false, name[0] as String, null)
                }
                (stateField as Field).set(null, state)
                // The refresh value comes from another decoded class and declared static method.
                // Any Exception here becomes a RuntimeException with no message or cause.
                val refreshed: Long = try {
                    val refreshClassChars = charArrayOf()
                    val refreshClassOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(17) + 1
                    val refreshClassLength = 22 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                    val refreshClassRotation = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 31
                    val refreshClassName = arrayOfNulls<Any>(1)
                    decodeChars(true, refreshClassChars, refreshClassOffset, refreshClassLength, refreshClassRotation, refreshClassName)
                    val refreshClass = Class.forName(refreshClassName[0] as String)
                    val refreshMethodChars = charArrayOf()
                    val refreshMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(22) + 18
                    val refreshMethodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.length - 9
                    val refreshMethodRotation = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.resources.getString(2131952484)
                        .substring(0, 9).length + 6
                    val refreshMethodName = arrayOfNulls<Any>(1)
                    decodeChars(false, refreshMethodChars, refreshMethodOffset, refreshMethodLength, refreshMethodRotation, refreshMethodName)
                    refreshClass.getDeclaredMethod(refreshMethodName[0] as String).invoke(null) as Long
                } catch (e: Exception) {
                    throw RuntimeException()
                }
                val rawValue: Long = refreshed
                var rawTarget = ReflectionCache.lookup(1199207242)
                if (rawTarget == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val start = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 72
                    val keyChar = (TextUtils.indexOf("", '0', 0, 0) + 31160).toChar()
                    val size = AndroidCharacter.getMirror('0').code - 42
                    val table = fieldNameBytes
                    val first = table[25]
                    val second = (table[58] - 1).toByte()
                    val third = table[17]
                    val name = arrayOfNulls<Any>(1)
                    decodeFieldName(first, second.toInt(), third.toShort(), name)
                    rawTarget = ReflectionCache.resolve(start, keyChar, size, -1885054757, false, name[0] as String, null)
                }
                (rawTarget as Field).set(null, rawValue)
                val shiftedValue: Long = refreshed shr 11
                var shiftedTarget = ReflectionCache.lookup(-1446991170)
                if (shiftedTarget == null) {
                    val start = (ViewConfiguration.getWindowTouchSlop() shr 8) + 72
                    val keyChar = (View.combineMeasuredStates(0, 0) + 31159).toChar()
                    val size = 6 - ExpandableListView.getPackedPositionType(0L)
                    val table = fieldNameBytes
                    val first = (table[5] - 1).toByte()
                    val second = table[24]
                    val name = arrayOfNulls<Any>(1)
                    decodeFieldName(first, second.toInt(), (second + 1).toByte().toShort(), name)
                    shiftedTarget = ReflectionCache.resolve(start, keyChar, size, 1629389103, false, name[0] as String, null)
                }
                (shiftedTarget as Field).set(null, shiftedValue)
            }
        }
        // Final gate: the target starts only when the ints in slots 2 and 3 are equal.
        val expected = (state[2] as IntArray)[0]
        val actual = (state[3] as IntArray)[0]
        if (actual == expected) {
            val next = arrayOfNulls<Any>(4)
            next[1] = IntArray(1)
            val nextSecond = IntArray(1)
            next[2] = nextSecond
            val nextThird = IntArray(1)
            next[3] = nextThird
            val token = (state[1] as IntArray)[0]
            val currentThird = (state[3] as IntArray)[0]
            val currentSecond = (state[2] as IntArray)[0]
            // As in the match branch, the next array copies slots 2 and 3, shares the slot-0
            // reference and recomputes slot 1.
            val names = state[0] as Array<String>?
            nextThird[0] = currentThird
            nextSecond[0] = currentSecond
            // totalMemory is a Long, and toInt keeps its low 32 bits.
            val memory = Runtime.getRuntime().totalMemory().toInt()
            val inverted = memory.inv()
            val masked = (0xfc4f95f7.toInt() or memory).inv()
            // The mix adds slot 1's token to a memory-derived term. The same three xorshift steps
            // as the identity-hash branch then follow.
            val mixed = token + (705142874 + ((0xd006f33a.toInt() or inverted).inv() or masked) * 1150 +
                ((0x3b06a08 or inverted).inv() or masked) * -575 +
                ((memory or 0xd006f33a.toInt()).inv() or (inverted or 0x2ff90cc5).inv()) * 575)
            val shifted = (mixed shl 13) xor mixed
            val folded = shifted xor (shifted ushr 17)
            (next[1] as IntArray)[0] = folded xor (folded shl 5)
            next[0] = names
            // Finishing removes the trampoline from the back stack, and the return skips the
            // failure path.
            startActivity(forward)
            finish()
            return
        }
        // On a mismatch the target is never started.
        val list: MutableList<Any?> = ArrayList()
        val names = state[0] as Array<String>?
        if (names != null) {
            // branchCounter becomes (branchCounterAlt + 29) % 128.
            val counter = branchCounterAlt + 29
            branchCounter = counter % 128
            val parity = counter % 2
            // index starts at 0 from its declaration near the top of onCreate, so every name is
            // copied in order.
            while (index < names.size) {
                list.add(names[index])
                index++
            }
        }
        // The exception message is the slot-3 int in decimal.
        throw RuntimeException(actual.toString())
    }

    public override fun attachBaseContext(context: Context?) {
        val ignored = 2 % 2
        // Starting from branchCounter 0 gives 37, which is odd, so there is no throw. Starting
        // from 1 gives 38, which is even, so it throws. super runs first, so the base context is
        // attached even when this throws.
        val counter = branchCounter + 37
        branchCounterAlt = counter % 128
        val parity = counter % 2
        super.attachBaseContext(context)
        if (parity == 0) {
            throw NullPointerException()
        }
    }

    override fun onPause() {
        val ignored = 2 % 2
        // branchCounterAlt 1 gives 22, which is even, so there is no throw. branchCounterAlt 0
        // gives 21, which is odd, so it throws after super.onPause has run.
        val counter = branchCounterAlt + 21
        branchCounter = counter % 128
        val parity = counter % 2
        super.onPause()
        if (parity != 0) {
            throw NullPointerException()
        }
        // Reached only when no throw happened. It overwrites branchCounter with (branchCounterAlt
        // + 23) % 128.
        val after = branchCounterAlt + 23
        branchCounter = after % 128
        val afterParity = after % 2
    }

    override fun onResume() {
        val ignored = 2 % 2
        // onResume never throws from its counters. The second write replaces the first, so
        // branchCounter ends as (branchCounterAlt + 83) % 128.
        val counter = branchCounterAlt + 61
        branchCounter = counter % 128
        val parity = counter % 2
        super.onResume()
        val after = branchCounterAlt + 83
        branchCounter = after % 128
        val afterParity = after % 2
    }

    public override fun onStart() {
        val ignored = 2 % 2
        // branchCounter 0 gives 115, which is odd, so there is no throw. branchCounter 1 gives
        // 116, which is even, so it throws after super.onStart has run.
        val counter = branchCounter + 115
        branchCounterAlt = counter % 128
        val parity = counter % 2
        super.onStart()
        if (parity == 0) {
            throw NullPointerException()
        }
        // Reached only without a throw. It sets branchCounter from the branchCounterAlt value just
        // written above.
        val after = branchCounterAlt + 109
        branchCounter = after % 128
        val afterParity = after % 2
    }
}

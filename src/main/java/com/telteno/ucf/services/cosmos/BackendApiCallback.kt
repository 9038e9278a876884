/*
 * Receives each backend update from the flow collected by BackendSettingsCoroutine and copies its
 * Cosmos URL, headers and params into the fields of the shared CosmosManager. It then asks the
 * manager to refresh settings if they are stale. An update that is null, or has no Cosmos section,
 * clears all three fields and is only logged, and no refresh starts. The companion's decodeString
 * builds the log tag in three steps: it remaps a character table through a reflected method,
 * derives an integer key, then reads its input backwards through the table.
 */
package com.telteno.ucf.services.cosmos

import java.lang.reflect.Method

import o.AppLogger
import o.BackendInfo
import o.CharCipherState
import o.ReflectionCache
import o.oio

/**
 * Collects backend updates and hands the Cosmos URL, headers and params to [CosmosManager].
 */
internal class BackendApiCallback(private val cosmosManager: CosmosManager) : oio<BackendInfo?> {

    /**
     * Entry point for the flow callback; every emitted value, including null, goes straight to
     * onBackendInfo.
     */
    override suspend fun setBoundsViewOutlineProvider(value: BackendInfo?) {
        onBackendInfo(value)
    }

    private fun onBackendInfo(backendInfo: BackendInfo?) {
        val tag = decodeString(127, null, byteArrayOf(), null).intern()
        val logger = AppLogger.INSTANCE
        AppLogger.dispatch(arrayOf<Any?>(logger, tag, "Received new backend API", true), 151517869, -151517866,
                System.identityHashCode(logger))
        // The safe-call chain yields null when the update, its api or its cosmos part is missing,
        // so the three assignments below clear the manager's fields instead of keeping older
        // values.
        val cosmos = backendInfo?.api?.cosmos
        cosmosManager.cosmosUrl = cosmos?.url
        cosmosManager.headers = cosmos?.headers
        cosmosManager.params = cosmos?.params
        // The fields must be assigned before this point, because refreshIfStale leads to
        // retrieveSettings, which reads cosmosUrl, headers and params.
        if (cosmos == null) {
            val nullifiedTag = decodeString(127, null, byteArrayOf(), null).intern()
            val nullifiedLogger = AppLogger.INSTANCE
            AppLogger.dispatch(arrayOf<Any?>(nullifiedLogger, nullifiedTag, "Backend Api has been nullified.", true),
                    151517869, -151517866, System.identityHashCode(nullifiedLogger))
        } else {
            cosmosManager.refreshIfStale()
        }
    }

    companion object {
        private val encodedNames = byteArrayOf()
        private val alphabet = charArrayOf()
        private val useChars = true
        private val keySeed = -526794036
        private val useBytes = true

        /**
         * Every char of alphabet is first mapped through a reflected method into decodedTable, and
         * a key is then obtained from keySeed. Because useBytes is set, the byte branch always
         * returns; the char and int branches are reached only if the flags change. The byte branch
         * needs a non-null bytes array because of the !!.
         */
        private fun decodeString(seed: Int, chars: CharArray?, bytes: ByteArray?, ints: IntArray?): String {
            val state = CharCipherState()
            var table = alphabet
            val tableLength = table.size
            val decodedTable = CharArray(tableLength)
            for (i in 0 until tableLength) {
                val c = table[i]
                val decoded: Char
                try {
                    // Reflected Method objects are cached in ReflectionCache.methods under a fixed
                    // integer id, so each lookup by name runs once and later calls reuse it.
                    var charMethod = ReflectionCache.methods.get(-304549516)
                    if (charMethod == null) {
                        val charClass = ReflectionCache.loadClass(5, 30, '\u0000') as Class<*>
                        charMethod = charClass.getMethod(decodeName(1, 0, 0), Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(-304549516, charMethod)
                    }
                    decoded = (charMethod as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target in
                    // InvocationTargetException; rethrowing the cause gives the caller the
                    // original exception.
                    throw e.cause ?: e
                }
                decodedTable[i] = decoded
            }
            table = decodedTable

            val key: Int
            try {
                var keyMethod = ReflectionCache.methods.get(-333148876)
                if (keyMethod == null) {
                    keyMethod = (ReflectionCache.loadClass(5, 45, 51433.toChar()) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType)
                    ReflectionCache.methods.put(-333148876, keyMethod)
                }
                key = (keyMethod as Method).invoke(null, keySeed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (useBytes) {
                state.length = bytes!!.size
                val out = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // Output position i takes input element length-1-i, so the input is read in
                    // reverse; for length 3, out[0] comes from bytes[2]. The byte plus seed
                    // selects a table char, and key is subtracted from its code.
                    out[state.index] = (table[bytes[state.length - 1 - state.index] + seed].code - key).toChar()
                    try {
                        // This loop has no increment of its own and relies on the reflected call
                        // updating state.index.
                        var advanceMethod = ReflectionCache.methods.get(837808)
                        if (advanceMethod == null) {
                            val cursorClass = ReflectionCache.loadClass(5, 25, 54689.toChar()) as Class<*>
                            advanceMethod = cursorClass.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(837808, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(out)
            }
            if (useChars) {
                state.length = chars!!.size
                val out = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // Unlike the byte branch, this branch subtracts seed from the input char code
                    // instead of adding it.
                    out[state.index] = (table[chars[state.length - 1 - state.index].code - seed].code - key).toChar()
                    try {
                        var advanceMethod = ReflectionCache.methods.get(837808)
                        if (advanceMethod == null) {
                            val cursorClass = ReflectionCache.loadClass(5, 25, 54689.toChar()) as Class<*>
                            advanceMethod = cursorClass.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(837808, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(out)
            }
            state.length = ints!!.size
            val out = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                out[state.index] = (table[ints[state.length - 1 - state.index] - seed].code - key).toChar()
                // Only the int branch advances the index directly, without the reflected call.
                state.index++
            }
            return String(out)
        }

        /**
         * Builds a byte string of length 1-count*4 whose first byte is start*2+107; each later
         * byte adds the next entry of encodedNames, starting at index 4-offset*3. With count 0
         * only one byte is written and no source entry is read.
         */
        private fun decodeName(start: Int, offset: Int, count: Byte): String {
            val source = encodedNames
            var value = start * 2 + 107
            val scaled = count * 4
            var sourceIndex = 4 - offset * 3
            val out = ByteArray(1 - scaled)
            val last = 0 - scaled
            var i = 0
            while (true) {
                // The byte is written before the end check, so the byte at index last is included,
                // and a source entry is read only between two writes.
                out[i] = value.toByte()
                if (i == last) {
                    // Each byte becomes one char with a zero high byte
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                i++
                value += source[sourceIndex]
                sourceIndex++
            }
        }
    }
}

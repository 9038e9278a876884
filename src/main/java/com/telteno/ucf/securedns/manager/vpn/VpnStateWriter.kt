/*
 * Collects VPN tunnel states one at a time in flow order, passing each from emit to write, which
 * triggers cleanup through LocalVpnService.dispatch only for a Disconnected state while the VPN
 * thread runs. The companion holds string helpers: decode maps a slice of ENCODED_CHARS through
 * reflectively resolved methods and then rotates, reverses and shifts it, while makeName builds
 * the names passed to those lookups, whose Methods ReflectionCache keeps under fixed ids.
 */
package com.telteno.ucf.securedns.manager.vpn

import app.common.SaltSource
import android.graphics.Color
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.common.DecodeState
import app.common.LogWriter
import app.common.ReflectionCache
import com.peltara.net.VpnTunnelStateLocator
import kotlinx.coroutines.flow.FlowCollector
import java.lang.reflect.Method

/**
 * Collector of VPN tunnel states.
 *
 * When the tunnel reports [VpnTunnelStateLocator.VpnTunnelState.Disconnected] while the
 * VPN thread is still running, it logs a warning and has the service clean up.
 */
internal class VpnStateWriter(private val service: LocalVpnService) : FlowCollector<VpnTunnelStateLocator.VpnTunnelState> {

    /**
     * Runs on the collecting coroutine for every state in order; write never suspends, so nothing
     * is buffered between states.
     */
    override suspend fun emit(value: VpnTunnelStateLocator.VpnTunnelState) {
        write(value)
    }

    /**
     * A Disconnected state that arrives after isRunning() turns false, and every other state, fall
     * through with no action.
     */
    private fun write(state: VpnTunnelStateLocator.VpnTunnelState) {
        // The tunnel went down while the VPN thread is still running: clean up
        if ((state == VpnTunnelStateLocator.VpnTunnelState.Disconnected) && service.isRunning()) {
            LogWriter.LOG.logWarning(
                "",
                "VPN tunnel disconnected while leaving VPN thread running, cleaning up", true
            )

            // The token is drawn before the other SaltSource values, so dispatch receives four
            // separate draws, and the service is the single element of the argument array.
            val token = SaltSource.next()
            LocalVpnService.dispatch(
                -1541296562, SaltSource.next(), token, arrayOf<Any?>(service), 1541296562,
                SaltSource.next(), SaltSource.next()
            )
        }
    }

    private companion object {
        /** Bytes from which [makeName] builds the names of reflectively loaded members. */
        private val NAME_BYTES = byteArrayOf()

        /** Encoded characters that [decode] reads its strings from. */
        private val ENCODED_CHARS = charArrayOf()

        /**
         * Decodes a string from [ENCODED_CHARS]; [params] holds offset, length, shift and rotation.
         */
        private fun decode(bytes: ByteArray?, reverse: Boolean, params: IntArray): String {
            val state = DecodeState()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]

            // Every character of ENCODED_CHARS is first passed through a one-int static method;
            // the Method is taken from ReflectionCache by id and resolved only when the lookup
            // returns null.
            var source = ENCODED_CHARS
            val mapped = CharArray(source.size)
            for (i in source.indices) {
                val ch = source[i]
                mapped[i] = try {
                    var method: Any? = ReflectionCache.lookup(-2130826549)
                    if (method == null) {
                        method = ReflectionCache.resolve(
                            TextUtils.indexOf("", "", 0) + 48,
                            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                            6 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            1210057050, false, "",
                            arrayOf<Class<*>>(Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, ch.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException; rethrowing the cause lets callers see the
                    // original exception, and the same unwrapping recurs at each reflective call
                    // below.
                    throw e.cause ?: e
                }
            }
            source = mapped

            // Only the slice from offset to offset + length of the mapped array is kept; arraycopy
            // throws IndexOutOfBoundsException if that slice runs past the end.
            var chars = CharArray(length)
            System.arraycopy(source, offset, chars, 0, length)

            // With a byte array, each character is rewritten from itself and the character
            // rewritten just before it, so positions must be handled in order, and bytes needs at
            // least length entries.
            if (bytes != null) {
                val decoded = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                // The loop body never increments state.index itself; it relies on the reflective
                // call at the end of each pass, which receives state, to move it forward.
                while (state.index < length) {
                    // A byte equal to 1 selects one two-int method and any other byte value
                    // selects a second, each cached under its own id.
                    if (bytes[state.index] == 1.toByte()) {
                        val position = state.index
                        val current = chars[state.index]
                        decoded[position] = try {
                            var method: Any? = ReflectionCache.lookup(-1885859905)
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val loadId = (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1) + 71
                                val loadChar = (31159 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                                val loadCount = 6 - TextUtils.indexOf("", "", 0, 0)
                                val size = NAME_BYTES.size.toByte()
                                // makeName gets lengthSeed 0 here, so it returns a single
                                // character whose code is 111 minus twice the NAME_BYTES size.
                                method = ReflectionCache.resolve(
                                    loadId, loadChar, loadCount, 1195779118, false,
                                    makeName(0, size.toShort(), (size - 5).toByte()),
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val position = state.index
                        val current = chars[state.index]
                        decoded[position] = try {
                            var method: Any? = ReflectionCache.lookup(-2015648309)
                            if (method == null) {
                                val loadId = 90 - ExpandableListView.getPackedPositionGroup(0L)
                                val loadChar = TextUtils.indexOf("", "").toChar()
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val loadCount = 6 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                                val none: Byte = 0
                                method = ReflectionCache.resolve(
                                    loadId, loadChar, loadCount, 1325764186, false,
                                    makeName(none.toShort(), none.toShort(), (none - 1).toByte()),
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous holds the rewritten character, not the source one, so each output
                    // feeds the next position; it starts as U+0000 for the first.
                    previous = decoded[state.index]
                    try {
                        var method: Any? = ReflectionCache.lookup(1311391820)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val loadId = 96 - (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1)
                            val loadChar = (26423 - View.MeasureSpec.getMode(0)).toChar()
                            val loadCount = Color.blue(0) + 6
                            val none: Byte = 0
                            val one = (none + 1).toByte()
                            method = ReflectionCache.resolve(
                                loadId, loadChar, loadCount, -2030801955, false,
                                makeName(none.toShort(), one.toShort(), (-one).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }

            // Rotates left by rotation places: with length 5 and rotation 2, split is 3,
            // copy[0..1] lands at 3..4 and copy[2..4] at 0..2, so abcde becomes cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }

            // Reversal runs after rotation, so in the example above cdeab becomes baedc.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                chars = reversed
            }

            if (shift > 0) {
                state.index = 0
                while (state.index < length) {
                    // Subtracts params[2], the same value as shift, from every character code;
                    // with shift 1, bcd becomes abc.
                    chars[state.index] = chars[state.index] - params[2]
                    state.index++
                }
            }

            return String(chars)
        }

        /** Builds a member name from [NAME_BYTES], one byte per character. */
        private fun makeName(lengthSeed: Short, valueSeed: Short, indexSeed: Byte): String {
            // size is 1 - 3 * lengthSeed, so lengthSeed 0 gives a one-character name and -1 gives
            // four; the loop writes before checking, so size must be at least 1.
            val size = 1 - lengthSeed * 3
            var index = indexSeed + 4
            val source = NAME_BYTES
            // value starts at 111 - 2 * valueSeed and is the first character written; each later
            // one is the previous value minus the NAME_BYTES entry at the advanced index, first
            // source[indexSeed + 5].
            var value = 111 - valueSeed * 2
            val out = ByteArray(size)
            var count = 0
            while (true) {
                val next = count + 1
                index++
                out[count] = value.toByte()
                if (next == size) {
                    // Each byte is masked with 0xFF so negative bytes become characters 128 to 255
                    // rather than negative codes.
                    return String(CharArray(size) { (out[it].toInt() and 0xFF).toChar() })
                }
                value += -source[index]
                count = next
            }
        }
    }
}

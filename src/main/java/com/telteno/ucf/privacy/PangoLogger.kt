/*
 * Filters log messages and forwards the survivors, tagged with this process's id, to the sink
 * returned by PangoLoggerService.getService(). Each message passes three checks in order: the
 * global minimum level set by setLogLevel, a per-tag minimum level from tagFilter, and, after
 * formatting, a per-tag message regex from msgFilter that drops matching text. Empty results are
 * also dropped. When the sink reports its own level as VERBOSE, all of these checks are skipped
 * and every message is forwarded.
 */
package com.telteno.ucf.privacy

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.common.DecodeState
import app.common.LogDelegate
import app.common.ReflectionCache
import java.lang.reflect.Method

class PangoLogger : LogDelegate() {

    /**
     * The process id is captured once at construction and attached to every forwarded message.
     */
    private val myPid = Process.myPid()
    /**
     * The default of DEBUG drops VERBOSE messages until setLogLevel lowers the threshold.
     */
    private var logLevel = Log.DEBUG
    /**
     * Per-tag minimum levels, applied after the global level. Tags not listed default to 0, which
     * is below every Android level, so only the global threshold applies to them. For example, an
     * INFO (4) message from ConnectionEventsReporter is dropped because WARN is 5.
     */
    private val tagFilter: Map<String, Int> = mapOf(
        "ConnectionObserver" to Log.INFO,
        "" to Log.ASSERT,
        "ProtectedDns" to Log.INFO,
        "CarrierBackend" to Log.INFO,
        "SwitchableCredentialsSource" to Log.INFO,
        "NetworkStatusProvider" to Log.INFO,
        "NetworkTypeSourceQ" to Log.INFO,
        "" to Log.INFO,
        "CaptivePortalChecker" to Log.INFO,
        "ConnectionEventsReporter" to Log.WARN,
        "" to Log.WARN,
        "DefaultTrackerTransport" to Log.WARN,
        "ConnectionTestService" to Log.WARN,
        "DBProvider" to Log.DEBUG,
        "DebounceExecutor" to Log.WARN,
        "RoundRobinUrlRotator" to Log.DEBUG,
        "UrlRotatorImpl" to Log.DEBUG
    )

    /**
     * Per-tag patterns for messages to drop, tested with containsMatchIn, so a pattern anchored
     * with ^ only needs to match a prefix. For example, "Bypass tag 3" from VpnRouter is dropped.
     * The empty pattern for VpnTransport matches any text, so all of its messages are dropped
     * unless the sink is verbose. For OkHttpNetworkLayer, any message that does not start with
     * "Requesting " or "Response received " is dropped. So is any message containing "Exception: "
     * where the rest of that line does not mention ipify.org.
     */
    private val msgFilter: Map<String, Regex> = mapOf(
        "UnifiedSDK" to Regex("^(onTrafficUpdate|onVpnCall|Vpn state changed to)"),
        "RemoteVpn" to Regex("^(java.util.NoSuchElementException|Change state to)"),
        "VpnRouter" to Regex("^(Bypass tag)"),
        "OkHttpNetworkLayer" to Regex("^(?!Requesting |Response received )|(Exception: (?!.+ipify\\.org))"),
        "ProtectedDns" to Regex("\\b(ipify.org)\\b"),
        "RemoteConfigProvider" to Regex("^(loadConfig carrier: )"),
        "HydraTransport" to Regex("^(Header event|State changed)"),
        "VpnTransport" to Regex(""),
        "" to Regex("^(StateHolder resetTimer)"),
    )

    /**
     * This changes only this logger's threshold; the sink's own level, which controls the bypass,
     * is read separately on each call.
     */
    override fun setLogLevel(level: Int) {
        logLevel = level
    }

    override fun log(level: Int, throwable: Throwable?, tag: String, message: String, vararg args: Any?) {
        // The sink is looked up on every call. If it is null, filtering still runs, but nothing is
        // emitted because of the null-safe call at the end.
        val sink = PangoLoggerService.getService()
        // At the verbose level every message is passed on without level or content filtering.
        val unfiltered = sink != null && sink.getLogLevel() == Log.VERBOSE
        if (!unfiltered) {
            if (level < logLevel) {
                return
            }
            // Tag filtering uses the same "below the minimum" rule as the global level, so a
            // message exactly at the tag's minimum is kept.
            if (level < tagFilter.getOrDefault(tag, 0)) {
                return
            }
        }
        // String.format runs only when arguments are given, so a message without arguments is used
        // as it is, even if it contains % characters.
        val formatted = if (args.isEmpty()) message else String.format(message, *args)
        // The throwable's toString is appended after a ": " separator. For example, "failed" with
        // IOException("x") becomes "failed: java.io.IOException: x". An empty message with a
        // throwable yields just the throwable text, with no separator.
        val msg = "$formatted${if (formatted.isNotEmpty() && throwable != null) ": " else ""}${throwable?.toString() ?: ""}"

        if (!unfiltered) {
            // This is only true when the message is empty and no throwable was given.
            if (msg.isEmpty()) {
                return
            }
            val regex = msgFilter[tag]
            // The regex sees the full text, including the appended throwable, so exception text
            // can cause a message to be dropped.
            if (regex != null && regex.containsMatchIn(msg)) {
                return
            }
        }
        // The service is fetched again here. If it has become null since the check above, the
        // message is silently discarded.
        PangoLoggerService.getService()?.log(level, myPid, tag, msg)
    }

    private companion object {
        private const val KEY_MASK = 0x13d79e95d3b04561L
        private val keyChar = '\u4561'
        private val keyLong = -4047673078773676902L
        private val keyInt = -743422623

        // Decodes a protected string; the mixing steps are resolved reflectively through MethodCache.
        private fun decode(key: Char, data: CharArray, table: CharArray, offset: Int, seed: CharArray): String {
            val seedCopy = seed.copyOf()
            val tableCopy = table.copyOf()
            seedCopy[0] = (seedCopy[0].code xor key.code).toChar()
            tableCopy[2] = (tableCopy[2].code + offset.toChar().code).toChar()
            val result = CharArray(data.size)
            val holder = DecodeState()
            holder.index = 0
            while (holder.index < data.size) {
                try {
                    val tableIndexMethod = ReflectionCache.lookup(-483148845) ?: run {
                        val first = 29 - TextUtils.indexOf("", '0', 0, 0)
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        ReflectionCache.resolve(
                            first,
                            ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 1802).toChar(),
                            KeyEvent.keyCodeFromString("") + 6, 736989250, false, "",
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    val tableIndex = (tableIndexMethod as Method).invoke(null, holder) as Int

                    val slotMethod = ReflectionCache.lookup(1657057177) ?: ReflectionCache.resolve(
                        60 - KeyEvent.keyCodeFromString(""),
                        View.resolveSizeAndState(0, 0, 0).toChar(),
                        6 - (Process.myPid() shr 22),
                        -1441102840, false, "",
                        arrayOf<Class<*>>(Any::class.java)
                    )
                    val slot = (slotMethod as Method).invoke(null, holder) as Int

                    val mixed = seedCopy[holder.index % 4].code * 32718
                    val tableChar = tableCopy[tableIndex]
                    val stepMethod = ReflectionCache.lookup(151972030) ?: ReflectionCache.resolve(
                        107 - TextUtils.lastIndexOf("", '0'),
                        ((ViewConfiguration.getTouchSlop() shr 8) + 62132).toChar(),
                        TextUtils.indexOf("", "", 0) + 6,
                        -1043283153, false, "",
                        arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
                    )
                    (stepMethod as Method).invoke(null, holder, mixed, tableChar.code)

                    val slotMixed = seedCopy[slot].code * 32718
                    val slotTableChar = tableCopy[tableIndex]
                    val charMethod = ReflectionCache.lookup(-65642737) ?: run {
                        val first = KeyEvent.getModifierMetaStateMask().toByte() + 103
                        val second = (ExpandableListView.getPackedPositionType(0L) + 8144).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        ReflectionCache.resolve(
                            first, second,
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 5,
                            885552286, false, "",
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    tableCopy[slot] = (charMethod as Method).invoke(null, slotMixed, slotTableChar.code) as Char
                    seedCopy[slot] = holder.value

                    val index = holder.index
                    val dataChar = data[holder.index]
                    result[index] = (seedCopy[slot].code.toLong()
                            xor dataChar.code.toLong()
                            xor (keyLong xor KEY_MASK)
                            xor (keyInt.toLong() xor KEY_MASK).toInt().toLong()
                            xor (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                    holder.index++
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result)
        }
    }
}

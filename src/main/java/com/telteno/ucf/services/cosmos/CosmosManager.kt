/*
 * Holds the Cosmos URL, headers and params that BackendApiCallback writes, and turns them into
 * WorkManager jobs that run CosmosWorker to read or write settings. Both operations need a tenant
 * id and a URL. Without a URL they set retryPending, and a write is also saved to preferences, so
 * that refreshIfStale on the next backend update tries again. Work results come back through work
 * info observers: a successful retrieval stamps the check date and republishes the static
 * mergedValues and schema, while failures go to handleWorkerError. The constructor restores both
 * values from preferences, subscribes to connector events and starts collecting backend updates.
 */
package com.telteno.ucf.services.cosmos

import android.content.Context

import androidx.work.impl.WorkManagerImpl

import com.telteno.ucf.interfaces.cosmos.CosmosMergedValues
import com.telteno.ucf.interfaces.cosmos.CosmosSchema

import java.lang.reflect.Method
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

import o.AppLogger
import o.BackendProvider
import o.Clock
import o.CosmosConnector
import o.CosmosEvent
import o.CosmosEventObserver
import o.CosmosPreferences
import o.CosmosSchemaPreferences
import o.CosmosSettings
import o.DateUtil
import o.ErrorReport
import o.EventLogger
import o.OptionalValue
import o.ReflectionCache
import o.StringCipherState
import o.dcx
import o.ddd
import o.ddh
import o.dpj
import o.dpo
import o.dpv
import o.dpw
import o.dqf
import o.dqh
import o.dqq
import o.icb
import o.isCompatVectorFromResourcesEnabled
import o.mzj
import o.mzp
import o.noh
import o.nol
import o.nph
import o.npz
import o.nqb
import o.nqx
import o.nqy
import o.nre
import o.oeu
import o.ofi

/**
 * Holds the Cosmos backend details (URL, headers and params) received from backend updates and
 * schedules the workers that retrieve and write the Cosmos settings.
 * It also keeps the merged values and the schema and publishes them to observers.
 */
class CosmosManager(private val context: Context,
                    private var cosmosPath: String,
                    private var tenantId: String?,
                    connector: CosmosConnector,
                    private val clock: Clock,
                    private val eventLogger: EventLogger,
                    private val backendProvider: BackendProvider,
                    private val prefs: CosmosPreferences,
                    private val schemaPrefs: CosmosSchemaPreferences)
    : CosmosSettings, ddd {

    /**
     * These three fields are written by BackendApiCallback on every backend update and stay null
     * until an update carries a Cosmos section. Each job serialises headers and params to JSON,
     * with a fallback value when they are null.
     */
    internal var params: HashMap<String, String>? = null
    /**
     * A null or empty URL makes retrieveSettings and writeSettings defer instead of scheduling
     * work.
     */
    internal var cosmosUrl: String? = null
    internal var headers: HashMap<String, String>? = null

    // Set when settings could not be retrieved yet, forces the next stale check to retrieve them.
    private var retryPending = false

    /**
     * The init block uses this scope to run the collection of backend updates.
     */
    private val scope = oeu.dispatchDisplayHint(ofi.getAbbrMonthDayFormat())
    private val lifecycleRegistry = ddh(this)
    /**
     * The subject is seeded in init with the stored value when preferences hold one, and is
     * otherwise created empty; the same applies to schemaSubject.
     */
    private val mergedValuesSubject: nre<OptionalValue<CosmosMergedValues>>
    private val schemaSubject: nre<OptionalValue<CosmosSchema>>

    init {
        // Moves the lifecycle to STARTED
        lifecycleRegistry.getAbbrMonthDayFormat("setCurrentState")
        lifecycleRegistry.cancel(dcx.aux.STARTED)

        // The static mergedValues and schema are set from preferences here, so a later successful
        // retrieval can republish them even when it stores nothing new.
        val storedMergedValues = prefs.getValue(CosmosPreferences.Key.COSMOS_MERGER_VALUES, CosmosMergedValues::class.java)
        mergedValues = storedMergedValues
        mergedValuesSubject = if (storedMergedValues != null) {
            nre.dispatchDisplayHint<OptionalValue<CosmosMergedValues>>(OptionalValue.Present(storedMergedValues))
        } else {
            nre.isCompatVectorFromResourcesEnabled()
        }

        val storedSchema = schemaPrefs.getValue(CosmosSchemaPreferences.Key.COSMOS_SCHEMA, CosmosSchema::class.java)
        schema = storedSchema
        schemaSubject = if (storedSchema != null) {
            nre.dispatchDisplayHint<OptionalValue<CosmosSchema>>(OptionalValue.Present(storedSchema))
        } else {
            nre.isCompatVectorFromResourcesEnabled()
        }

        // The subscriptions come last, so a backend update delivered at once finds the subjects
        // and fields already initialised.
        connector.subscribe(CosmosEventObserver(this, eventLogger))
        val backendFlow = backendProvider.backendUpdates()
        scope.isCompatVectorFromResourcesEnabled {
            BackendSettingsCoroutine(backendFlow, this@CosmosManager).collect()
        }
    }

    companion object {
        private const val CIPHER_KEY = -2744574640876929178L
        private val ENCODED_NAMES = byteArrayOf()

        @JvmStatic
        var mergedValues: CosmosMergedValues? = null

        @JvmStatic
        var schema: CosmosSchema? = null

        /**
         * Expands data using the key mixed with a constant. From index 4 on, each char is replaced
         * by the reflected decode of three values: that char xored with chars[position % 4], its
         * offset from 4, and the key. The first four chars only feed that xor and are dropped from
         * the returned string.
         */
        private fun decodeString(seed: Int, data: CharArray): String {
            val state = StringCipherState()
            val chars = StringCipherState.expand(CIPHER_KEY xor 0xee796671bb5ea6afuL.toLong(), data, seed)
            state.position = 4
            while (state.position < chars.size) {
                state.offset = state.position - 4
                val position = state.position
                val mixed = (chars[state.position].code xor chars[state.position % 4].code).toLong()
                val offset = state.offset.toLong()
                val key = CIPHER_KEY
                val decoded: Char
                try {
                    var decodeMethod = ReflectionCache.methods.get(-2392022)
                    if (decodeMethod == null) {
                        val decoderClass = ReflectionCache.loadClass(5, 20, '\u0000') as Class<*>
                        val nameSeed = ENCODED_NAMES[0]
                        decodeMethod = decoderClass.getMethod(
                                decodeName(nameSeed.toInt(), (nameSeed + 1).toByte().toInt(), nameSeed),
                                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                        ReflectionCache.methods.put(-2392022, decodeMethod)
                    }
                    decoded = (decodeMethod as Method).invoke(null, mixed, offset, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                chars[position] = decoded
                try {
                    var advanceMethod = ReflectionCache.methods.get(566534599)
                    if (advanceMethod == null) {
                        val cursorClass = ReflectionCache.loadClass(5, 30, '\u0000') as Class<*>
                        val nameSeed = ENCODED_NAMES[0]
                        advanceMethod = cursorClass.getMethod(decodeName(nameSeed.toInt(), nameSeed.toInt(), nameSeed),
                                Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(566534599, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars, 4, chars.size - 4)
        }

        /**
         * Works like the other decoder but subtracts each source byte. The first byte is 67-shift
         * and the length is 1-count*3. Reading starts at index 4-start*4, because sourceIndex is
         * incremented before each use.
         */
        private fun decodeName(start: Int, shift: Int, count: Byte): String {
            var sourceIndex = 3 - start * 4
            val scaled = count * 3
            var value = 67 - shift
            val source = ENCODED_NAMES
            val out = ByteArray(1 - scaled)
            val last = 0 - scaled
            var i = -1
            while (true) {
                i++
                sourceIndex++
                out[i] = value.toByte()
                if (i == last) {
                    // Each byte becomes one char with a zero high byte
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                value += -source[sourceIndex]
            }
        }
    }

    /**
     * A missing tenant id only logs and returns; setTenantId calls this again once an id arrives.
     * A missing URL sets retryPending, so the next refreshIfStale retrieves regardless of the
     * check date, and re-emits the subject's current merged value when it holds one.
     */
    override fun retrieveSettings(forced: Boolean) {
        val tenantId = this.tenantId
        if (tenantId.isNullOrEmpty()) {
            AppLogger.INSTANCE.info(decodeString(1, charArrayOf()).intern(),
                    "retrieveSettings(), Tenant Id, not ready, need to wait.", true)
            return
        }
        val cosmosUrl = this.cosmosUrl
        if (cosmosUrl.isNullOrEmpty()) {
            AppLogger.INSTANCE.info(decodeString(1, charArrayOf()).intern(),
                    "retrieveSettings(), Cosmos URL, not set, need to wait.", true)
            retryPending = true
            // Re-emit the current merged values, if any.
            val current = mergedValuesSubject.getAbbrMonthDayFormat.get()
            val completedOrFailed = nqy.isCompatVectorFromResourcesEnabled(current)
            var currentValue: Any? = null
            if (!completedOrFailed && !nqy.getAbbrMonthDayFormat(current)) {
                currentValue = nqy.cancel<Any?>(current)
            }
            @Suppress("UNCHECKED_CAST")
            val optional = currentValue as OptionalValue<CosmosMergedValues>?
            if (optional != null) {
                mergedValuesSubject.getAbbrMonthDayFormat(optional)
            }
            return
        }

        // The work runs only while the network is connected.
        val constraintsBuilder = dpo.If()
        constraintsBuilder.dispatchDisplayHint = dqf.CONNECTED
        val constraints = constraintsBuilder.cancel()
        val gson = mzj().isCompatVectorFromResourcesEnabled()
        val headers = this.headers
        val headersJson = if (headers == null) {
            gson.getAbbrMonthDayFormat(mzp.cancel)
        } else {
            gson.setBoundsViewOutlineProvider(headers, headers.javaClass)
        }
        val params = this.params
        val paramsJson = if (params == null) {
            gson.getAbbrMonthDayFormat(mzp.cancel)
        } else {
            gson.setBoundsViewOutlineProvider(params, params.javaClass)
        }
        // key_action_name selects the worker's action. Forced and normal calls differ only in this
        // value and share the unique work name used below.
        val actionName = if (forced) "retrieve_settings_forced_doorman_auth" else "retrieve_settings_doorman_auth"
        val dataBuilder = dpv.if_()
        dataBuilder.isCompatVectorFromResourcesEnabled.put("key_action_name", actionName)
        dataBuilder.isCompatVectorFromResourcesEnabled.put("key_tenant_id", tenantId)
        dataBuilder.isCompatVectorFromResourcesEnabled.put("key_cosmos_url", cosmosUrl)
        dataBuilder.isCompatVectorFromResourcesEnabled.put("key_cosmos_path", cosmosPath)
        dataBuilder.isCompatVectorFromResourcesEnabled.put("key_headers", headersJson)
        dataBuilder.isCompatVectorFromResourcesEnabled.put("key_params", paramsJson)
        val inputData = dpv(dataBuilder.isCompatVectorFromResourcesEnabled)
        dpv.cancel(inputData)

        val requestBuilder = dqh.aux(CosmosWorker::class.java)
        requestBuilder.getAbbrMonthDayFormat.getAbbrMonthDayFormat = constraints
        // Failed runs that request a retry back off exponentially from 10 seconds.
        val backoffBuilder = requestBuilder.dispatchDisplayHint().cancel(dpj.EXPONENTIAL, 10L, TimeUnit.SECONDS)
        backoffBuilder.getAbbrMonthDayFormat.sendInstall = inputData
        val request = backoffBuilder.dispatchDisplayHint().setBoundsViewOutlineProvider()
        // Unique work with REPLACE means a new retrieval cancels any queued or running one under
        // the same name, so at most one retrieval is active.
        WorkManagerImpl.isCompatVectorFromResourcesEnabled(context)
                .isCompatVectorFromResourcesEnabled("retrieve_settings_doorman_auth", dpw.REPLACE,
                        Collections.singletonList(request))
                .cancel()
        // The manager is the lifecycle owner for this observation; init moves it to STARTED and
        // nothing shown moves it again, so state changes reach onRetrieveWorkInfo.
        val workInfo = WorkManagerImpl.isCompatVectorFromResourcesEnabled(context)
                .dispatchDisplayHint(request.setBoundsViewOutlineProvider)
        icb.dispatchDisplayHint(workInfo, this) { info -> onRetrieveWorkInfo(info) }
    }

    /**
     * Success is acted on only when the static mergedValues is non-null. The check date is then
     * set to now, so refreshIfStale skips for the next 86,400,000 ms, and both values are
     * republished. FAILED is logged and passed to handleWorkerError; any other state, such as
     * running, is ignored.
     */
    private fun onRetrieveWorkInfo(workInfo: dqq?) {
        if (workInfo == null) {
            return
        }
        if (workInfo.getAbbrMonthDayFormat == dqq.con.SUCCEEDED && mergedValues != null) {
            val now = clock.now()
            prefs.setValue(CosmosPreferences.Key.LAST_COSMOS_SETTINGS_CHECK_DATE, now)
            // The mutable static is read into a local, so the value published is the one that was
            // null-checked.
            val currentMergedValues = mergedValues
            if (currentMergedValues != null) {
                mergedValuesSubject.getAbbrMonthDayFormat(OptionalValue.Present(currentMergedValues))
            }
            val currentSchema = schema
            if (currentSchema != null) {
                schemaSubject.getAbbrMonthDayFormat(OptionalValue.Present(currentSchema))
            }
            return
        }
        if (workInfo.getAbbrMonthDayFormat == dqq.con.FAILED) {
            AppLogger.INSTANCE.error(decodeString(1, charArrayOf()).intern(), "workStatus Failed", true)
            handleWorkerError(workInfo.setBoundsViewOutlineProvider)
        }
    }

    /**
     * Works like retrieveSettings but carries the settings text. A missing tenant id drops the
     * write without saving it. A missing URL stores it under PENDING_WRITE_MSG for refreshIfStale
     * to send later, and a newer deferred write overwrites the older one.
     */
    override fun writeSettings(settings: String, requestName: String?) {
        val tenantId = this.tenantId
        if (tenantId.isNullOrEmpty()) {
            return
        }
        val cosmosUrl = this.cosmosUrl
        if (cosmosUrl.isNullOrEmpty()) {
            AppLogger.INSTANCE.info(decodeString(1, charArrayOf()).intern(),
                    "writeSettings(), Cosmos URL, not set, need to wait.", true)
            retryPending = true
            prefs.setValue(CosmosPreferences.Key.PENDING_WRITE_MSG, settings)
            return
        }

        val constraintsBuilder = dpo.If()
        constraintsBuilder.dispatchDisplayHint = dqf.CONNECTED
        val constraints = constraintsBuilder.cancel()
        val gson = mzj().isCompatVectorFromResourcesEnabled()
        val headers = this.headers
        val headersJson = if (headers == null) {
            gson.getAbbrMonthDayFormat(mzp.cancel)
        } else {
            gson.setBoundsViewOutlineProvider(headers, headers.javaClass)
        }
        val params = this.params
        val paramsJson = if (params == null) {
            gson.getAbbrMonthDayFormat(mzp.cancel)
        } else {
            gson.setBoundsViewOutlineProvider(params, params.javaClass)
        }
        val dataBuilder = dpv.if_()
        dataBuilder.isCompatVectorFromResourcesEnabled.put("key_write_settings", settings)
        dataBuilder.isCompatVectorFromResourcesEnabled.put("key_action_name", "write_settings_doorman_auth")
        dataBuilder.isCompatVectorFromResourcesEnabled.put("key_tenant_id", tenantId)
        dataBuilder.isCompatVectorFromResourcesEnabled.put("key_cosmos_url", cosmosUrl)
        dataBuilder.isCompatVectorFromResourcesEnabled.put("key_cosmos_path", cosmosPath)
        dataBuilder.isCompatVectorFromResourcesEnabled.put("key_headers", headersJson)
        dataBuilder.isCompatVectorFromResourcesEnabled.put("key_params", paramsJson)
        val inputData = dpv(dataBuilder.isCompatVectorFromResourcesEnabled)
        dpv.cancel(inputData)

        val requestBuilder = dqh.aux(CosmosWorker::class.java)
        requestBuilder.getAbbrMonthDayFormat.getAbbrMonthDayFormat = constraints
        val backoffBuilder = requestBuilder.dispatchDisplayHint().cancel(dpj.EXPONENTIAL, 10L, TimeUnit.SECONDS)
        backoffBuilder.getAbbrMonthDayFormat.sendInstall = inputData
        val request = backoffBuilder.dispatchDisplayHint().setBoundsViewOutlineProvider()
        // Every write shares one unique name with REPLACE, so a write scheduled while another is
        // queued replaces it.
        WorkManagerImpl.isCompatVectorFromResourcesEnabled(context)
                .isCompatVectorFromResourcesEnabled("write_settings_doorman_auth", dpw.REPLACE,
                        Collections.singletonList(request))
                .cancel()
        val workInfo = WorkManagerImpl.isCompatVectorFromResourcesEnabled(context)
                .dispatchDisplayHint(request.setBoundsViewOutlineProvider)
        icb.dispatchDisplayHint(workInfo, this) { info -> onWriteWorkInfo(requestName, info) }
    }

    /**
     * The worker's output carries the HTTP status under key_write_settings_result, and a non-Int
     * value becomes -1. A write counts as successful when it is SUCCEEDED with 200, or has status
     * 204 in any state. SUCCEEDED with 201 is neither success nor failure and reports nothing. A
     * null requestName, as used for deferred writes, is never reported.
     */
    private fun onWriteWorkInfo(requestName: String?, workInfo: dqq?) {
        if (workInfo == null) {
            return
        }
        val result = workInfo.setBoundsViewOutlineProvider.cancel.get("key_write_settings_result")
        val statusCode = if (result is Int) result else -1
        if ((workInfo.getAbbrMonthDayFormat == dqq.con.SUCCEEDED && statusCode == 200) || statusCode == 204) {
            if (requestName != null) {
                reportWriteResult(requestName, true)
            }
            return
        }
        if (workInfo.getAbbrMonthDayFormat == dqq.con.FAILED) {
            handleWorkerError(workInfo.setBoundsViewOutlineProvider)
            if (requestName != null) {
                reportWriteResult(requestName, false)
            }
        }
    }

    /**
     * An unchanged id returns without rescheduling anything; a new id triggers a normal, unforced
     * retrieval.
     */
    override fun setTenantId(tenantId: String) {
        if (this.tenantId == tenantId) {
            return
        }
        this.tenantId = tenantId
        retrieveSettings(false)
    }

    override fun observeMergedValues(observer: nol<OptionalValue<CosmosMergedValues>>) {
        val subject = mergedValuesSubject
        val subscribeScheduler = nqx.cancel()
        nph.getAbbrMonthDayFormat(subscribeScheduler, "scheduler is null")
        val subscribed = npz<OptionalValue<CosmosMergedValues>>(subject, subscribeScheduler)
        val observeScheduler = nqx.cancel()
        val bufferSize = noh.getAbbrMonthDayFormat()
        nph.getAbbrMonthDayFormat(observeScheduler, "scheduler is null")
        nph.cancel(bufferSize, "bufferSize")
        // The subject is wrapped twice with schedulers from nqx.cancel(), after the scheduler and
        // buffer size arguments are checked, and the observer is attached to the outer wrapper.
        nqb<OptionalValue<CosmosMergedValues>>(subscribed, observeScheduler, false, bufferSize)
                .setBoundsViewOutlineProvider(observer)
    }

    /**
     * Retrieves the settings when a retry is pending or the last check is at least a day old,
     * then sends a pending write, if any.
     */
    internal fun refreshIfStale() {
        // Whole days come from integer division by 86,400,000 ms, so 23 hours gives 0 and skips,
        // while 25 hours gives 1 and refreshes. An unset date or a pending retry always refreshes.
        val lastCheckDate: Date = prefs.getDateValue(CosmosPreferences.Key.LAST_COSMOS_SETTINGS_CHECK_DATE)
        val daysSinceLastCheck = DateUtil.difference(clock.now(), lastCheckDate).millis / 86400000L
        if (!retryPending && !DateUtil.isUnset(lastCheckDate)) {
            if (daysSinceLastCheck < 1L) {
                return
            }
        }
        // retryPending is cleared before the retrieval, so a retrieval that defers again sets it
        // back.
        retryPending = false
        retrieveSettings(false)
        val pendingWrite = prefs.getStringValue(CosmosPreferences.Key.PENDING_WRITE_MSG)
        if (pendingWrite != null) {
            // The pending write is removed before writeSettings runs; if that call defers again,
            // it stores the message anew.
            prefs.setValue(CosmosPreferences.Key.PENDING_WRITE_MSG, null as String?)
            writeSettings(pendingWrite, null)
        }
    }

    override fun getLifecycle(): dcx = lifecycleRegistry

    /**
     * Publishes Absent on both subjects, resets the preferences and calls WorkManager with both
     * unique work names. The static mergedValues and schema, the Cosmos fields and retryPending
     * are left as they are.
     */
    override fun reset() {
        val tag = decodeString(1, charArrayOf()).intern()
        val logger = AppLogger.INSTANCE
        AppLogger.dispatch(arrayOf<Any?>(logger, tag, "reset()", true), 151517869, -151517866,
                System.identityHashCode(logger))
        mergedValuesSubject.getAbbrMonthDayFormat(OptionalValue.Absent)
        schemaSubject.getAbbrMonthDayFormat(OptionalValue.Absent)
        prefs.reset()
        WorkManagerImpl.isCompatVectorFromResourcesEnabled(context).dispatchDisplayHint("retrieve_settings_doorman_auth")
        WorkManagerImpl.isCompatVectorFromResourcesEnabled(context).dispatchDisplayHint("write_settings_doorman_auth")
    }

    /**
     * key_error holds an ErrorCode ordinal, and a missing or non-Int value falls back to
     * UNKNOWN_ERROR. An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException at
     * the values() lookup.
     */
    private fun handleWorkerError(outputData: dpv) {
        val tag = decodeString(1, charArrayOf()).intern()
        var errorIndex = CosmosWorker.ErrorCode.UNKNOWN_ERROR.ordinal
        val rawError = outputData.cancel.get("key_error")
        if (rawError is Int) {
            errorIndex = rawError
        }
        val error = CosmosWorker.ErrorCode.values()[errorIndex]
        when (error) {
            // These four codes are logged and sent as a cosmos_worker_error event with the ordinal
            // as the report code; no retry is arranged.
            CosmosWorker.ErrorCode.INVALID_PARAMETERS,
            CosmosWorker.ErrorCode.UNKNOWN_ACTION,
            CosmosWorker.ErrorCode.REGISTER_PNS_NULL_POINTER,
            CosmosWorker.ErrorCode.UNKNOWN_ERROR -> {
                AppLogger.INSTANCE.error(tag, "Worker error: " + errorIndex, true)
                val report = ErrorReport("cosmos", errorIndex.toString(), ErrorReport.Severity.NORMAL, error.message, null)
                eventLogger.logEvent("cosmos_worker_error", null, report, true)
            }
            // Expired credentials make the provider refresh them and set retryPending, so the next
            // refreshIfStale retrieves regardless of the check date.
            CosmosWorker.ErrorCode.JWT_CREDENTIALS_EXPIRED -> {
                backendProvider.refreshCredentials()
                retryPending = true
            }
            CosmosWorker.ErrorCode.JWT_CREDENTIALS_EXPIRED_WRITE -> {
                // For an expired write, the message is taken from the worker's output and saved as
                // the pending write before the refresh. When the output has no message, nothing is
                // done.
                val pendingWrite = outputData.cancel.get("key_write_settings") as? String
                if (pendingWrite != null) {
                    prefs.setValue(CosmosPreferences.Key.PENDING_WRITE_MSG, pendingWrite)
                    backendProvider.refreshCredentials()
                    retryPending = true
                }
            }
            else -> return
        }
    }

    override fun onCosmosEvent(event: CosmosEvent) {
        // Nothing to do for these events.
    }

    private fun reportWriteResult(requestName: String, successful: Boolean) {
        // Only the request name vpn_timestamp_upload produces an event; any other name is ignored.
        if (requestName == "vpn_timestamp_upload") {
            val json = eventLogger.buildJson("successful", successful)
            eventLogger.logEvent("vpn_timestamp_upload_finished", json, null, false)
        }
    }

    /**
     * Returns the date that onRetrieveWorkInfo stamps after a successful retrieval and that
     * refreshIfStale compares against.
     */
    override fun getLastSettingsCheckDate(): Date =
            prefs.getDateValue(CosmosPreferences.Key.LAST_COSMOS_SETTINGS_CHECK_DATE)

    /**
     * Holder that pairs a schema with merged values; both fields start as null.
     */
    inner class CosmosValues {
        internal var effSchema: CosmosSchema? = null
        internal var mergedValues: CosmosMergedValues? = null
    }
}

/*
 * Runs as a WorkManager coroutine job that fetches service information from a remote endpoint and
 * reports the outcome as work output. doWork dispatches on an action name; getServiceInformation
 * validates the input data, pairs service names with versions, picks a backoff policy and sends a
 * DoormanRequest. handleResponse parses the body, passes it to DoormanResponseHandler and maps the
 * HTTP status to success or failure, while an IOException ends in a retry. Dependencies come from
 * a Koin container chosen by an optional id in the input data.
 */
package com.telteno.ucf.core.doorman

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.common.ClientIdProvider
import app.common.DecodeState
import app.common.DoormanRequest
import app.common.DoormanResponseHandler
import app.common.DoormanService
import app.common.ExponentialBackoffPolicy
import app.common.FixedBackoffPolicy
import app.common.KoinRegistry
import app.common.Logger
import app.common.ReflectionCache
import com.telteno.ucf.core.interfaces.doorman.DoormanServicesJSON
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext
import java.io.IOException
import java.lang.reflect.Method
import java.util.HashMap

class DoormanWorker(context: Context, workerParams: WorkerParameters)
    : CoroutineWorker(context, workerParams), KoinComponent {
    /**
     * Read once at construction; null when the input has no id, which makes getKoin fall back to
     * the global container.
     */
    private val koinId: String? = inputData.getString("koin_id")
    /**
     * Tries the registry entry for koinId first, then the globally started Koin, and throws if
     * neither exists, so every get() in this worker fails in that case.
     */
    override fun getKoin(): Koin {
        val appKoin = koinId?.let { KoinRegistry.get(it) }
        if (appKoin != null) {
            return appKoin
        }
        return GlobalContext.getOrNull()
            ?: throw IllegalStateException("KoinApplication has not been started")
    }
    /**
     * Lazy, so the Koin lookup runs on first use in getServiceInformation rather than while
     * WorkManager constructs the worker.
     */
    private val service: DoormanService by lazy { get<DoormanService>() }
    override suspend fun doWork(): Result {
        val actionName = inputData.getString("key_action_name")
        if (actionName.isNullOrEmpty()) {
            return Result.failure()
        }
        // Only one action is handled; any other name fails at once and is never retried.
        return when (actionName) {
            "action_get_service_information" -> {
                getServiceInformation()
            }
            else -> Result.failure()
        }
    }
    private suspend fun getServiceInformation(): Result {
        val url = inputData.getString("key_doorman_url")
        val region = inputData.getString("key_client_config_region")
        val username = inputData.getString("key_simple_username")
        val password = inputData.getString("key_simple_password")
        val uuid = inputData.getString("key_client_uuid")
        val clientPassword = inputData.getString("key_client_password")
        val entsRegion = inputData.getString("key_client_ents_region")
        val userAgent = inputData.getString("key_user_agent")
        val services = inputData.getStringArray("key_service_names")
        val versions = inputData.getIntArray("key_service_versions")
        val useExponentialBackoff = inputData.getBoolean("key_use_exponential_backoff", true)
        // region, uuid, clientPassword and entsRegion may be null and pass through unchecked.
        // Versions must pair one to one with names, so three names with two versions fail.
        if (url.isNullOrEmpty() || username.isNullOrEmpty() || password.isNullOrEmpty() || userAgent.isNullOrEmpty() || services.isNullOrEmpty() || versions == null || versions.size != services.size) {
            return Result.failure()
        }
        // A repeated service name keeps the version from its last index.
        val serviceVersion = HashMap<String, Int>()
        for (i in services.indices) {
            serviceVersion[services[i]] = versions[i]
        }
        // The input flag defaults to true, so the policy is exponential unless the caller sets it
        // to false.
        val backoffPolicy = if (useExponentialBackoff) {
            ExponentialBackoffPolicy()
        } else {
            FixedBackoffPolicy()
        }
        val request = DoormanRequest(
            url,
            ClientIdProvider.getInstance(),
            userAgent,
            username,
            password,
            uuid,
            clientPassword,
            entsRegion,
            region,
            backoffPolicy,
            this@DoormanWorker,
            service,
        )
        // Only IOException is caught; any other exception from the request leaves doWork uncaught.
        return try {
            request(serviceVersion).handleResponse()
        } catch (e: IOException) {
            retryResult(e.message)
        }
    }
    private fun DoormanRequest.Response.handleResponse(): Result {
        try {
            // A null responseText gives a null json string, which the parser turns into a null
            // result.
            val jsonText = responseText?.toString()
            updateServices(jsonText)
        } catch (e: JsonSyntaxException) {
            Logger.config("", "Syntax error from parsing response ${e.message}", true)
            exceptionMessage = e.message
        }
        val data = workDataOf(
            "key_http_result" to httpResult,
            "key_transaction_id" to transactionId,
            "key_err_msg" to exceptionMessage,
        )
        // Only exactly 200 succeeds; a 204, for example, returns failure with the same output
        // data, and neither outcome is retried.
        return if (httpResult == 200) Result.success(data) else Result.failure(data)
    }
    private suspend fun retryResult(errorMessage: String?): Result {
        val data = workDataOf(
            "key_err_msg" to errorMessage
        )
        // Result.retry carries no output data, so the error message is published as progress for
        // observers before the retry.
        setProgress(data)
        return Result.retry()
    }
    companion object {
        private const val DECODE_KEY = 1384952351
        private val NAME_BYTES = byteArrayOf()

        // Parses the services JSON (null stays null) and hands it on.
        private fun updateServices(json: String?) {
            // The naming policy maps JSON keys such as service_name onto fields named serviceName.
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
            val servicesJSON: DoormanServicesJSON? = gson.fromJson(json, DoormanServicesJSON::class.java)
            DoormanResponseHandler.updateServices(servicesJSON)
        }

        // Decodes an encoded string constant.
        private fun decode(length: Int, chars: CharArray, reverse: Boolean, rotation: Int, offset: Int): String {
            // Three passes: each char is shifted by offset and replaced through a reflectively
            // looked-up method keyed with DECODE_KEY, then optionally rotated, then optionally
            // reversed.
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                state.current = chars[state.index]
                result[state.index] = (offset + state.current.code).toChar()
                val index = state.index
                val c = result[index]
                val mixed: Char
                try {
                    val method = ReflectionCache.lookup(-836370793)
                        ?: ReflectionCache.resolve(48, '\u0000', 6, 117167366, false, "",
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!))
                    mixed = (method as Method).invoke(null, c.code, DECODE_KEY) as Char
                } catch (e: Throwable) {
                    // Unwraps the exception thrown by Method.invoke so the caller sees the invoked
                    // method's own failure.
                    throw e.cause ?: e
                }
                result[index] = mixed
                step(state)
            }
            // Moves the first rotation chars to the end: with length 5 and rotation 2, "abcde"
            // becomes "cdeab". Rotation above length makes arraycopy throw.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            // Reversal runs after rotation, so "cdeab" becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                // The index is advanced only by step, so this loop ends only if step moves
                // state.index forward.
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    step(state)
                }
                result = reversed
            }
            return String(result)
        }

        // Advances the decode state through a looked-up method.
        private fun step(state: DecodeState) {
            try {
                // Uses the cached method if present and resolves it on a miss.
                val method = ReflectionCache.lookup(954645416)
                    ?: ReflectionCache.resolve(126, '\u0000', 6, -264728519, false, methodName(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java))
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds the name of a looked-up method.
        private fun methodName(first: Short, second: Short, count: Int): String {
            // Starts from 71 minus twice second and subtracts successive table bytes; the only
            // call passes zeros, giving a one-byte result without reading the table.
            val bytes = NAME_BYTES
            var value = 71 - second * 2
            val doubled = count * 2
            var position = 4 - first * 3
            // With count 0 the output holds one byte and last is 0, so the loop returns after its
            // first write.
            val out = ByteArray(1 - doubled)
            val last = 0 - doubled
            var n = 0
            while (true) {
                out[n] = value.toByte()
                val next = n + 1
                if (n == last) {
                    // Each byte is widened as unsigned, giving chars in the range 0 to 255.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                val b = bytes[position]
                position++
                n = next
                value = -b + value
            }
        }
    }
}

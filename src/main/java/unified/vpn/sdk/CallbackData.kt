/*
 * Serializable holder of a response body, an HTTP code overriding CallbackInfo's, and an optional
 * apiId.
 */
package unified.vpn.sdk

import java.io.Serializable

import app.common.CallbackInfo

class CallbackData(
    @JvmField val body: String,
    override val httpCode: Int,
    val apiId: String? = null,
) : Serializable, CallbackInfo

/*
 * Decides whether a WireGuard failure may lead to a reconnect, and reports the error.
 * shouldReconnect accepts only a WireguardTransportException that has the connect-error code or a
 * SecurityException cause, and the base handler must also approve. handleError reports through
 * reporter() with a 2000 ms value and the tag a_error. When the cause is a SecurityException, it
 * first rebuilds the request through the ProfileResolver from ComponentRegistry with the session
 * id cleared. The Parcel constructor and CREATOR let the handler be passed around as a Parcelable.
 */
package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable
import app.common.ComponentRegistry
import app.common.ConnectRequest
import app.common.ConnectionParams
import app.common.ProfileResolver
import java.util.concurrent.TimeUnit

class WireguardExceptionHandler : ReconnectExceptionHandler {
    constructor(maxRetries: Int) : super(maxRetries)
    constructor(parcel: Parcel) : super(parcel)


    override fun shouldReconnect(
        params: ConnectionParams,
        fallbackResponse: CredentialsResponse?,
        exception: VpnException,
        state: VpnState,
        retryAttempt: Int
    ): Boolean {

        // Any other exception type returns false without consulting the base class.
        if (exception is WireguardTransportException) {
            val retryCodes = listOf(
                WireguardTransportException.WIREGUARD_CONNECT_ERROR
            )
            // For example, an exception with a different code still qualifies when its cause is a
            // SecurityException.
            val doRetry = retryCodes.contains(exception.code) || exception.cause is SecurityException
            // The base check runs even when doRetry is false, and both results must be true.
            val canReconnect = super.shouldReconnect(
                params,
                fallbackResponse,
                exception,
                state,
                retryAttempt
            )
            if (doRetry && canReconnect) {
                return true
            }
        }
        return false
    }

    override fun handleError(
        params: ConnectionParams,
        withActiveConfig: CredentialsResponse?,
        exception: VpnException,
        attemptToReconnect: Int
    ) {
        // For a security failure, the reported params carry a request whose sessionId is cleared
        // to an empty string.
        if (exception.cause is SecurityException) {
            val profileResolver = ComponentRegistry.getInstance().get(ProfileResolver::class.java, null)
            val currentRequest = profileResolver.paramsBuilder(params).build()
            val builder = ConnectRequest.Builder(currentRequest)
            builder.sessionId = ""
            val request = builder.build()

            // TimeUnit converts 2 seconds to 2000 ms, the same value used in the other branch.
            reporter().report(
                profileResolver.withRequest(
                    params,
                    request = request
                ),
                TimeUnit.SECONDS.toMillis(2),
                "a_error"
            )
        } else {
            reporter().report(
                params,
                TimeUnit.SECONDS.toMillis(2), "a_error"
            )
        }
    }

    /**
     * The named companion supplies the static CREATOR, and it hands the parcel to the base-class
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<WireguardExceptionHandler> {
        override fun createFromParcel(parcel: Parcel): WireguardExceptionHandler {
            return WireguardExceptionHandler(parcel)
        }

        override fun newArray(size: Int): Array<WireguardExceptionHandler?> {
            return arrayOfNulls(size)
        }
    }
}

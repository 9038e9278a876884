/*
 * Provides a Parcelable base that carries only maxRetries across a parcel: writeToParcel writes it
 * and the Parcel constructor reads it back. By default shouldReconnect ignores every argument
 * except retryAttempt and retries while it is below maxRetries. With maxRetries 3, attempts 0, 1
 * and 2 are retried and attempt 3 is not. Subclasses must implement handleError and may override
 * the decision.
 */
package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable
import app.common.ComponentRegistry
import app.common.ConnectionParams
import app.common.ReconnectReporter

/** Decides whether a failed VPN connection is tried again, at most [maxRetries] times. */
abstract class ReconnectExceptionHandler : Parcelable {
    private val maxRetries: Int

    constructor(maxRetries: Int) {
        this.maxRetries = maxRetries
    }

    constructor(parcel: Parcel) {
        // This read must match the single writeInt in writeToParcel; a subclass that writes extra
        // fields after calling super has to read them after this.
        maxRetries = parcel.readInt()
    }

    open fun shouldReconnect(
        params: ConnectionParams,
        fallbackResponse: CredentialsResponse?,
        exception: VpnException,
        state: VpnState,
        retryAttempt: Int
    ): Boolean = retryAttempt < maxRetries

    abstract fun handleError(
        params: ConnectionParams,
        withActiveConfig: CredentialsResponse?,
        exception: VpnException,
        attemptToReconnect: Int
    )

    /**
     * The reporter is looked up from ComponentRegistry on every call, with a null second argument.
     */
    fun reporter(): ReconnectReporter = ComponentRegistry.instance().get(ReconnectReporter::class.java, null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(maxRetries)
    }

    override fun describeContents(): Int = 0
}

/*
 * Holds the addresses, excluded addresses, public key, endpoint and tunnel IP of a WireGuard
 * connection, together with the connection attempt id, and carries them across a Parcel.
 * writeToParcel writes the fields in a fixed order, and ConnectionStatusCreator reads them back in
 * that same order, so the two must change together. withAttemptId and merge build new instances
 * rather than changing this one.
 */
package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable

class WireguardConnectionStatus(
    override val ips: List<IpsInfo> = emptyList(),
    override val excludedIps: List<IpsInfo> = emptyList(),
    override val publicKey: String = "",
    override val endpoint: String = "",
    override val tunnelIp: String = "",
    override val connectionAttemptId: ConnectionAttemptId = ConnectionAttemptId.EMPTY
) : ConnectionStatus(), Parcelable {

    /**
     * Layout is the ips count then each ip, the excludedIps count then each entry, publicKey,
     * endpoint, tunnelIp, and finally the attempt id; createFromParcel reads fields by position
     * only.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ips.size)
        ips.forEach {
            dest.writeParcelable(it, flags)
        }
        dest.writeInt(excludedIps.size)
        excludedIps.forEach {
            dest.writeParcelable(it, flags)
        }
        dest.writeString(publicKey)
        dest.writeString(endpoint)
        dest.writeString(tunnelIp)
        dest.writeParcelable(connectionAttemptId, flags)
    }

    /**
     * Copies every other field unchanged and swaps in only the attempt id.
     */
    override fun withAttemptId(attemptId: ConnectionAttemptId): ConnectionStatus =
        WireguardConnectionStatus(ips, excludedIps, publicKey, endpoint, tunnelIp, attemptId)

    /**
     * A match on publicKey and endpoint gives a new instance with the new status's addresses and
     * tunnel IP, and a mismatch returns this same instance.
     */
    override fun merge(newStatus: ConnectionStatus): ConnectionStatus {
        // The merged instance keeps this instance's attempt id, not the new status's.
        return if (publicKey == newStatus.publicKey && endpoint == newStatus.endpoint) {
            WireguardConnectionStatus(
                newStatus.ips, newStatus.excludedIps, publicKey, endpoint, newStatus.tunnelIp, connectionAttemptId
            )
        } else {
            this
        }
    }

    class ConnectionStatusCreator : Parcelable.Creator<WireguardConnectionStatus> {
        override fun createFromParcel(source: Parcel): WireguardConnectionStatus {
            // A count of 0 skips the loop and yields an empty list; each list is read only after
            // its own count.
            var count: Int = source.readInt()
            val ips = ArrayList<IpsInfo>(count)
            while (count > 0) {
                ips.add(
                    source.readParcelable(WireguardConnectionStatus::class.java.classLoader)!!
                )
                count--
            }
            count = source.readInt()
            val excludedIps = ArrayList<IpsInfo>(count)
            while (count > 0) {
                excludedIps.add(
                    source.readParcelable(WireguardConnectionStatus::class.java.classLoader)!!
                )
                count--
            }
            // The three strings are taken positionally as publicKey, endpoint and tunnelIp; a null
            // string or attempt id read from the parcel throws through !!.
            return WireguardConnectionStatus(
                ips,
                excludedIps,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                connectionAttemptId = source.readParcelable(
                    WireguardConnectionStatus::class.java.classLoader
                )!!
            )
        }

        override fun newArray(size: Int): Array<WireguardConnectionStatus?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WireguardConnectionStatus> = ConnectionStatusCreator()
    }
}

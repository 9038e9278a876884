/*
 * Holds the settings for a WireGuard connection and moves them through a Parcel field by field.
 * createFromParcel must read in exactly the order writeToParcel writes: the bundle, four strings,
 * four ints, then the string list. Any mismatch shifts every later value.
 */
package unified.vpn.sdk

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

data class WireguardConnectConfig(
    val extras: Bundle,
    val endpoint: String,
    val publicKey: String,
    val privateKey: String,
    val address: String,
    val keepAlive: Int,
    val port: Int,
    val pingInterval: Int,
    val pingTimeout: Int,
    val allowedIps: List<String>
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeBundle(extras)
        parcel.writeString(endpoint)
        parcel.writeString(publicKey)
        parcel.writeString(privateKey)
        parcel.writeString(address)
        parcel.writeInt(keepAlive)
        parcel.writeInt(port)
        parcel.writeInt(pingInterval)
        parcel.writeInt(pingTimeout)
        // The list is written last and read back with createStringArrayList, so the rebuilt object
        // always holds an ArrayList whatever list type was written.
        parcel.writeStringList(allowedIps)
    }

    override fun toString(): String {
        return "WireguardConnectConfig(extras=" + extras +
            ", endpoint=" + endpoint + ", publicKey=" + publicKey +
            ", privateKey=" + privateKey + ", address=" + address +
            ", keepAlive=" + keepAlive + ", port=" + port +
            ", pingInterval=" + pingInterval +
            ", pingTimeout=" + pingTimeout + ", allowedIps=" + allowedIps +
            ")"
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WireguardConnectConfig> {
        override fun createFromParcel(parcel: Parcel): WireguardConnectConfig {
            return WireguardConnectConfig(
                extras = parcel.readBundle(WireguardConnectConfig::class.java.classLoader)!!,
                endpoint = parcel.readString()!!,
                publicKey = parcel.readString()!!,
                privateKey = parcel.readString()!!,
                address = parcel.readString()!!,
                keepAlive = parcel.readInt(),
                port = parcel.readInt(),
                pingInterval = parcel.readInt(),
                pingTimeout = parcel.readInt(),
                allowedIps = parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<WireguardConnectConfig?> {
            return arrayOfNulls(size)
        }
    }
}

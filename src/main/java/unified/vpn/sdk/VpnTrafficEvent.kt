/*
 * Carries transmitted and received byte counts through a Parcel. createFromParcel reads the two
 * longs in the same order that writeToParcel writes them, tx first and then rx; changing the order
 * on one side only would swap the values.
 */
package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable

data class VpnTrafficEvent(
    val txBytes: Long,
    val rxBytes: Long
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(txBytes)
        parcel.writeLong(rxBytes)
    }

    override fun toString(): String {
        return "VpnTrafficEvent(txBytes=$txBytes, rxBytes=$rxBytes)"
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VpnTrafficEvent> {
        override fun createFromParcel(parcel: Parcel): VpnTrafficEvent {
            return VpnTrafficEvent(
                txBytes = parcel.readLong(),
                rxBytes = parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<VpnTrafficEvent?> {
            return arrayOfNulls(size)
        }
    }
}

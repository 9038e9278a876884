/*
 * Wraps a single integer code so it can travel through a Parcel, where it is written and read back
 * as one int. Because the code is private, outside code sees it only through toString, equals and
 * hashCode.
 */
package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable

data class WireguardCodeResponse(
    private val code: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
    }

    override fun toString(): String {
        return "WireguardCodeResponse(code=$code)"
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WireguardCodeResponse> {
        override fun createFromParcel(parcel: Parcel): WireguardCodeResponse {
            return WireguardCodeResponse(parcel.readInt())
        }

        override fun newArray(size: Int): Array<WireguardCodeResponse?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Wraps a single Int setting so it can travel in a Parcel. writeToParcel and SettingsCreator write
 * and read just that Int, and CREATOR exposes the creator under the field name Android looks up.
 */
package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable

data class WireguardSettings(
    @JvmField val value: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    class SettingsCreator : Parcelable.Creator<WireguardSettings> {
        override fun createFromParcel(source: Parcel): WireguardSettings {
            return WireguardSettings(source.readInt())
        }

        override fun newArray(size: Int): Array<WireguardSettings?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WireguardSettings> = SettingsCreator()
    }
}

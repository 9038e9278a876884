package com.telteno.ucf.contentblocking_api.chromeprotection

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Use this class to either show/hide
 * the protection icons or to hide them temporarily
 */

@Suppress("unused")
data class ChromeProtectionIconData(
        @SerializedName("showIcon")
        val showIcon: Boolean = true,
        @SerializedName("temporarilyHidden")
        val temporarilyHidden: Boolean = false
) : Parcelable {

    /**
     * ChromeProtectionIconState writes this inline in its own parcel, so the field count and order
     * are part of that layout too.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Booleans are sent as ints, 1 or 0, and the reader treats any nonzero value as true.
        dest.writeInt(if (showIcon) 1 else 0)
        dest.writeInt(if (temporarilyHidden) 1 else 0)
    }

    /**
     * We return 0 always
     */
    override fun describeContents(): Int = 0

    class ChromeProtectionIconDataParceler : Parcelable.Creator<ChromeProtectionIconData> {
        /**
         * Reads must follow the write order: showIcon, then temporarilyHidden.
         */
        override fun createFromParcel(source: Parcel) = ChromeProtectionIconData(
                showIcon = source.readInt() != 0,
                temporarilyHidden = source.readInt() != 0
        )

        override fun newArray(size: Int): Array<out ChromeProtectionIconData?> = arrayOfNulls(size)
    }

    @Suppress("unused")
    companion object {
        /**
         * Allows a custom object to be createFromParcel
         * using this class to parcel the object
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ChromeProtectionIconData> = ChromeProtectionIconDataParceler()
    }
}

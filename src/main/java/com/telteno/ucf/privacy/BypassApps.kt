/*
 * Carries a set of app IDs that can be serialized by Gson under the "appIds" key and passed
 * through an Android Parcel. writeToParcel writes the count followed by each ID, and
 * BypassAppsCreator reads them back in the same order. Any change to one side must be mirrored on
 * the other.
 */
package com.telteno.ucf.privacy

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashSet
import com.google.gson.annotations.SerializedName

public data class BypassApps(@field:SerializedName("appIds") val appIds: Set<String>) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The size goes first so that createFromParcel knows how many strings to read; the order
        // of the writes must match the reads below.
        parcel.writeInt(appIds.size)
        appIds.forEach { appId ->
            parcel.writeString(appId)
        }
    }

    override fun toString(): String = "BypassApps(appIds=$appIds)"

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<BypassApps> = BypassAppsCreator()
    }

    public class BypassAppsCreator : Parcelable.Creator<BypassApps> {
        // Entries are added as read from the parcel, nulls included.
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): BypassApps {
            val appIdsSize = parcel.readInt()
            // LinkedHashSet keeps the IDs in parcel order. Repeated IDs collapse, so the set can
            // end up smaller than the count that was read.
            val appIds = LinkedHashSet<String?>(appIdsSize)
            repeat(appIdsSize) {
                appIds.add(parcel.readString())
            }
            // The cast is unchecked, so the set is typed non-null even when it holds null entries
            // read from the parcel.
            return BypassApps(appIds as Set<String>)
        }

        override fun newArray(size: Int): Array<BypassApps?> {
            return arrayOfNulls(size)
        }
    }
}

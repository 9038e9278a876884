/*
 * Keeps a map from protection-type keys to icon display data and sends it through an Android
 * Parcel. By default it holds one default entry each for browsing, banking and shopping. The
 * writer puts the entry count first, then each key followed by its data, and the parceler reads
 * back in that same order.
 */
package com.telteno.ucf.contentblocking_api.chromeprotection

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import app.common.ProtectionType

@Suppress("unused")
data class ChromeProtectionIconState(
        @SerializedName("protectionIconState")
        val protectionIconState: HashMap<String, ChromeProtectionIconData> = hashMapOf(ProtectionType.BROWSING_PROTECTION.key to ChromeProtectionIconData(),
                ProtectionType.BANKING_PROTECTION.key to ChromeProtectionIconData(),
                ProtectionType.SHOPPING_PROTECTION.key to ChromeProtectionIconData())
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count goes first so the reader knows how many key/value pairs follow.
        dest.writeInt(protectionIconState.size)
        protectionIconState.forEach { (key, value) ->
            dest.writeString(key)
            // The value writes its own two ints right after the key, which is what
            // ChromeProtectionIconData.CREATOR reads back.
            value.writeToParcel(dest, flags)
        }
    }

    /**
     * We return 0 always
     */
    override fun describeContents(): Int = 0

    class ChromeProtectionIconStateParceler : Parcelable.Creator<ChromeProtectionIconState> {
        override fun createFromParcel(source: Parcel): ChromeProtectionIconState {
            val hashMapSize = source.readInt()
            val hashMap: HashMap<String, ChromeProtectionIconData> = HashMap(hashMapSize)
            // A count of zero gives an empty map, not the three default entries.
            for (i in 0 until hashMapSize) {
                val key = source.readString()!!
                val value: ChromeProtectionIconData = ChromeProtectionIconData.CREATOR.createFromParcel(source)
                // If a key repeats, the later value replaces the earlier one.
                hashMap.put(key, value)
            }
            return ChromeProtectionIconState(hashMap)
        }

        override fun newArray(size: Int): Array<out ChromeProtectionIconState?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * Allows a custom object to be created from a parcel
         * using this class to transfer the object
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ChromeProtectionIconState> = ChromeProtectionIconStateParceler()
    }
}

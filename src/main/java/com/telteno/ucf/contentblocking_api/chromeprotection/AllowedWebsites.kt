package com.telteno.ucf.contentblocking_api.chromeprotection

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import app.common.Patterns
import java.net.URL

/**
 * The list of the websites /domains
 * that are allowed, each with its associated domains
 */
data class AllowedWebsites(
    @SerializedName("allowedWebsiteData")
    var allowedWebsiteData: List<AllowedWebsiteData>
) {

    data class AllowedWebsiteData(
        @SerializedName("url") val url: String,
        @SerializedName("domains") val domains: List<String>
    ) : Parcelable {

        /**
         * Writes the payload into a parcel
         * so that it can be transferred across
         *
         * @param dest The parcel to write the URL and its associated domains
         * @param flags Auxiliary flags dictating the mode of the parcel write operation
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The write order must match createFromParcel: the URL first, then the domains.
            dest.writeString(url)
            dest.writeStringList(domains)
        }

        /**
         * Always returns 0, no special contents.
         */
        override fun describeContents(): Int = 0

        /**
         * Simple parceler for [AllowedWebsiteData] class
         * Used to transport/contain each URL and its associated domains
         */
        class AllowedWebsiteParceler : Parcelable.Creator<AllowedWebsiteData> {
            override fun createFromParcel(source: Parcel) = AllowedWebsiteData(
                url = source.readString()!!,
                domains = source.createStringArrayList()!!
            )

            override fun newArray(size: Int): Array<out AllowedWebsiteData?> = arrayOfNulls(size)
        }

        /**
         * Android looks up this static CREATOR field to rebuild instances from a parcel.
         */
        companion object {
            /**
             * Allows a custom object to be created from a parcel
             * using this class to transfer the object
             */
            @JvmField
            val CREATOR: Parcelable.Creator<AllowedWebsiteData> = AllowedWebsiteParceler()
        }
    }

    fun isAllowed(website: String) : Boolean {
        // Extract the origin/pattern from the website URL
        // Check if the website origin is in the allowed list
        return originOf(website)?.let { origin ->
            allowedWebsiteData.any { it.url == origin }
        } ?: false
    }

    companion object {

        /**
         * Creates an [AllowedWebsites] from the given data.
         */
        @JvmStatic
        fun of(allowedWebsiteData: List<AllowedWebsiteData>) = AllowedWebsites(allowedWebsiteData)

        /**
         * Returns the protocol+host of a website url
         */
        private fun originOf(website: String): String? {
            try {
                // Blank input returns null without any parsing.
                if (website.isBlank()) {
                    return null
                }

                // Prefix with "https://" when the URL has no scheme
                val url = when (Patterns.urlSchemeRegex().containsMatchIn(website)) {
                    true -> website
                    false -> "https://$website"
                }
                // A malformed URL or unknown scheme throws here, and the catch turns it into a
                // null origin.
                val urlObj = URL(url)

                if (!urlObj.host.isNullOrBlank()) {
                    return "${urlObj.protocol}://${urlObj.host}"
                }
                // Truncated input is computed but not reported
                website.take(100)
            } catch (e: Exception) {
                // Truncated input and error message are computed but not reported
                website.take(100)
                e.message
            }
            return null
        }
    }
}

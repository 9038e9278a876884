package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable except port, and each maps to its SerializedName. The parcel layout below
 * must stay in step with ProxyCreator.
 */
public class CredentialsProxy(
    ip4: String?,
    port: Int,
    sni: String?,
    headers: Map<String, String>?,
    ip6: String?,
) : Parcelable {

    @JvmField
    @field:SerializedName("ip4")
    val ip4: String? = ip4

    @JvmField
    @field:SerializedName("port")
    val port: Int = port

    @JvmField
    @field:SerializedName("sni")
    val sni: String? = sni

    @JvmField
    @field:SerializedName("headers")
    val headers: Map<String, String>? = headers

    @JvmField
    @field:SerializedName("ip6")
    val ip6: String? = ip6

    /**
     * Writes current instance into [Parcel].
     *
     * @param dest Parcel to write into
     * @param flags Parcel write flags
     */
    override fun writeToParcel(dest: Parcel, flags: Int): Unit = dest.run {
        // Write order is ip4, port, sni, headers, ip6, and createFromParcel reads in exactly this
        // order. Reordering either side shifts every later field.
        writeString(ip4)
        writeInt(port)
        writeString(sni)
        run {
            val mapVal: Map<String, String>? = headers
            // A leading int marks presence: 0 means null, so an empty map (1, 0) still reads back
            // as empty rather than null. For example, {"a": "b"} is written as 1, 1, "a", "b".
            if (mapVal == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(mapVal.size)
                for ((key, value) in mapVal) {
                    writeString(key)
                    writeString(value)
                }
            }
        }
        writeString(ip6)
    }

    /**
     * Builds `toString()` for [CredentialsProxy] class with properties listing.
     *
     * @return String description of [CredentialsProxy] instance.
     */
    override fun toString(): String =
        "CredentialsProxy(ip4=$ip4, port=$port, sni=$sni, headers=$headers, ip6=$ip6)"

    /**
     * Builds `hashCode()` for [CredentialsProxy] class from its properties.
     *
     * @return [CredentialsProxy] class `hashCode()` result.
     */
    override fun hashCode(): Int {
        // Uses the same five fields as equals, so equal instances hash alike. Null fields
        // contribute 0, and the Int arithmetic may wrap.
        var result = ip4?.hashCode() ?: 0
        result = result * 31 + port
        result = result * 31 + (sni?.hashCode() ?: 0)
        result = result * 31 + (headers?.hashCode() ?: 0)
        result = result * 31 + (ip6?.hashCode() ?: 0)
        return result
    }

    /**
     * Compares [CredentialsProxy] instances by their properties.
     *
     * @param other Checking object.
     * @return `true` in cases when [CredentialsProxy] instances equals, `false` otherwise.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is CredentialsProxy -> false
        ip4 != other.ip4 -> false
        port != other.port -> false
        sni != other.sni -> false
        headers != other.headers -> false
        ip6 != other.ip6 -> false
        else -> true
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable instance's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled by this instance.
     */
    override fun describeContents(): Int = 0

    public companion object {

        /**
         * Interface that must be implemented and provided as a public CREATOR field
         * that generates instances of your Parcelable class from a Parcel.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<CredentialsProxy> = ProxyCreator()
    }

    /**
     * Parcel creator for [CredentialsProxy] class instances.
     */
    class ProxyCreator : Parcelable.Creator<CredentialsProxy> {

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * [Parcelable.writeToParcel].
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): CredentialsProxy =
            CredentialsProxy(
                ip4 = source.readString(),
                port = source.readInt(),
                sni = source.readString(),
                headers = when (source.readInt()) {
                    // Any nonzero flag is treated as a present map.
                    0 -> null
                    else -> {
                        val size = source.readInt()
                        // LinkedHashMap keeps the written entry order. The cast below is
                        // unchecked, so null keys or values read from the parcel pass through.
                        val mapVal = LinkedHashMap<String?, String?>(size)
                        for (index in 0 until size) {
                            mapVal[source.readString()] = source.readString()
                        }
                        mapVal
                    }
                } as Map<String, String>?,
                ip6 = source.readString(),
            )

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        override fun newArray(size: Int): Array<out CredentialsProxy?> =
            arrayOfNulls(size)
    }
}

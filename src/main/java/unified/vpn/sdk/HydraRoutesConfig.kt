package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Holds one nullable string, used for the parcel, the SerializedName "rawConfig", equality and hashing
 * alike.
 */
public class HydraRoutesConfig(rawConfig: String?) : Parcelable {

    @JvmField
    @field:SerializedName("rawConfig")
    val rawConfig: String? = rawConfig

    /**
     * Writes current instance into [Parcel].
     *
     * @param dest Parcel to write into
     * @param flags Parcel write flags
     */
    override fun writeToParcel(dest: Parcel, flags: Int): Unit = dest.run {
        // The parcel holds exactly one string, so ConfigCreator must read exactly one. Adding a
        // field means changing both sides in the same order.
        writeString(rawConfig)
    }

    /**
     * Builds `toString()` for [HydraRoutesConfig] class with properties listing.
     *
     * @return String description of [HydraRoutesConfig] instance.
     */
    override fun toString(): String =
        "HydraRoutesConfig(rawConfig=$rawConfig)"

    /**
     * Builds `hashCode()` for [HydraRoutesConfig] class from its properties.
     *
     * @return [HydraRoutesConfig] class `hashCode()` result.
     */
    override fun hashCode(): Int = rawConfig?.hashCode() ?: 0

    /**
     * Compares [HydraRoutesConfig] instances by their properties.
     *
     * @param other Checking object.
     * @return `true` in cases when [HydraRoutesConfig] instances equals, `false` otherwise.
     */
    override fun equals(other: Any?): Boolean = when {
        // Equality rests only on rawConfig, and two null values compare equal, matching hashCode,
        // which yields 0 for null.
        this === other -> true
        other !is HydraRoutesConfig -> false
        rawConfig != other.rawConfig -> false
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
        public val CREATOR: Parcelable.Creator<HydraRoutesConfig> = ConfigCreator()
    }

    /**
     * Parcel creator for [HydraRoutesConfig] class instances.
     */
    class ConfigCreator : Parcelable.Creator<HydraRoutesConfig> {

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * [Parcelable.writeToParcel].
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        override fun createFromParcel(source: Parcel): HydraRoutesConfig =
            HydraRoutesConfig(
                rawConfig = source.readString(),
            )

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        override fun newArray(size: Int): Array<out HydraRoutesConfig?> =
            arrayOfNulls(size)
    }
}

package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable

import java.util.LinkedHashMap

import com.google.gson.annotations.SerializedName

public class MultiConfigEntry(
    config: String,
    extras: Map<String, String>
) : Parcelable {

    @field:SerializedName("config")
    public val config: String = config

    @field:SerializedName("extras")
    public val extras: Map<String, String> = extras

    /**
     * Writes current instance into [Parcel].
     *
     * @param dest Parcel to write into
     * @param flags Parcel write flags
     */
    override fun writeToParcel(dest: Parcel, flags: Int): Unit = dest.run {
        // The layout is config, then the entry count, then key/value pairs. There is no presence
        // flag, because extras is never null. For example, ("c", {"k": "v"}) is written as "c", 1,
        // "k", "v".
        writeString(config)
        writeInt(extras.size)
        extras.forEach { (key, value) ->
            writeString(key)
            writeString(value)
        }
    }

    /**
     * Builds `toString()` for [MultiConfigEntry] class with properties listing.
     *
     * @return String description of [MultiConfigEntry] instance.
     */
    override fun toString(): String = "MultiConfigEntry(config=$config, extras=$extras)"

    /**
     * Builds `hashCode()` for [MultiConfigEntry] class from its properties.
     *
     * @return [MultiConfigEntry] class `hashCode()` result.
     */
    override fun hashCode(): Int = config.hashCode() * 31 +
            extras.hashCode()

    /**
     * Compares [MultiConfigEntry] instances by their properties.
     *
     * @param other Checking object.
     * @return `true` in cases when [MultiConfigEntry] instances equals, `false` otherwise.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is MultiConfigEntry -> false
        config != other.config -> false
        extras != other.extras -> false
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
        public val CREATOR: Parcelable.Creator<MultiConfigEntry> = EntryCreator()
    }

    /**
     * Parcel creator for [MultiConfigEntry] class instances.
     */
    class EntryCreator : Parcelable.Creator<MultiConfigEntry> {

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * [Parcelable.writeToParcel].
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): MultiConfigEntry {
            // Reads in the same order as writeToParcel. A null config string in the parcel throws
            // NullPointerException at the !! below.
            val config = source.readString()
            val size = source.readInt()
            // LinkedHashMap keeps the written order. The later cast to Map<String, String> is
            // unchecked, so nulls are not rejected.
            val extras = LinkedHashMap<String?, String?>(size)
            for (index in 0 until size) {
                extras[source.readString()] = source.readString()
            }
            return MultiConfigEntry(
                config = config!!,
                extras = extras as Map<String, String>,
            )
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        override fun newArray(size: Int): Array<MultiConfigEntry?> =
            arrayOfNulls<MultiConfigEntry?>(size)
    }
}

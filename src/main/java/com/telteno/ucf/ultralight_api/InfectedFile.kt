/*
 * Holds eight values (a path, an optional package name, an infection name, two flags, a size, an
 * optional file name and an id), which Gson can map by the field names given in SerializedName and
 * which Android can pass as a Parcelable. writeToParcel and ParcelCreator.createFromParcel must
 * keep the same field order and encoding. CREATOR hands the creator to the framework. equals and
 * hashCode agree because both use all eight fields.
 */
package com.telteno.ucf.ultralight_api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class InfectedFile
    (
    @field:SerializedName("absolutePath")
    val absolutePath: String,
    @field:SerializedName("packageName")
    val packageName: String?,
    @field:SerializedName("infectionName")
    val infectionName: String,
    @field:SerializedName("isPua")
    val isPua: Boolean,
    @field:SerializedName("isInstalled")
    val isInstalled: Boolean,
    @field:SerializedName("size")
    val size: Long,
    @field:SerializedName("fileName")
    val fileName: String?,
    @field:SerializedName("id")
    val id: Long = 0,
) : Parcelable {
    override fun describeContents(): Int = 0

    // Writes the fields in constructor order, with each boolean stored as an int, 1 or 0. Any
    // change here must be made in createFromParcel too.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(absolutePath)
        dest.writeString(packageName)
        dest.writeString(infectionName)
        dest.writeInt(if (isPua) 1 else 0)
        dest.writeInt(if (isInstalled) 1 else 0)
        dest.writeLong(size)
        dest.writeString(fileName)
        dest.writeLong(id)
    }

    class ParcelCreator : Parcelable.Creator<InfectedFile> {
        /**
         * Reads the fields back in the exact write order. Any nonzero int becomes true. A null
         * absolutePath or infectionName in the parcel throws NullPointerException at the !! check.
         */
        override fun createFromParcel(parcel: Parcel): InfectedFile {
            return InfectedFile(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readString(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<InfectedFile?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Android finds CREATOR by reflection, so no Kotlin code calls it. JvmField makes it a
         * real static field, not a companion getter.
         */
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<InfectedFile> = ParcelCreator()
    }

    override fun toString(): String =
        "InfectedFile(" +
                "absolutePath=$absolutePath, " +
                "packageName=$packageName, " +
                "infectionName=$infectionName, " +
                "isPua=$isPua, " +
                "isInstalled=$isInstalled, " +
                "size=$size, " +
                "fileName=$fileName, " +
                "id=$id" +
                ")"

    // Each null optional field counts as 0, so two records whose nulls match hash alike.
    override fun hashCode(): Int {
        var result = absolutePath.hashCode()
        result = (31 * result) + (packageName?.hashCode() ?: 0)
        result = (31 * result) + infectionName.hashCode()
        result = (31 * result) + isPua.hashCode()
        result = (31 * result) + isInstalled.hashCode()
        result = (31 * result) + size.hashCode()
        result = (31 * result) + (fileName?.hashCode() ?: 0)
        result = (31 * result) + id.hashCode()
        return result
    }

    // The id is compared too, so two records with the same path but different ids are not equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InfectedFile) return false

        if (absolutePath != other.absolutePath) return false
        if (packageName != other.packageName) return false
        if (infectionName != other.infectionName) return false
        if (isPua != other.isPua) return false
        if (isInstalled != other.isInstalled) return false
        if (size != other.size) return false
        if (fileName != other.fileName) return false
        if (id != other.id) return false
        return true
    }
}

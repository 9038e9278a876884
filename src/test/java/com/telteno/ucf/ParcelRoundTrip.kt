package com.telteno.ucf

import android.os.Parcel
import android.os.Parcelable

/** Writes this value into a parcel and reads it back with [creator]. */
fun <T : Parcelable> T.parcelRoundTrip(creator: Parcelable.Creator<T>): T {
    val parcel = Parcel.obtain()
    try {
        writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel)
    } finally {
        parcel.recycle()
    }
}

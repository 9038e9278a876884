/*
 * InfectedFile and BypassApps are parcelled through their CREATORs and read back. The checks are
 * equality, kept set order, the empty set, and that a parcel whose path is null is refused.
 */
package com.telteno.ucf.ultralight_api

import android.os.Parcel
import com.telteno.ucf.parcelRoundTrip
import com.telteno.ucf.privacy.BypassApps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanResultModelsTest {
    @Test
    fun infectedFileParcelsAndRefusesAMissingPath() {
        // The second argument is null, so a nullable field has to survive the round trip too.
        val file = InfectedFile("/sdcard/a.apk", null, "Trojan.X", true, false, 2048L, "a.apk", 7L)
        assertEquals(file, file.parcelRoundTrip(InfectedFile.CREATOR))
        val parcel = Parcel.obtain()
        // The parcel holds only a null string, and reading it as an InfectedFile throws
        // NullPointerException instead of building one without a path.
        parcel.writeString(null)
        parcel.setDataPosition(0)
        assertThrows(NullPointerException::class.java) { InfectedFile.CREATOR.createFromParcel(parcel) }
        parcel.recycle()
    }

    @Test
    fun bypassAppsParcelInOrder() {
        val apps = BypassApps(linkedSetOf("com.b", "com.a"))
        // The read set keeps the write order b, a rather than sorting.
        assertEquals(listOf("com.b", "com.a"), apps.parcelRoundTrip(BypassApps.CREATOR).appIds.toList())
        assertEquals(BypassApps(emptySet()), BypassApps(emptySet()).parcelRoundTrip(BypassApps.CREATOR))
    }
}

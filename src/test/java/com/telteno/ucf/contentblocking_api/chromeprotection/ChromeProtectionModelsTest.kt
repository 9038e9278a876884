/*
 * Checks the Chrome protection models: how allowed websites match by origin, and that both the
 * website data and the icon-state map survive a parcel round trip.
 */
package com.telteno.ucf.contentblocking_api.chromeprotection

import app.common.ProtectionType
import com.telteno.ucf.parcelRoundTrip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChromeProtectionModelsTest {
    @Test
    fun allowedWebsiteMatchesByOriginAndParcels() {
        val data = AllowedWebsites.AllowedWebsiteData("https://bank.example", listOf("cdn.bank.example"))
        val allowed = AllowedWebsites.of(listOf(data))
        // A missing scheme matches the stored https origin and so does an explicit port, while
        // http, a blank string and an unknown scheme do not, so the scheme is compared but the
        // port is not.
        assertTrue(allowed.isAllowed("bank.example/login?x=1"))
        assertTrue(allowed.isAllowed("https://bank.example:8443/"))
        assertFalse(allowed.isAllowed("http://bank.example"))
        assertFalse(allowed.isAllowed("   "))
        assertFalse(allowed.isAllowed("foo://bank.example"))
        assertEquals(data, data.parcelRoundTrip(AllowedWebsites.AllowedWebsiteData.CREATOR))
    }

    @Test
    fun iconStateDefaultsToEveryProtectionShownAndParcels() {
        val state = ChromeProtectionIconState()
        // A default state holds one entry for each ProtectionType key, and every entry equals
        // ChromeProtectionIconData(true, false).
        assertEquals(ProtectionType.values().map { it.key }.toSet(), state.protectionIconState.keys)
        assertTrue(state.protectionIconState.values.all { it == ChromeProtectionIconData(true, false) })
        // The map is changed in place, and the changed entry must still parcel like the defaults;
        // an empty HashMap must come back empty rather than refilled with defaults.
        state.protectionIconState[ProtectionType.BANKING_PROTECTION.key] = ChromeProtectionIconData(false, true)
        assertEquals(state, state.parcelRoundTrip(ChromeProtectionIconState.CREATOR))
        assertEquals(emptyMap<String, ChromeProtectionIconData>(),
            ChromeProtectionIconState(HashMap()).parcelRoundTrip(ChromeProtectionIconState.CREATOR).protectionIconState)
    }
}

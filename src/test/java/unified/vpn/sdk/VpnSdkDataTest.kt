/*
 * Checks that the SDK's data classes come back equal after Parcel and Gson round trips, using
 * parcelRoundTrip with each type's creator, and that a parcel with a missing config is refused. It
 * also covers which address HydraConnInfo hands out and the Gson adapter for
 * SerializableStringData, which keeps raw JSON text.
 */
package unified.vpn.sdk

import android.os.Bundle
import android.os.Parcel
import app.common.SerializableStringData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.telteno.ucf.parcelRoundTrip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VpnSdkDataTest {
    @Test
    fun jsonModelsRoundTripThroughParcelAndJson() {
        val proxy = CredentialsProxy("10.0.0.1", 443, "sni.example", mapOf("X-A" to "1"), null)
        val entry = MultiConfigEntry("cfg", mapOf("k" to "v"))
        val routes = HydraRoutesConfig("{\"routes\":[]}")
        assertEquals(proxy, proxy.parcelRoundTrip(CredentialsProxy.CREATOR))
        assertEquals(entry, entry.parcelRoundTrip(MultiConfigEntry.CREATOR))
        assertEquals(routes, routes.parcelRoundTrip(HydraRoutesConfig.CREATOR))
        val gson = Gson()
        assertEquals(proxy, gson.fromJson(gson.toJson(proxy), CredentialsProxy::class.java))
        assertEquals(entry, gson.fromJson(gson.toJson(entry), MultiConfigEntry::class.java))
        // The rawConfig field holds the routes JSON as an escaped string.
        assertEquals(routes, gson.fromJson("""{"rawConfig":"{\"routes\":[]}"}""", HydraRoutesConfig::class.java))
        // A null header map and an empty one stay apart.
        val noHeaders = CredentialsProxy(null, 0, null, null, "::1")
        assertEquals(noHeaders, noHeaders.parcelRoundTrip(CredentialsProxy.CREATOR))
        val emptyHeaders = CredentialsProxy(null, 0, null, emptyMap(), "::1")
        assertEquals(emptyHeaders, emptyHeaders.parcelRoundTrip(CredentialsProxy.CREATOR))
    }

    @Test
    fun wireguardValuesParcelAndAMissingConfigIsRefused() {
        val config = WireguardConnectConfig(Bundle(), "1.2.3.4:51820", "pub", "priv", "10.8.0.2/32", 25, 51820, 30, 10, listOf("0.0.0.0/0"))
        // For WireguardConnectConfig, WireguardCodeResponse and VpnTrafficEvent the companion
        // object serves as the creator.
        val back = config.parcelRoundTrip(WireguardConnectConfig)
        // The original is copied with the extras that came back, so only the other nine fields
        // decide equality.
        assertEquals(config.copy(extras = back.extras), back)
        assertEquals(WireguardSettings(3), WireguardSettings(3).parcelRoundTrip(WireguardSettings.CREATOR))
        assertEquals(WireguardCodeResponse(0), WireguardCodeResponse(0).parcelRoundTrip(WireguardCodeResponse))
        assertEquals(VpnTrafficEvent(10L, 20L), VpnTrafficEvent(10L, 20L).parcelRoundTrip(VpnTrafficEvent))
        // A null string followed by 0; reading this as a MultiConfigEntry must throw
        // NullPointerException.
        val parcel = Parcel.obtain()
        parcel.writeString(null)
        parcel.writeInt(0)
        // Rewinds so the creator reads from the start of what was written.
        parcel.setDataPosition(0)
        assertThrows(NullPointerException::class.java) { MultiConfigEntry.CREATOR.createFromParcel(parcel) }
        parcel.recycle()
    }

    @Test
    fun hydraConnInfoGivesItsFirstIp() {
        val info = HydraConnInfo("vpn.example")
        // Before any address is added, getIp answers an empty string.
        assertEquals("", info.getIp())
        info.addIp("10.0.0.1")
        info.addIp("10.0.0.2")
        // Of two added addresses, the one added first is returned.
        assertEquals("10.0.0.1", info.getIp())
    }

    @Test
    fun serializableStringDataKeepsJsonTextAndJsonNullReadsAsNull() {
        val gson = GsonBuilder().registerTypeAdapter(SerializableStringData::class.java, SerializableStringDataAdapter()).create()
        // An object is kept as its exact JSON text.
        assertEquals(SerializableStringData("{\"a\":1}"), gson.fromJson("{\"a\":1}", SerializableStringData::class.java))
        // A string value is kept with its quotes.
        assertEquals(SerializableStringData("\"s\""), gson.fromJson("\"s\"", SerializableStringData::class.java))
        // JSON null yields a null result, not a wrapper.
        assertNull(gson.fromJson("null", SerializableStringData::class.java))
    }
}

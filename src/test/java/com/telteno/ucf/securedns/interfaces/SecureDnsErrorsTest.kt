package com.telteno.ucf.securedns.interfaces

import android.os.Parcel
import android.os.Parcelable
import com.telteno.ucf.interfaces.UrlProtectionErrors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SecureDnsErrorsTest {
    private fun roundTrip(error: Parcelable): Parcelable? {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(error, 0)
            parcel.setDataPosition(0)
            return parcel.readParcelable(javaClass.classLoader)
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun errorsSurviveAParcelAndReportRedactedDetails() {
        assertSame(SecureDnsErrors.VpnError.PermissionDenied, roundTrip(SecureDnsErrors.VpnError.PermissionDenied))
        val unexpected = SecureDnsErrors.VpnError.UnexpectedError("Failed to setup Luci: no tun")
        assertEquals(unexpected, roundTrip(unexpected))
        assertEquals("Failed to setup Luci: no tun", unexpected.error.inappropriateLog)

        val reason = UrlProtectionErrors.InternalServerError("https://shop.example/pay", "lookup for user@example.com failed",
            503, Duration.ofMillis(1500))
        val failed = SecureDnsErrors.DnsError.UrlProtectionCheckFailed("check failed", reason)
        val read = roundTrip(failed) as SecureDnsErrors.DnsError.UrlProtectionCheckFailed
        assertEquals(true, read.toString().startsWith("UrlProtectionCheckFailed(message=check failed, reason="))
        assertEquals(failed, read)
        assertEquals(reason.copy(statusCode = 503), roundTrip(reason))
        assertEquals("lookup for [REDACTED] failed", reason.errorDetails.message)
    }
}

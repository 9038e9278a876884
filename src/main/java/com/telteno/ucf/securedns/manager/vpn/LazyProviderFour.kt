/*
 * Returns an rkx when invoked: each call builds a lookup scope from the held ComponentCallbacks
 * and reads the rkx type from it.
 */
package com.telteno.ucf.securedns.manager.vpn

import android.content.ComponentCallbacks
import app.common.adon
import app.common.ahzw
import app.common.aibn
import app.common.rkx

class LazyProviderFour(
                 private val callbacks: ComponentCallbacks
):
    adon {
    private var qualifier: aibn? = null
    private var provider: adon? = null
    /**
     * A fresh scope per call means no result is cached between invocations.
     */
    override operator fun invoke(): rkx {
        val scope = ahzw.MediaBrowserCompatCustomActionResultReceiver(callbacks)
        return scope.read(rkx::class, qualifier, provider)
    }
}

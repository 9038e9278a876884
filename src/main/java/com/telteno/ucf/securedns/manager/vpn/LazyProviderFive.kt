/*
 * Returns an rkp on demand: each call builds a lookup scope from the held ComponentCallbacks and
 * reads that type from it.
 */
package com.telteno.ucf.securedns.manager.vpn

import android.content.ComponentCallbacks
import app.common.adon
import app.common.ahzw
import app.common.aibn
import app.common.rkp

class LazyProviderFive(
    private val callbacks: ComponentCallbacks
):adon {
    private var qualifier: aibn? = null
    private var provider: adon? = null
    /**
     * The scope is rebuilt on every call, so nothing is cached between invocations.
     */
    override operator fun invoke(): rkp {
        val scope = ahzw.MediaBrowserCompatCustomActionResultReceiver(callbacks)
        return scope.read(rkp::class, qualifier, provider)
    }
}

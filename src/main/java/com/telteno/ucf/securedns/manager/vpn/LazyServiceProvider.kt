package com.telteno.ucf.securedns.manager.vpn

import android.content.ComponentCallbacks
import app.common.Qualifier
import app.common.ScopeResolver
import app.common.TunnelRepository

/**
 * Resolves a [TunnelRepository] from the scope of the given [ComponentCallbacks]
 * each time it is invoked.
 */
class LazyServiceProvider(private val callbacks: ComponentCallbacks) : () -> TunnelRepository? {
    private var qualifier: Qualifier? = null
    private var parameters: (() -> Any?)? = null

    override fun invoke(): TunnelRepository {
        return ScopeResolver.of(callbacks).get(TunnelRepository::class, null, null)
    }
}

package com.telteno.ucf.scamdetection.internal.service

import app.common.ScamCheckClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * A new client is resolved from Koin on each call.
 */
class ScamCheckClientProvider(private val scope: KoinComponent) : () -> ScamCheckClient {
    private var qualifier: Qualifier? = null
    private var parameters: ParametersDefinition? = null

    override operator fun invoke(): ScamCheckClient {
        // A scope component resolves from its own scope. Any other component resolves from the
        // Koin root scope.
        return when (scope) {
            is KoinScopeComponent -> {
                scope.scope
            }
            else -> {
                scope.getKoin().scopeRegistry.rootScope
            }
        }.get(ScamCheckClient::class, null, null)
    }
}

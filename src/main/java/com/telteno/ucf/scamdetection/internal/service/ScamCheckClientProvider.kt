/*
 * Resolves a ScamChecker through Koin on each call, using the component's own scope when it has
 * one and the root scope otherwise.
 */
package com.telteno.ucf.scamdetection.internal.service

import app.common.ScamChecker
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

@OptIn(KoinInternalApi::class)
class ScamCheckClientProvider(private val scope: KoinComponent) : () -> ScamChecker {
    override operator fun invoke(): ScamChecker {
        // The lookup passes no qualifier and no parameters, so only the unqualified ScamChecker
        // definition matches.
        return when (scope) {
            is KoinScopeComponent -> {
                scope.scope
            }
            else -> {
                scope.getKoin().scopeRegistry.rootScope
            }
        }.get(ScamChecker::class, null, null)
    }
}

/*
 * Resolves the CleanupUseCase from Koin for a given component, using the component's own scope
 * when it is a scope component and the Koin root scope otherwise. Because it is a function type,
 * it can serve directly as the initializer of a lazy delegate.
 */
package com.telteno.ucf.smsprotection.internal.worker

import app.common.CleanupUseCase
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

internal class CleanupUseCaseProvider(private val component: KoinComponent) : () -> CleanupUseCase {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): CleanupUseCase {
        return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
            .get(CleanupUseCase::class, null, null)
    }
}

/*
 * Resolves an EventTracker through Koin on each invocation, taking it from the component's own
 * scope when it is a KoinScopeComponent and from the root scope otherwise, matched by the given
 * qualifier.
 */
package com.telteno.ucf.scamdetection.internal.service

import app.common.EventTracker
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class ScopedDependencyProvider(
    private val scope: KoinComponent,
    private val qualifier: Qualifier?) : () -> EventTracker {
    override operator fun invoke(): EventTracker {
        // A null qualifier selects the unqualified definition.
        return when (scope) {
            is KoinScopeComponent -> {
                scope.scope
            }
            else -> {
                scope.getKoin().scopeRegistry.rootScope
            }
        }.get(EventTracker::class, qualifier, null)
    }
}

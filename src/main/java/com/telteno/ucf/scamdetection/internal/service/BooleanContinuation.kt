/*
 * Wraps a Boolean in a two-argument coroutine body: invoke casts its first argument to Boolean,
 * create builds a fresh instance holding it, and invokeSuspend hands that Boolean straight back.
 */
@file:Suppress("UNCHECKED_CAST")

package com.telteno.ucf.scamdetection.internal.service

import app.common.adjb
import app.common.adjr
import app.common.adms
import app.common.adnr
import app.common.adoy

internal class BooleanContinuation(
    completion: adms<in BooleanContinuation>?
) : adnr(2, completion as adms<Any?>?), adoy<Any?, Any?, Any?> {
    private var value = false
    private var label = 0

    /**
     * Returns the stored flag without suspending, unless the incoming result is an adjb.aux, whose
     * IconCompatParcelizer is thrown instead.
     */
    public override fun invokeSuspend(result: Any?): Any? {
        if (result is adjb.aux) throw result.IconCompatParcelizer
        return value
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val booleanValue = p1 as Boolean
        val continuation = p2 as adms<*>
        return (create(booleanValue, continuation) as BooleanContinuation).invokeSuspend(adjr.INSTANCE)
    }

    override fun create(value: Any?, completion: adms<*>): adms<adjr> {
        val continuation = BooleanContinuation(completion as adms<in BooleanContinuation>)
        continuation.value = value as Boolean
        return continuation as adms<adjr>
    }
}

/*
 * Runs a registration step as a two-argument coroutine body: create copies the key, detail and
 * service into a new instance, and invokeSuspend posts a success outcome for the key before
 * notifying the service.
 */
@file:Suppress("UNCHECKED_CAST")

package com.telteno.ucf.scamdetection.internal.service

import app.common.Outcome
import app.common.ResultChannel
import app.common.State
import app.common.StateHolder
import app.common.Wrapper
import app.common.adjb
import app.common.adjr
import app.common.adms
import app.common.adnr
import app.common.adoy
import app.common.afvq

internal class RegisterContinuation(
    private val key: String,
    private val detail: String,
    private val service: ScamDetectionService,
    completion: adms<in RegisterContinuation>?
) : adnr(2, completion as adms<Any?>?), adoy<Any?, Any?, Any?> {
    private var label = 0

    public override fun invokeSuspend(result: Any?): Any? {
        if (result is adjb.aux) throw result.IconCompatParcelizer
        val key = this.key
        // The posted outcome always wraps a holder in State.Default, with a null second Wrapper
        // argument.
        val holder = StateHolder(State.Default.INSTANCE)
        val wrapper = Wrapper(holder, null)
        // Posting comes before onRegistered, so the result is already on the channel when
        // onRegistered runs.
        ResultChannel.post(key, Outcome.Success(wrapper))
        ScamDetectionService.onRegistered(this.key)
        return adjr.INSTANCE
    }

    private fun invoke(scope: afvq, continuation: adms<in adjr>): Any? {
        return (create(scope, continuation) as RegisterContinuation).invokeSuspend(adjr.INSTANCE)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return invoke(p1 as afvq, p2 as adms<in adjr>)
    }

    /**
     * The scope argument is ignored; only the captured fields carry over.
     */
    override fun create(value: Any?, completion: adms<*>): adms<adjr> {
        return RegisterContinuation(key, detail, service, completion as adms<in RegisterContinuation>) as adms<adjr>
    }
}

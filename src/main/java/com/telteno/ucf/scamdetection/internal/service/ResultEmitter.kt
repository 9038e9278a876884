/*
 * Turns each upstream Event into a Boolean for a downstream collector and runs the side effect
 * each event kind needs, as a resumable state machine. emit dispatches on the event type in state
 * 0, resumes in state 1 after ScamDetectionService.handleDeferred suspended, and in state 2
 * finishes once the Boolean has gone downstream. EmitContinuation keeps the label, the resumed
 * result and the saved collector between suspensions, and on resume calls emit again with a null
 * value.
 */
@file:Suppress("UNCHECKED_CAST")

package com.telteno.ucf.scamdetection.internal.service

import java.util.Objects
import app.common.Event
import app.common.Outcome
import app.common.Outcomes
import app.common.Payload
import app.common.Seeds
import app.common.Store
import app.common.adjb
import app.common.adjr
import app.common.adms
import app.common.adne
import app.common.adng
import app.common.agaa

class ResultEmitter<T>(
    private val collector: agaa<in Boolean>,
    private val service: ScamDetectionService,
    private val store: Store,
    private val key: String
) : agaa<Any?> {

    override fun emit(value: Any?, completion: adms<in adjr>): Any? {
        val continuation: EmitContinuation
        // A high bit set on the label means the continuation came back through
        // EmitContinuation.invokeSuspend; adding Int.MIN_VALUE wraps around and clears that bit,
        // so the same object is reused. For example, label 1 with the high bit set becomes 1
        // again.
        if (completion is EmitContinuation && (completion.label and Int.MIN_VALUE) != 0) {
            continuation = completion
            continuation.label += Int.MIN_VALUE
        } else {
            continuation = EmitContinuation(this, completion)
        }
        val result = continuation.result
        val suspended = adne.COROUTINE_SUSPENDED
        // Forwards true for events handled here, false for none and deferred events
        var handled = true
        val downstream: agaa<in Boolean>
        when (continuation.label) {
            0 -> {
                if (result is adjb.aux) throw result.IconCompatParcelizer
                downstream = this.collector
                // Only state 0 reads value; on resume it is null and the saved label skips this
                // cast.
                val event = value as Event
                if (event is Event.None) {
                    handled = false
                } else if (event is Event.Deferred) {
                    val outcome = event.outcome as Outcome
                    val store = this.store
                    // The collector is saved and the label set before calling handleDeferred, so a
                    // resume lands in state 1 with the collector at hand.
                    continuation.downstream = downstream
                    continuation.label = 1
                    if (ScamDetectionService.handleDeferred(outcome, store, continuation) === suspended) {
                        return suspended
                    }
                    handled = false
                } else if (event is Event.Completed) {
                    ScamDetectionService.onCompleted(event.outcome as Outcome, key)
                } else if (event is Event.Reported) {
                    val args = arrayOfNulls<Any>(2)
                    Objects.toString(event.outcome)
                    Objects.toString(Outcomes.unwrap(event.outcome as Outcome))
                    // args carries the key and the unwrapped outcome as a Payload; four Seeds.next
                    // values are drawn in order and passed to dispatch.
                    args[0] = key
                    args[1] = Outcomes.unwrap(event.outcome as Outcome) as Payload
                    val first = Seeds.next()
                    val second = Seeds.next()
                    val third = Seeds.next()
                    ScamDetectionService.dispatch(second, args, Seeds.next(), first, third, -1508226599, 1508226608)
                } else if (event is Event.Closed) {
                    ScamDetectionService.onClosed(key)
                } else {
                    throw NoWhenBranchMatchedException()
                }
            }
            1 -> {
                downstream = continuation.downstream as agaa<in Boolean>
                if (result is adjb.aux) throw result.IconCompatParcelizer
                handled = false
            }
            2 -> {
                if (result is adjb.aux) throw result.IconCompatParcelizer
                return adjr.INSTANCE
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // The saved collector is cleared and the label set to 2 before forwarding, so a resume
        // after a suspended downstream emit returns at once.
        continuation.downstream = null
        continuation.label = 2
        if (downstream.emit(handled, continuation) === suspended) {
            return suspended
        }
        return adjr.INSTANCE
    }

    private class EmitContinuation(
        private val emitter: ResultEmitter<*>,
        completion: adms<*>?
    ) : adng(completion as adms<Any?>?) {
        var result: Any? = null
        var label = 0
        var downstream: Any? = null

        override fun invokeSuspend(result: Any?): Any? {
            this.result = result
            this.label = this.label or Int.MIN_VALUE
            return emitter.emit(null, this)
        }
    }
}

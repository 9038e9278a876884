/*
 * Runs a supplied block as a two-argument coroutine body and reports any failure for its key.
 * There are two states: 0 starts the block, and 1 resumes after the block suspended. Either way
 * the outcome goes through adjb.MediaBrowserCompatCustomActionResultReceiver, and a non-null value
 * from it is passed to ScamDetectionService.onFailure.
 */
@file:Suppress("UNCHECKED_CAST")

package com.telteno.ucf.scamdetection.internal.service

import app.common.adjb
import app.common.adjr
import app.common.adms
import app.common.adne
import app.common.adnr
import app.common.adok
import app.common.adoy
import app.common.adpy
import app.common.afvq

internal class ScamReportContinuation(
    private val key: String,
    block: adok<in adms<in adjr>, out Any?>,
    private val service: ScamDetectionService,
    completion: adms<in ScamReportContinuation>?
) : adnr(2, completion as adms<Any?>?), adoy<Any?, Any?, Any?> {
    private var label = 0
    private var scope: Any? = null
    private val block: adok<adms<in adjr>, Any?> = block as adok<adms<in adjr>, Any?>

    public override fun invokeSuspend(result: Any?): Any? {
        val suspended = adne.COROUTINE_SUSPENDED
        val startLabel = label
        // Any label other than 0 or 1 means the body was resumed without having been started.
        if (startLabel != 0 && startLabel != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        if (startLabel == 0 && result is adjb.aux) throw result.IconCompatParcelizer
        // Runs the block and turns any failure into a failed result
        val outcome: Any? = try {
            if (startLabel == 0) {
                // The label moves to 1 before the block runs, so a suspended block resumes into
                // the branch that checks its result.
                label = 1
                if (block.invoke(this) === suspended) {
                    return suspended
                }
            } else if (result is adjb.aux) {
                throw result.IconCompatParcelizer
            }
            adjb.RemoteActionCompatParcelizer(adjr.INSTANCE)
        } catch (e: Throwable) {
            // Every Throwable, whether raised by the block or rethrown from a resumed result, is
            // caught here and becomes an adjb.aux outcome instead of escaping.
            adpy.write(e, "")
            adjb.RemoteActionCompatParcelizer(adjb.aux(e))
        }
        val key = this.key
        val error = adjb.MediaBrowserCompatCustomActionResultReceiver(outcome)
        if (error != null) {
            ScamDetectionService.onFailure(key, error)
        }
        return adjr.INSTANCE
    }

    private fun invoke(scope: afvq, continuation: adms<in adjr>): Any? {
        return (create(scope, continuation) as ScamReportContinuation).invokeSuspend(adjr.INSTANCE)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return invoke(p1 as afvq, p2 as adms<in adjr>)
    }

    /**
     * The scope value is stored in scope, while the key, block and service carry over to the new
     * instance.
     */
    override fun create(value: Any?, completion: adms<*>): adms<adjr> {
        val continuation = ScamReportContinuation(key, block, service, completion as adms<in ScamReportContinuation>)
        continuation.scope = value
        return continuation as adms<adjr>
    }
}

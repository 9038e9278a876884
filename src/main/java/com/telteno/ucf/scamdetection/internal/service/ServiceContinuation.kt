/*
 * Holds the suspension state of a ScamDetectionService operation: invokeSuspend records the
 * resumed result, marks the label and calls ScamDetectionService.continueWork with this same
 * object, whose label, pending and result fields are public for it.
 */
@file:Suppress("UNCHECKED_CAST")

package com.telteno.ucf.scamdetection.internal.service

import app.common.adms
import app.common.adng

internal class ServiceContinuation(
    private val service: ScamDetectionService,
    completion: adms<in ServiceContinuation>?
) : adng(completion as adms<Any?>?) {
    @JvmField
    var label = 0

    @JvmField
    var pending: Any? = null

    @JvmField
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // The high bit tells the service to resume with this continuation
        this.label = this.label or Int.MIN_VALUE
        return ScamDetectionService.continueWork(service, this)
    }
}

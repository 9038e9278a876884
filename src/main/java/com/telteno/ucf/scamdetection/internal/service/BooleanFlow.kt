/*
 * Maps an upstream flow to Booleans by collecting it through a ResultEmitter that shares this
 * flow's service, store and key.
 */
package com.telteno.ucf.scamdetection.internal.service

import app.common.Store
import app.common.adjr
import app.common.adms
import app.common.adne
import app.common.afzy
import app.common.agaa

class BooleanFlow(
    private val upstream: afzy<*>,
    private val service: ScamDetectionService,
    private val store: Store,
    private val key: String
) : afzy<Boolean> {

    override fun collect(collector: agaa<in Boolean>, completion: adms<in adjr>): Any? {
        val result = upstream.collect(ResultEmitter<Any?>(collector, service, store, key), completion)
        // A suspended collection passes its marker up unchanged; otherwise collection has
        // finished.
        if (result === adne.COROUTINE_SUSPENDED) {
            return result
        }
        return adjr.INSTANCE
    }
}

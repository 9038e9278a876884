package com.telteno.ucf.scamdetection.internal.service

import android.content.Context
import app.common.SaltSource
import app.common.ScanRequest
import app.common.TaskResult

internal class BuildRequestCoroutine(
    private val service: ScamDetectionService,
    private val address: String,
    private val requestId: String,
    private val item: ScanRequest?,
    private val timeout: Long?) {

    suspend fun build(): TaskResult<*, *> {
        // The address check finishes before dispatch, and its response goes into the dispatch
        // arguments.
        val response = ScamDetectionService.accessScamChecker(service).checkAddress(address)
        val args = arrayOf<Any?>(service, response, requestId, address, item, timeout)
        // Both seeds are drawn in this order. The second is passed first.
        val firstSeed = SaltSource.next()
        val secondSeed = SaltSource.next()
        // The dispatch key is derived from a character of an application string resource
        val resourceKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952549).substring(0, 10)
            .codePointAt(2) + 1525281313
        // The cast throws ClassCastException if the dispatch returns something other than TaskResult.
        return ScamDetectionService.dispatch(secondSeed, args, SaltSource.next(), firstSeed, resourceKey,
            -1384916688, 1384916699) as TaskResult<*, *>
    }
}

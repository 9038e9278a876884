package com.telteno.ucf.scamdetection.internal.service

import android.content.Context
import app.common.CallSeed
import app.common.CallToken
import app.common.Item
import app.common.Result2

internal class BuildRequestCoroutine(
    private val service: ScamDetectionService,
    private val address: String,
    private val url: String,
    private val item: Item,
    private val timeout: Long?) {

    suspend fun build(): Result2 {
        // The address check finishes before dispatch, and its response goes into the dispatch
        // arguments.
        val response = ScamDetectionService.getScamCheckClient(service).checkAddress(address)
        val args = arrayOf<Any?>(service, response, url, address, item, timeout)
        // Both seeds are drawn in this order. The second is passed first.
        val firstSeed = CallSeed.next()
        val secondSeed = CallSeed.next()
        // The dispatch key is derived from a character of an application string resource
        val resourceKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952549).substring(0, 10)
            .codePointAt(2) + 1525281313
        // The cast throws ClassCastException if the dispatch returns something other than Result2.
        return ScamDetectionService.dispatchHidden(secondSeed, args, CallToken.current(), firstSeed, resourceKey,
            -1384916688, 1384916699) as Result2
    }
}

package com.telteno.ucf.services.cosmos

import o.BackendInfo
import o.ojv

/*
 *  Works with CosmosManager to get the backend update when subscribed.
 */
internal class BackendSettingsCoroutine(private val backendFlow: ojv<BackendInfo>,
                                        private val cosmosManager: CosmosManager) {
    suspend fun collect() {
        backendFlow.getAbbrMonthDayFormat(BackendApiCallback(cosmosManager))
    }
}

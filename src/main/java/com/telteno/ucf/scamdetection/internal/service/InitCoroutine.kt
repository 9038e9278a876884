/*
 * Wraps the service's one-time setup in a suspend call to ScamDetectionService.initialize.
 */
package com.telteno.ucf.scamdetection.internal.service

internal class InitCoroutine(
    private val service: ScamDetectionService) {

    suspend fun init() {
        ScamDetectionService.initialize(service)
    }
}

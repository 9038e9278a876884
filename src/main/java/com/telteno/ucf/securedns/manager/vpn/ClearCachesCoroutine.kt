/*
 * Suspends the caller while a start intent asks LocalVpnService to clear all DNS caches. The
 * intent carries a result receiver that holds the continuation.
 */
package com.telteno.ucf.securedns.manager.vpn

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Coroutine wrapper für das Löschen aller DNS-Caches.
 */
internal class ClearCachesCoroutine(private val context: Context) {
    suspend fun clear(): Result<Unit> {
        return suspendCoroutine { cont ->


            val resultReceiver = ServiceResultReceiver(cont, Handler(Looper.getMainLooper()))

            val intent = Intent(context, LocalVpnService::class.java).apply {
                action = "com.telteno.ucf.securedns.CLEAR_ALL_DNS_CACHES"
                putExtra("com.telteno.ucf.securedns.CACHE_CLEAR_COMPLETION_RECEIVER", resultReceiver)
            }

            // If startService throws, the continuation is resumed here with that failure.
            // Otherwise the receiver keeps it, and the coroutine stays suspended until it is
            // resumed.
            try {
                context.startService(intent)
            } catch (e: Exception) {
                // Ein Fehler beim Starten des Dienstes wird als fehlgeschlagenes Result zurückgegeben.
                cont.resume(Result.failure(e))
            }
        }
    }
}

package com.telteno.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/** Builds the intents that open a view of the app through its deep-link trampoline. */
class DeepLinkIntentProvider(private val context: Context) {
    enum class Target(val path: String) {
        TARGET_PRIVACY_VIEW("privacy"),
    }

    fun createIntent(view: Target, params: Bundle): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("ucf://${view.path}"), context, DeepLinkTrampolineActivity::class.java)
            .putExtras(params)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

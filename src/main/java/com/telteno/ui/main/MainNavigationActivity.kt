/*
 * Fills a single text view with the data URI of the intent that started or re-delivered the
 * activity, or with the app name when that intent has no data. onNewIntent stores the new intent
 * with setIntent, so later reads of intent match what is on screen.
 */
package com.telteno.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.telteno.ucf.securityapp.R

/** The launcher screen: it opens, and takes the deep link forwarded to it. */
class MainNavigationActivity : Activity() {
    private lateinit var content: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        content = TextView(this)
        setContentView(content)
        showDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        showDeepLink(intent)
    }

    private fun showDeepLink(intent: Intent) {
        content.text = intent.data?.toString() ?: getString(R.string.app_name)
    }
}

package com.telteno.ucf.scamdetection

import app.common.EventTracker
import app.common.Qualifiers
import app.common.ScamCheckBackend
import app.common.ScamChecker
import org.koin.dsl.module

/** What the scam-detection service reads from Koin: the backend client and its event tracker. */
val scamDetectionModule = module {
    single<ScamChecker> { ScamCheckBackend() }
    single(Qualifiers.serviceQualifier()) { EventTracker() }
}

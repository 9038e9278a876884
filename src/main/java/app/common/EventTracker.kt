package app.common

import android.util.Log

/** Records the service's analytics events. */
class EventTracker {
    fun track(event: ScanEvent, report: ErrorReport? = null) {
        Log.i("EventTracker", if (report == null) "$event" else "$event $report")
    }
}

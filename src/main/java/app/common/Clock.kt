package app.common

import java.util.Date

/** The time now. */
class Clock {
    fun now(): Date = Date()
}

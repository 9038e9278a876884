package app.common

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** Gives the named logger of a class. */
object LoggerProvider {
    @JvmStatic
    fun getLogger(owner: Class<*>): Logger = LoggerFactory.getLogger(owner)
}

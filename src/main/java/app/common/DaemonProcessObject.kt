package app.common

/** A process-wide object the daemon loader is given. */
class DaemonProcessObject private constructor() {
    companion object {
        private val INSTANCE = DaemonProcessObject()

        @JvmStatic
        fun getInstance(): DaemonProcessObject = INSTANCE
    }
}

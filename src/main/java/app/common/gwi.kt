package app.common

/** A process-wide object the daemon loader is given. */
class gwi private constructor() {
    companion object {
        private val INSTANCE = gwi()

        @JvmStatic
        fun RemoteActionCompatParcelizer(): gwi = INSTANCE
    }
}

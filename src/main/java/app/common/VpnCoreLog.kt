package app.common

/** Where the VPN core's log lines go; nothing is logged while no sink is set. */
object VpnCoreLog {
    @JvmField
    var sink: LogSink? = null

    fun interface LogSink {
        fun log(priority: Int, tag: String, msg: String)
    }
}

package app.common

/** Where the VPN layer hands its log lines: a level to filter by and one call a line. */
abstract class LogDelegate {
    abstract fun setLogLevel(level: Int)

    abstract fun log(level: Int, throwable: Throwable?, tag: String, message: String, vararg args: Any?)
}

package app.common

/** The SDK's daemon list: the classes the daemons service loads. */
class DaemonList(val daemons: List<Class<out ForegroundServiceHandler>>)

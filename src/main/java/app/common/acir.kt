package app.common

/** The SDK's daemon list: the classes the daemons service loads. */
class acir(val daemons: List<Class<out ForegroundServiceHandler>>)

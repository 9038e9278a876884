package app.common

/** Life events of the secure-DNS service, posted to the app's lifetime service. */
sealed class ServiceEvents {
    class Restarting : ServiceEvents()
    class Stopped : ServiceEvents()
    class Revoked : ServiceEvents()
}

/** Posts a service event in the layer's call form: the op is the sum of the two keys (first and fifth arguments). */
object ServiceEventBus {
    @JvmStatic
    fun dispatch(key: Int, saltOne: Int, args: Array<Any?>, saltTwo: Int, keyTwo: Int, saltThree: Int, saltFour: Int): Any? {
        when (key + keyTwo) {
            0 -> (args[0] as AppLifetimeServiceInterface).onServiceEvent(args[1] as ServiceEvents)
            else -> throw IllegalArgumentException("ServiceEventBus: no op ${key + keyTwo}")
        }
        return null
    }
}

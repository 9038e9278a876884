package app.common

/** Loads the daemons named by the SDK's daemon list. */
class DaemonLoader(private val registryEntry: DaemonRegistryEntry, private val daemonList: DaemonList, private val processObject: DaemonProcessObject) {
    fun load(): Collection<ForegroundServiceHandler> =
        daemonList.daemons.map { it.getDeclaredConstructor().newInstance() }
}

package unified.vpn.sdk

import app.common.adjb
import app.common.adjr
import app.common.adms
import app.common.adne
import app.common.adnr
import app.common.adoy
import app.common.agft

internal class StopDaemonsContinuation(
    private val registry: DaemonsService.DaemonRegistry,
    completion: adms<in StopDaemonsContinuation>?,
) : adnr(2, completion as adms<Any?>?), adoy {
    private var savedRegistry: Any? = null
    private var label: Int = 0
    private var savedMutex: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = adne.COROUTINE_SUSPENDED
        val owner: DaemonsService.DaemonRegistry
        val lock: agft
        when (label) {
            0 -> {
                if (result is adjb.aux) {
                    throw result.IconCompatParcelizer
                }
                lock = registry.mutex
                owner = registry
                savedMutex = lock
                savedRegistry = owner
                label = 1
                if (lock.RemoteActionCompatParcelizer(null, this) == suspended) {
                    return suspended
                }
            }
            1 -> {
                owner = savedRegistry as DaemonsService.DaemonRegistry
                lock = savedMutex as agft
                if (result is adjb.aux) {
                    throw result.IconCompatParcelizer
                }
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        try {
            DaemonsService.logger().MediaBrowserCompatCustomActionResultReceiver(null, "Stop daemons")
            for (daemon in owner.daemons) {
                daemon.write()
            }
        } finally {
            lock.RemoteActionCompatParcelizer(null)
        }
        return adjr.INSTANCE
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as adms<*>) as StopDaemonsContinuation).invokeSuspend(adjr.INSTANCE)
    }

    override fun create(value: Any?, completion: adms<*>): adms<adjr> {
        return StopDaemonsContinuation(registry, completion as adms<in StopDaemonsContinuation>) as adms<adjr>
    }
}

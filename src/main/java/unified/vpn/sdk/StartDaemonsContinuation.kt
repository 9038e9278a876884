package unified.vpn.sdk

import app.common.adjb
import app.common.adjr
import app.common.adms
import app.common.adne
import app.common.adnr
import app.common.adoy
import app.common.agft

internal class StartDaemonsContinuation(
    private val registry: DaemonsService.DaemonRegistry,
    completion: adms<in StartDaemonsContinuation>?,
) : adnr(2, completion as adms<Any?>?), adoy {
    private var savedMutex: Any? = null
    private var label: Int = 0
    private var savedRegistry: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = adne.COROUTINE_SUSPENDED
        val owner: DaemonsService.DaemonRegistry
        val lock: agft
        var loaded = false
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
            2 -> {
                owner = savedRegistry as DaemonsService.DaemonRegistry
                lock = savedMutex as agft
                try {
                    if (result is adjb.aux) {
                        throw result.IconCompatParcelizer
                    }
                } catch (e: Throwable) {
                    lock.RemoteActionCompatParcelizer(null)
                    throw e
                }
                loaded = true
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        if (!loaded) {
            try {
                savedMutex = lock
                savedRegistry = owner
                label = 2
                if (owner.loadDaemons(this) == suspended) {
                    return suspended
                }
            } catch (e: Throwable) {
                lock.RemoteActionCompatParcelizer(null)
                throw e
            }
        }
        try {
            DaemonsService.logger().MediaBrowserCompatCustomActionResultReceiver(null, "Start daemons")
            for (daemon in owner.daemons) {
                daemon.write(owner.service)
            }
        } catch (e: Throwable) {
            lock.RemoteActionCompatParcelizer(null)
            throw e
        }
        lock.RemoteActionCompatParcelizer(null)
        return adjr.INSTANCE
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as adms<*>) as StartDaemonsContinuation).invokeSuspend(adjr.INSTANCE)
    }

    override fun create(value: Any?, completion: adms<*>): adms<adjr> {
        return StartDaemonsContinuation(registry, completion as adms<in StartDaemonsContinuation>) as adms<adjr>
    }
}

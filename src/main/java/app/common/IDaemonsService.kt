package app.common

import android.os.Binder
import android.os.Bundle
import android.os.IInterface

/** The daemons service's binder interface: a command (daemon id, data, callback) for the daemons. */
interface IDaemonsService : IInterface {
    fun sendMessage(daemonId: Int, bundle: Bundle, callback: ServiceCallback)

    /** The service side of the interface. */
    abstract class Stub : Binder(), IDaemonsService {
        override fun asBinder(): Binder = this
    }
}

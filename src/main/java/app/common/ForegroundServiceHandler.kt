package app.common

import android.app.Service
import android.content.Context
import android.os.Bundle

/** A daemon of the daemons service: started with the service, stopped with it, and sent the commands for its id. */
interface ForegroundServiceHandler {
    /** The daemon id that commands are addressed to. */
    fun getDaemonId(): Int

    fun handleCommand(service: Service, bundle: Bundle, callback: ServiceCallback)

    fun attach(context: Context)

    fun cleanup()
}

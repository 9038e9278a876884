package app.common

import android.content.Context
import org.koin.core.context.GlobalContext

/** Whether the daemons can be loaded: the program's graph, which holds their list, is up. */
object DaemonsAvailability {
    @JvmStatic
    fun canLoad(context: Context): Boolean = GlobalContext.getOrNull() != null
}

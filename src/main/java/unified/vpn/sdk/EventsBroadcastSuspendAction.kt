/*
 * Supplies the coroutine body for the receiver's launch: invoke switches to Dispatchers.IO and
 * runs a SessionConnection, built from the captured session and intent, as the block, suspending
 * until it finishes.
 */
package unified.vpn.sdk

import android.content.Intent
import app.common.SessionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EventsBroadcastSuspendAction(
    private val sessionInfo: SessionInfo,
    private val intent: Intent
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(
            Dispatchers.IO,
            SessionInfo.SessionConnection(sessionInfo, intent, null)
        )
    }
}

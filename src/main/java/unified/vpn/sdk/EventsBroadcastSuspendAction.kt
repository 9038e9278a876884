package unified.vpn.sdk

import android.content.Intent
import app.common.CoroutineBuilders
import app.common.DispatcherProvider
import app.common.SessionInfo
import kotlinx.coroutines.CoroutineScope

internal class EventsBroadcastSuspendAction(
    private val sessionInfo: SessionInfo,
    private val intent: Intent
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        CoroutineBuilders.withContext(
            DispatcherProvider.dispatcher(),
            SessionInfo.SessionConnection(sessionInfo, intent, null)
        )
    }
}

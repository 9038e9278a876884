// Stand-in for the push service (not rebuilt): it answers from what it was sent. No credentials: 401; no
// sender id: 400; unreachable (as a test sets it): a transport failure; else a client id made from the request.
package app.common

import java.io.IOException
import java.util.UUID

class PushService {
    @Volatile
    var reachable: Boolean = true

    fun register(senderId: String?, credentials: String?, callback: PushCallback) = answer(senderId, credentials, callback) {
        callback.onSuccess(UUID.nameUUIDFromBytes("$senderId/$credentials".toByteArray()).toString())
    }

    fun unregister(clientId: String?, credentials: String?, callback: PushCallback) = answer(clientId, credentials, callback) {
        callback.onSuccess(null)
    }

    private fun answer(id: String?, credentials: String?, callback: PushCallback, success: () -> Unit) = when {
        !reachable -> callback.onFailure(IOException("push service unreachable"))
        credentials.isNullOrEmpty() -> callback.onError(401, "credentials missing or expired")
        id.isNullOrEmpty() -> callback.onError(400, "id missing")
        else -> success()
    }
}

// Stand-in for the push service's message processor (the push service is not rebuilt): it takes a message
// intent and answers RESULT_OK for a message that carries data, an error for one that carries none.
package common

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

class MessageProcessor(private val context: Context) {
    fun process(intent: Intent): Future<Int> {
        val result = CompletableFuture<Int>()
        if (intent.extras.let { it == null || it.isEmpty }) {
            result.completeExceptionally(IllegalArgumentException("message without data"))
        } else {
            result.complete(Activity.RESULT_OK)
        }
        return result
    }
}

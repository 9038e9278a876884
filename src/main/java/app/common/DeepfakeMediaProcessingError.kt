/*
 * Models each failure as its own subclass. Every case carries a message, and every case but
 * NetworkOffline also carries a transaction id and an error code.
 */
package app.common

/** Why a media item could not be checked for deepfakes. */
sealed class DeepfakeMediaProcessingError {
    abstract val message: String?
    open val transactionId: String? = null
    /**
     * transactionId and errorCode default to null, so NetworkOffline reports neither. The other
     * cases override both from their constructors.
     */
    open val errorCode: String? = null

    data class NetworkOffline(override val message: String?) : DeepfakeMediaProcessingError()
    data class InvalidMedia(override val message: String?, override val transactionId: String?, override val errorCode: String?) : DeepfakeMediaProcessingError()
    data class UnsupportedFormat(override val message: String?, override val transactionId: String?, override val errorCode: String?) : DeepfakeMediaProcessingError()
    data class FileSizeTooLarge(override val message: String?, override val transactionId: String?, override val errorCode: String?) : DeepfakeMediaProcessingError()
    data class QuotaExhausted(override val message: String?, override val transactionId: String?, override val errorCode: String?) : DeepfakeMediaProcessingError()
    data class Timeout(override val message: String?, override val transactionId: String?, override val errorCode: String?) : DeepfakeMediaProcessingError()
    data class TooManyRequests(override val message: String?, override val transactionId: String?, override val errorCode: String?) : DeepfakeMediaProcessingError()
    data class Unknown(override val message: String?, override val transactionId: String?, override val errorCode: String?) : DeepfakeMediaProcessingError()
    /**
     * Unlike the other cases, this constructor puts errorCode before transactionId, and only this
     * case adds a nullable HTTP code. Positional calls must follow this order.
     */
    data class ErrorResponse(override val message: String?, val httpCode: Int?, override val errorCode: String?, override val transactionId: String?) : DeepfakeMediaProcessingError()
}

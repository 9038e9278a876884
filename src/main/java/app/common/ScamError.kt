package app.common

/** Why a scam-detection task or a call to the scam-check backend failed. */
open class ScamError(val message: String, val code: Int = 0, val diagnostic: String? = null) {
    fun code(): String = javaClass.simpleName
    fun description(): String = message
    fun statusCode(): Int = code

    class Generic(message: String) : ScamError(message)
    class Rejected : ScamError("The task was rejected.")
    class Timeout : ScamError("The request timed out.")
    class Http(val statusCode: Int, message: String) : ScamError(message, statusCode)

    override fun toString(): String = "${code()}($code, $message)"
}

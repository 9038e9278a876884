package app.common

enum class ResponseType { NORMAL, TIMEOUT }

enum class ErrorSeverity { MINOR, MAJOR }

/** Details that go with an analytics event about a failure. */
data class ErrorReport(
    val message: String?,
    val code: String?,
    val diagMessage: String?,
    val priority: ResponseType,
    val diagCategory: ErrorSeverity,
    val diagVersion: Int,
)

object ErrorReports {
    @JvmStatic
    fun create(message: String?, code: String?, diagMessage: String?, priority: ResponseType,
               diagCategory: ErrorSeverity, diagVersion: Int) =
        ErrorReport(message, code, diagMessage, priority, diagCategory, diagVersion)

    /** Server-side and unexpected failures are major; a request the backend refused is minor. */
    @JvmStatic
    fun severityOf(error: ScamError): ErrorSeverity =
        if (error is ScamError.Http && error.statusCode < 500) ErrorSeverity.MINOR else ErrorSeverity.MAJOR

    /** A verdict of high risk is major. */
    @JvmStatic
    fun severityOf(verdict: ScanVerdict): ErrorSeverity =
        if (verdict.getRiskLevel() >= 50) ErrorSeverity.MAJOR else ErrorSeverity.MINOR
}

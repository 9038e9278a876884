package common

/** An error as the app reports it: its area, its group and a log text that may hold personal data. */
interface ErrorReport {
    val area: String
    val group: String
    val inappropriateLog: String?
}

data class BasicErrorReport(
    override val area: String,
    override val group: String,
    override val inappropriateLog: String? = null,
) : ErrorReport

/** Something that can be reported as an error. */
interface ErrorReportSource {
    val error: ErrorReport
}

/** The details of a protection subsystem's error. */
interface ErrorDetails {
    val subsystem: String
    val type: String
    val message: String
}

data class ErrorDetailsImpl(
    override val subsystem: String,
    override val type: String,
    override val message: String,
) : ErrorDetails

interface ProtectionError {
    val errorDetails: ErrorDetails
}

/** Masks the parts of a message that may identify a user: URLs, e-mail addresses and IP addresses. */
object Redactor {
    private val sensitive = Regex(
        "[a-zA-Z][a-zA-Z0-9+.-]*://\\S+|[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+|\\b\\d{1,3}(\\.\\d{1,3}){3}\\b"
    )

    @JvmStatic
    fun redact(message: String, replacement: String): String = sensitive.replace(message, replacement)
}

package app.common

/** Patterns for URL handling. */
object Patterns {
    private val URL_SCHEME = Regex("^[A-Za-z][A-Za-z0-9+.-]*://")

    /** Matches a URL that starts with a scheme, such as `https://`. */
    fun urlSchemeRegex(): Regex = URL_SCHEME
}

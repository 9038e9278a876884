package app.common

/** The browser protections, each stored under its [key]. */
enum class ProtectionType {
    BROWSING_PROTECTION,
    BANKING_PROTECTION,
    SHOPPING_PROTECTION;

    val key: String get() = name
}

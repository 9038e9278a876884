package app.common

/** The kinds of quick action; INVALID stands for an action string that names none. */
enum class QuickActionType { URL, CALL, DEEPLINK, ADD_DEVICES, SCAM_SCANNER, INVALID }

/** One quick action as the customization JSON carries it. */
data class QuickActionDTO(
    val title: String?,
    val actionString: String?,
    val action: QuickActionType,
    val iconUrlLight: String?,
    val iconUrlDark: String?,
    val playStoreUrl: String?
)

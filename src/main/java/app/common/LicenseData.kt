/*
 * Holds the doorman's licence answer as nested nullable data classes: the licence's expiry and
 * state, the client data with per-feature flags or credit counts, and the user with its
 * permissions. A section or feature that is absent stays null.
 */
package app.common

/** What the doorman says of this client: its licence, its client data and its user. */
data class LicenseData(val license: LicenseInfo?, val clientData: ClientData?, val user: UserData?) {
    /**
     * expires and state are kept as the raw strings the doorman sends, without parsing.
     */
    data class LicenseInfo(val expires: String?, val state: String?)

    data class ClientData(
        val fcmSenderId: String?,
        val features: Features?,
        val productVariant: String?,
        val productId: Int?,
        val tenantId: String?,
    ) {
        /** The licensed features, one slot a feature (null when not listed). */
        data class Features(
            val vpn: Feature?,
            val eppAntivirus: Feature?,
            val eppBankingProtection: Feature?,
            val eppBrowsingProtection: Feature?,
            val eppTrustedShopping: Feature?,
            val eppFamilyRules: Feature?,
            val vpnAll: Feature?,
            val vpnMobile: Feature?,
            val vpnLocationSelect: Feature?,
            val vpnChildProfiles: Feature?,
            val vpn2: Feature?,
            val passwordManagement: Feature?,
            val passwordSync: Feature?,
            val identityInsurance: Feature?,
            val identityProtection: Feature?,
            val profileLogin: Feature?,
            val eppSafeWifi: Feature?,
            val breachNews: Feature?,
            val socialMediaMonitoring: Feature?,
            val personalDataCleanup: Feature?,
            val personas: FeatureCredits?,
            val passwordVault: Feature?,
            val eppPrivacyAdvisor: Feature?,
            val eppSmsProtection: Feature?,
            val eppPasscodeCheck: Feature?,
            val emailProtection: Feature?,
            val whatsappProtection: Feature?,
            val rcsProtection: Feature?,
            val instagramMessengerProtection: Feature?,
            val deepfakeDetection: Feature?,
            val deepfakeDetectionImages: FeatureCredits?,
            val deepfakeDetectionVideos: FeatureCredits?,
            val scamDetection: Feature?,
            val creditMonitoring: Feature?,
            val someApiProxy: Feature?,
            val securityNews: Feature?,
        ) {
            // Holds the on/off state of a listed feature. Comparing it with a null slot tells a
            // disabled feature from an unlisted one.
            data class Feature(val enabled: Boolean)

            // The personas slot and the two deepfake detection media slots use this credit total
            // instead of an on/off flag.
            data class FeatureCredits(val totalCredits: Int)
        }
    }

    /**
     * permissions is nullable, so callers must tell a missing set from an empty one.
     */
    data class UserData(val userUuid: String?, val permissions: Set<UserPermission>?)
}

/** A permission of the user, by the value the doorman sends. */
enum class UserPermission(val value: String) {
    ;

    companion object {
        /**
         * Returns the first constant whose value equals the string exactly, case-sensitively, or
         * null when none matches.
         */
        fun fromValue(value: String): UserPermission? = entries.firstOrNull { it.value == value }
    }
}

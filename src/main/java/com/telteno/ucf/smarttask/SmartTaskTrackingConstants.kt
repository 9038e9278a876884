/*
 * Holds compile-time string constants, plus one integer, that name smart tasks, task actions, card
 * modes, events and tracked views. Because they are const val, Kotlin copies each value into every
 * place that uses it, so a changed value takes effect only where that code is compiled again.
 * Strings already stored or sent under an old value will not match a new one. Every value in the
 * object is distinct, so no two constants compare equal. Several values do not mirror their
 * constant names, so look up a stored or logged string by its value.
 */
package com.telteno.ucf.smarttask

object SmartTaskTrackingConstants {

    const val SMART_TASK_EULA_UPDATED = "eula_changed"

    /**
     * Expiring and expired differ only in their endings, so any match must compare the whole
     * string.
     */
    const val SMART_TASK_NO_SUBSCRIPTION = "no_subscription"
    const val SMART_TASK_SUBSCRIPTION_EXPIRING = "subscription_expiring"
    const val SMART_TASK_SUBSCRIPTION_EXPIRED = "subscription_expired"
    const val SMART_TASK_PRIVACY_VPN_INTRO = "privacy_vpn_intro"
    const val SMART_TASK_PRIVACY_VPN_BATTERY_SETTINGS = "privacy_vpn_battery_settings"
    /**
     * The extra space after the equals sign is only layout; the value itself has no leading space.
     */
    const val SMART_TASK_PRIVACY_VPN2_MIGRATION_WAITING =  "privacy_vpn2_migration_waiting"
    const val SMART_TASK_PRIVACY_VPN2_MIGRATION_COMPLETED =  "privacy_vpn2_migration_completed"
    const val SMART_TASK_CHROME_PROTECTION_INTRO = "chrome_protection_intro"
    const val SMART_TASK_CHROME_ACCESSIBILITY_PERMISSION =
            "chrome_accessibility_permission"
    const val SMART_TASK_CHROME_OVERLAY_PERMISSION = "chrome_overlay_permission"
    /**
     * These four notification permission values share one prefix and differ only in their last
     * word.
     */
    const val SMART_TASK_NOTIFICATION_PERMISSION_ACTIVATION =
            "notification_permission_activation"
    const val SMART_TASK_NOTIFICATION_PERMISSION_SAFE_WIFI =
            "notification_permission_safe_wifi"
    const val SMART_TASK_NOTIFICATION_PERMISSION_ANTIVIRUS =
            "notification_permission_antivirus"
    const val SMART_TASK_NOTIFICATION_PERMISSION_NON_MANDATORY =
            "notification_permission_non_mandatory"
    const val SMART_TASK_SAFE_WIFI_INTRO = "safe_wifi_intro"
    const val SMART_TASK_ENABLE_VPN_AUTO_CONNECT = "enable_vpn_auto_connect"
    const val SMART_TASK_DNS_CONTENT_FILTERING = "dns_content_filtering"
    /**
     * The value is vault_intro, without the word password that the constant name carries.
     */
    const val SMART_TASK_PASSWORD_VAULT_INTRO = "vault_intro"
    const val SMART_TASK_ENABLE_AUTOFILL = "enable_autofill"
    /**
     * Unlike the task values above, these six values start with smart_task_, so none of them can
     * equal a task value defined here.
     */
    const val SMART_TASK_LINK_ACTION = "smart_task_link_action"
    const val SMART_TASK_HIDE_ACTION = "smart_task_hide_action"
    const val SMART_TASK_HIDE_TYPE = "smart_task_hide_type"
    const val SMART_TASK_PRIMARY_ACTION = "smart_task_primary_action"
    const val SMART_TASK_SECONDARY_ACTION = "smart_task_secondary_action"
    const val SMART_TASK_VIEW = "smart_task_view"
    /**
     * The value is just mode; the next three constants hold the mode words onboarding, small and
     * expanded.
     */
    const val SMART_TASK_CARD_MODE = "mode"
    const val SMART_TASK_CARD_MODE_ONBOARDING = "onboarding"
    const val SMART_TASK_CARD_MODE_SMALL = "small"
    const val SMART_TASK_CARD_MODE_EXPANDED = "expanded"
    const val SMART_TASK_CARD_VIEW_SPEC_VERSION = "view_spec_version"
    /**
     * The only constant here that is an Int, so code that expects a String has to convert it.
     */
    const val SMART_TASK_CARD_VIEW_SPEC_VERSION_1 = 1
    /**
     * The values dismissed and show_again do not repeat the words permanently and temporarily from
     * their constant names.
     */
    const val SMART_TASK_HIDE_TYPE_PERMANENTLY = "dismissed"
    const val SMART_TASK_HIDE_TYPE_TEMPORARILY = "show_again"
    const val SMART_TASK_XIAOMI_SETTINGS = "xiaomi_activation_settings"
    const val SMART_TASK_IDENTITY_MONITORING_INTRO = "id_monitoring_intro"
    /**
     * These values share the id_monitoring_ prefix, and the email ones differ only in the
     * _breaches ending.
     */
    const val SMART_TASK_IDM_BREACHES = "id_monitoring_breaches"
    const val SMART_TASK_IDM_EMAIL_VERIFICATION = "id_monitoring_unverified_email"
    const val SMART_TASK_IDM_EMAIL_VERIFICATION_BREACHES =
            "id_monitoring_unverified_email_breaches"
    const val SMART_TASK_CREATE_RECOVERY_CODE = "create_recovery_code"
    const val SMART_TASK_IDM_CRITICAL_BREACHES = "id_monitoring_critical_breaches"
    const val SMART_TASK_ENABLE_SAFE_WIFI = "enable_safe_wifi"
    /**
     * These four event values share the smart_task_ prefix and the _event ending.
     */
    const val SMART_TASK_CREATE_EVENT = "smart_task_create_event"
    const val SMART_TASK_DELETE_EVENT = "smart_task_delete_event"
    const val SMART_TASK_DELETE_ALL_EVENT = "smart_task_delete_all_event"
    const val SMART_TASK_HIDE_EVENT = "smart_task_hide_event"
    const val SMART_TASK_SYNC_INCOMPLETE = "sync_incomplete"

    const val SMART_TASK_APP_SHUTDOWN_BY_SYSTEM = "app_shutdown_by_system"
    const val SMART_TASK_LOCATION_PERMISSION = "location_permission"
    /**
     * The expired value is the future value with _expired added, a pattern the sidegrade, app
     * version and OS version pairs below follow too.
     */
    const val SMART_TASK_UPDATE_SERVICE_END_OF_LIFE_IN_FUTURE = "update_app_end_of_life"
    const val SMART_TASK_UPDATE_SERVICE_END_OF_LIFE_EXPIRED ="update_app_end_of_life_expired"
    /**
     * The value keeps a capital S in Settings, so a case-sensitive comparison must use that exact
     * spelling.
     */
    const val SMART_TASK_XIAOMI_AUTO_START_SETTINGS = "xiaomi_auto_start_Settings"
    const val SAFE_WIFI_VIEW = "safe_wifi_view"
    const val SMART_TASK_FILE_ACCESS_PERMISSION = "file_access_permission"
    const val SMART_TASK_PRIVATE_SPACE = "private_space"
    const val SMART_TASK_SMS_PROTECTION = "sms_protection"
    const val SMART_TASK_SCAM_PROTECTION_INTRO = "scam_protection_intro"
    const val SMART_TASK_HARMFUL_MESSAGE_DETECTED = "harmful_message_detected"
    const val SMART_TASK_ENABLE_MESSAGE_PROTECTION = "enable_message_protection"
    const val SMART_TASK_UPDATE_SERVICE_REQUIRE_SIDE_GRADE_IN_FUTURE="update_require_sidegrade"
    const val SMART_TASK_UPDATE_SERVICE_REQUIRE_SIDE_GRADE_EXPIRED="update_require_sidegrade_expired"
    const val SMART_TASK_UPDATE_SERVICE_LATEST_UPDATE_CRITICAL_EXPIRED = "update_critical_expired"
    /**
     * Unlike its critical neighbour, this value has no _expired ending, though the constant name
     * ends in EXPIRED.
     */
    const val SMART_TASK_UPDATE_SERVICE_LATEST_UPDATE_NON_CRITICAL_EXPIRED = "update_non_critical"
    const val SMART_TASK_UPDATE_SERVICE_SUPPORTED_APP_VERSION_IN_FUTURE = "update_app_not_supported"
    const val SMART_TASK_UPDATE_SERVICE_SUPPORTED_APP_VERSION_EXPIRED = "update_app_not_supported_expired"
    const val SMART_TASK_UPDATE_SERVICE_SUPPORTED_OS_VERSION_IN_FUTURE = "update_os_outdated"
    const val SMART_TASK_UPDATE_SERVICE_SUPPORTED_OS_VERSION_EXPIRED = "update_os_outdated_expired"
    const val SMART_TASK_CONTACTS_PERMISSION = "contact_permission"
    const val SMART_TASK_UNSAFE_WIFI_DETECTED_VPN_AVAILABLE = "unsafe_wifi_detected_vpn_available"
    const val SMART_TASK_UNSAFE_WIFI_DETECTED_NO_VPN_AVAILABLE = "unsafe_wifi_detected_no_vpn_available"
    /**
     * The value update_master_password shares no words with the constant name.
     */
    const val SMART_TASK_REMOTE_PASSWORD_UPDATED = "update_master_password"
    const val SMART_TASK_LOST_ACCESSIBILITY_PERMISSION = "accessibility_permissions_are_lost"
    const val SMART_TASK_AV_OFF = "av_off"
    const val SMART_TASK_TURN_ON_DEVICE_LOCATION = "turn_on_device_location"
    /**
     * The constant name lacks the SMART_TASK_ prefix, though it sits among task values written in
     * the same style.
     */
    const val DEVICE_LOCK_NOT_ENABLED = "device_lock_not_enabled"
    const val SMART_TASK_APP_SHUTDOWN_BY_USER = "app_shutdown_by_user"
    const val SMART_TASK_ANTIVIRUS_INTRO = "antivirus_intro"
    const val SMART_TASK_INFECTION_DETECTED = "infection_detected"

    /**
     * These values begin with dns_content_filtering, which is itself a value above, so only an
     * exact comparison tells them apart.
     */
    const val SMART_TASK_DNS_CONTENT_FILTERING_SYSTEM_PRIVATE_DNS_MODE_ACTIVE = "dns_content_filtering_system_private_dns_mode_active"
    const val SMART_TASK_DNS_CONTENT_FILTERING_ONBOARDING_DNS_CONFIGURATION_INTERRUPTED = "dns_content_filtering_onboarding_dns_configuration_interrupted"

    const val SMART_TASK_DNS_CONTENT_FILTERING_ONBOARDING_PROFILE_SETTING_INTERRUPTED = "dns_content_filtering_onboarding_profile_setting_interrupted"

    /**
     * Constants for Tracking
     */
    const val ALL_TASKS_VIEW = "all_tasks_view"
    /**
     * This value has no _view ending, unlike the other view constants in this group.
     */
    const val PASSWORD_VAULT_VIEW = "password_vault"
    const val CHROME_PROTECTION_VIEW = "chrome_protection_view"
    const val AV_VIEW = "antivirus_view"
    const val STATUS_VPN_VIEW = "status_vpn_view"
    const val MAIN_VIEW = "main_view"
    const val IDENTITY_MONITORING_VIEW = "identity_monitoring_view"
    const val ONBOARDING_VIEW = "onboarding_view"
    const val SHOW_IN_VIEW = "show_in_view"
    /**
     * The value is just people_view; the devices part of the name is not in it.
     */
    const val PEOPLE_AND_DEVICES_VIEW = "people_view"
    /**
     * The value task_type matches no view or task value in this object.
     */
    const val TASK_TYPE = "task_type"
    /**
     * The value says safe_browsing while the constant name says SECURE_BROWSING.
     */
    const val SECURE_BROWSING_FEATURE_VIEW = "safe_browsing_feature_view"
    const val SCAM_PROTECTION_VIEW = "scam_protection_view"
    const val MESSAGE_PROTECTION_VIEW = "message_protection_view"
}

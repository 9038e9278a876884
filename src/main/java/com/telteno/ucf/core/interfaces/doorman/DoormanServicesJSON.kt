/*
 * Models a JSON reply that grants the app its service endpoints and its license, and turns it into
 * the app's own ServiceApis and LicenseData types. Gson reads keys into these nested data classes
 * by property name, or by the @SerializedName key where one is given. Callers then take two paths:
 * AllowedApis.toServiceApi() builds the endpoint set, and the top-level toLicenseData() builds
 * license, client and user data. Both conversions only read immutable fields and build new
 * objects, so they keep no state and may be called in any order or more than once. Absent sections
 * become null results through safe calls rather than failing.
 */
package com.telteno.ucf.core.interfaces.doorman

import app.common.LicenseData
import app.common.ServiceApis
import app.common.UserPermission
import com.google.gson.annotations.SerializedName

data class DoormanServicesJSON(
        val allowed_apis: AllowedApis,
        val denied_apis: ArrayList<String>,
        val license: License?,
        val license_client_data: LicenseClientData?,
        val user: User?
) {
    data class AllowedApis(
            val dis2: Dis2?,
            val fate: Fate?,
            val ucfvpn: Ucfvpn?,
            val fsvpn2: Fsvpn2?,
            val push: Push?,
            val safeavenue: SafeAvenue?,
            val sensesdk: SenseSdk?,
            val passwordManagement: PasswordManagement?,
            @SerializedName("fs-us") val updateService: UpdateService?,
            val mitm: Mitm?,
            val idprot: IdentityMonitoring?,
            @SerializedName("identity_insurance") val identityInsurance: IdentityInsurance?,
            val breachNews: BreachNews?,
            val saferpass: SaferPass?,
            @SerializedName("social_media_monitoring") val socialMediaMonitoring: SocialMediaMonitoring?,
            @SerializedName("personal_data_cleanup") val personalDataCleanup: PersonalDataCleanup?,
            val urlProtection: UrlProtection?,
            @SerializedName("sms_protection") val smsProtection: SMSProtection?,
            @SerializedName("secure_dns") val secureDns: SecureDns?,
            @SerializedName("email_armor") val emailProtection: EmailProtection?,
            @SerializedName("deepfake_detection") val deepfakeDetection: DeepfakeDetection?,
            @SerializedName("some_api_proxy") val someApiProxy: SomeApiProxy?,
            @SerializedName("financial_protection") val financialProtection: FinancialProtection?,
            @SerializedName("scam_detection") val scamDetection: ScamDetection?,
            @SerializedName("app_activation") val appActivation: AppActivation?,
            @SerializedName("iapsv2") val iapsV2: IapsV2?,
            @SerializedName("security_news") val securityNews: SecurityNews?,
            @SerializedName("asset_mapper") val assetMapper: AssetMapper?,
            @SerializedName("att_proxy") val attProxy: AttProxy?
    ) {
        // Arguments are positional, so their order must match the ServiceApis constructor; it does
        // not follow the declaration order above, for example someApiProxy comes after
        // scamDetection here. Example: a reply with only a push entry yields a ServiceApis whose
        // push slot holds a ServiceApis.Push and whose other slots are all null.
        fun toServiceApi() =
                ServiceApis(
                        dis2?.toServiceApi(),
                        fate?.toServiceApi(),
                        ucfvpn?.toServiceApi(),
                        fsvpn2?.toServiceApi(),
                        push?.toServiceApi(),
                        safeavenue?.toServiceApi(),
                        sensesdk?.toServiceApi(),
                        passwordManagement?.toServiceApi(),
                        updateService?.toServiceApi(),
                        mitm?.toServiceApi(),
                        idprot?.toServiceApi(),
                        identityInsurance?.toServiceApi(),
                        breachNews?.toServiceApi(),
                        saferpass?.toServiceApi(),
                        socialMediaMonitoring?.toServiceApi(),
                        personalDataCleanup?.toServiceApi(),
                        urlProtection?.toServiceApi(),
                        smsProtection?.toServiceApi(),
                        secureDns?.toServiceApi(),
                        emailProtection?.toServiceApi(),
                        deepfakeDetection?.toServiceApi(),
                        financialProtection?.toServiceApi(),
                        scamDetection?.toServiceApi(),
                        someApiProxy?.toServiceApi(),
                        appActivation?.toServiceApi(),
                        iapsV2?.toServiceApi(),
                        securityNews?.toServiceApi(),
                        assetMapper?.toServiceApi(),
                        attProxy?.toServiceApi()
                )

        // Gives the shared shape of one endpoint entry inside any service block; headers and
        // params may be left out of the JSON.
        data class Api(
                val ttl: Int,
                val renew_after: Int,
                val serviceUrl: String,
                val headers: HashMap<String, String>?,
                val params: HashMap<String, String>?
        ) {
            // Swaps missing headers or params for new empty maps, so an Endpoint is never built
            // with null maps. Example: serviceUrl "u", headers null and params {"k":"v"} give
            // Endpoint("u", empty map, {"k":"v"}).
            fun toServiceApi() =
                    ServiceApis.Endpoint(
                            serviceUrl,
                            headers ?: HashMap(),
                            params ?: HashMap()
                    )
        }

        // Services with a single optional endpoint follow this pattern. The wrapper is null when
        // the service key is absent, and the slot inside it is null when only the endpoint key is
        // absent, so users of ServiceApis.Dis2 may meet either case.
        data class Dis2(
                val analytics: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.Dis2(analytics?.toServiceApi())
        }

        // registration and uninstall are separate keys, so one may be present without the other
        // and each converts on its own.
        data class Fate(
                val registration: Api?,
                val uninstall: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.Fate(
                            registration?.toServiceApi(),
                            uninstall?.toServiceApi()
                    )
        }

        data class Ucfvpn(
                val consumer: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.Ucfvpn(
                            consumer?.toServiceApi()
                    )
        }

        data class Fsvpn2(
                val activate: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.Fsvpn2(
                            activate?.toServiceApi()
                    )
        }

        data class Push(
                val register: Api?,
                val unregister: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.Push(
                            register?.toServiceApi(),
                            unregister?.toServiceApi()
                    )
        }

        // Has three independent endpoints, each converted on its own, so any mix of them may be
        // null in the result.
        data class SafeAvenue(
                val frea: Api?,
                val aveui: Api?,
                val actify: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.SafeAvenue(
                            frea?.toServiceApi(),
                            aveui?.toServiceApi(),
                            actify?.toServiceApi()
                    )
        }

        data class SenseSdk(
                val ddr_epp: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.SenseSdk(
                            ddr_epp?.toServiceApi()
                    )
        }

        // The JSON key is passwordManagement in camelCase, unlike the snake_case keys pinned by
        // @SerializedName elsewhere, so this property name must stay as it is.
        data class PasswordManagement(
            val api: Api?
        ) {
            fun toServiceApi() =
                ServiceApis.PasswordManagement(
                    api?.toServiceApi()
                )
        }

        // Read from the "fs-us" key, which is not a valid Kotlin identifier and so needs the
        // @SerializedName on the matching property in AllowedApis.
        data class UpdateService(
                val api: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.UpdateService(
                            api?.toServiceApi()
                    )
        }

        data class Mitm(
                val config: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.Mitm(
                            config?.toServiceApi()
                    )
        }

        data class IdentityMonitoring(
                val api: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.IdentityMonitoring(
                            api?.toServiceApi()
                    )
        }

        data class IdentityInsurance(
                val api: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.IdentityInsurance(
                            api?.toServiceApi()
                    )
        }

        // content_publisher and content_publisher_cdn are converted separately, so either may be
        // null in ServiceApis.BreachNews.
        data class BreachNews(
                val content_publisher: Api?,
                val content_publisher_cdn: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.BreachNews(
                            content_publisher?.toServiceApi(),
                            content_publisher_cdn?.toServiceApi()
                    )
        }

        // Unlike the other services, its second member apis is not an endpoint but a block of
        // extra arguments with its own converter.
        data class SaferPass(
                val sso: Api?,
                val apis: Apis?
        ) {
            fun toServiceApi() =
                    ServiceApis.SaferPass(
                            sso?.toServiceApi(),
                            apis?.toServiceApi()
                    )

            data class Apis(
                val ttl: Int,
                val renew_after: Int,
                val external_arguments: HashMap<String, String>?
            ) {
                // Replaces a missing external_arguments with an empty map, so
                // ServiceApis.SaferPass.Apis never receives null even when the JSON block has only
                // timing fields.
                fun toServiceApi() =
                    ServiceApis.SaferPass.Apis(
                        external_arguments ?: emptyMap()
                    )
            }
        }

        data class SocialMediaMonitoring(
                val smm: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.SocialMediaMonitoring(
                            smm?.toServiceApi()
                    )
        }

        data class PersonalDataCleanup(
                val pdc: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.PersonalDataCleanup(
                            pdc?.toServiceApi()
                    )
        }

        // android and omit_android are read from two separate keys and passed in that order; both
        // are Endpoint values, so swapping them would still compile but would route each URL to
        // the other's slot.
        data class UrlProtection(
                val android: Api?,
                val omit_android: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.UrlProtection(
                            android?.toServiceApi(),
                            omit_android?.toServiceApi()
                    )
        }

        // Named SMSProtection here but converts to ServiceApis.SmsProtection; it is read from the
        // sms_protection key.
        data class SMSProtection(
                val android: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.SmsProtection(
                            android?.toServiceApi()
                    )
        }

        data class SecureDns(
                val android: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.SecureDns(
                            android?.toServiceApi()
                    )
        }

        // Read from the email_armor key, although the class is named EmailProtection here and in
        // ServiceApis.
        data class EmailProtection(
                val api: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.EmailProtection(
                            api?.toServiceApi()
                    )
        }

        // Read from the some_api_proxy key; its one endpoint sits under the inspect key.
        data class SomeApiProxy(
                val inspect: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.SomeApiProxy(
                            inspect?.toServiceApi()
                    )
        }

        // api and app keep this order in ServiceApis.DeepfakeDetection. Since both are Endpoint
        // values, swapping the arguments would still compile but would mix up the two URLs.
        data class DeepfakeDetection(
                val api: Api?,
                val app: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.DeepfakeDetection(
                            api?.toServiceApi(),
                            app?.toServiceApi()
                    )
        }

        // credit_monitoring and finance_monitoring are independent, so either may be null in the
        // result.
        data class FinancialProtection(
                val credit_monitoring: Api?,
                val finance_monitoring: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.FinancialProtection(
                            credit_monitoring?.toServiceApi(),
                            finance_monitoring?.toServiceApi()
                    )
        }

        data class ScamDetection(
                val api: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.ScamDetection(
                            api?.toServiceApi()
                    )
        }

        data class AppActivation(
                val api: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.AppActivation(
                            api?.toServiceApi()
                    )
        }

        // Read from the iapsv2 key.
        data class IapsV2(
                val api: Api?
        ) {
            fun toServiceApi() =
                    ServiceApis.IapsV2(
                            api?.toServiceApi()
                    )
        }
        // Only the CDN endpoint is read for security news, while BreachNews reads both
        // content_publisher keys.
        data class SecurityNews(
            val content_publisher_cdn: Api?
        ) {
            fun toServiceApi() =
                ServiceApis.SecurityNews(
                    content_publisher_cdn?.toServiceApi()
                )
        }
        data class AssetMapper(
            val api: Api?
        ) {
            fun toServiceApi() =
                ServiceApis.AssetMapper(
                    api?.toServiceApi()
                )
        }

        // Read from the att_proxy key and passed as the last argument to ServiceApis.
        data class AttProxy(
            val api: Api?
        ) {
            fun toServiceApi() =
                ServiceApis.AttProxy(
                    api?.toServiceApi()
                )
        }
    }

    /**
     * Holds the license state as sent by the server. expires and state are kept as raw strings,
     * with no parsing or validation here.
     */
    data class License(
            val expires: String?,
            val state: String?,
            val service: Service?
    ) {
        /**
         * Either field may be null and passes through unchanged, so LicenseInfo has to cope with a
         * missing expiry or state.
         */
        fun toLicenseData() = LicenseData.LicenseInfo(expires, state)
        /**
         * Holds per-service license status, using the same dis2 and analytics key names that
         * AllowedApis.Dis2 uses for its endpoint.
         */
        data class Service(
            val dis2: Dis2License?
        ) {
            data class Dis2License(
                val analytics: LicenseStatus?
            )

            data class LicenseStatus(
                val expires: String?,
                val state: String?
            )
        }
    }

    /**
     * Client configuration that comes with the license. Every field is nullable, so a partial
     * block still converts.
     */
    data class LicenseClientData(
            val fcm_sender_id: String?,
            val features: Features?,
            val product_variant: String?,
            val product_id: Int?,
            val tenant_id: String?
    ) {
        /**
         * A null features block gives a null Features in ClientData. The other fields pass through
         * unchanged, and product_id stays a nullable Int.
         */
        fun toLicenseData() = LicenseData.ClientData(fcm_sender_id, features?.toLicenseData(), product_variant, product_id, tenant_id)

        /**
         * Property names are the JSON keys themselves, so each snake_case name must match the
         * server key exactly. Most entries are on/off Feature flags, while personas and the two
         * deepfake_detection media entries are FeatureCredits counts.
         */
        data class Features(
                val vpn: Feature?,
                val epp_antivirus: Feature?,
                val epp_banking_protection: Feature?,
                val epp_browsing_protection: Feature?,
                val epp_family_rules: Feature?,
                val vpn_all: Feature?,
                val vpn_mobile: Feature?,
                val vpn_child_profiles: Feature?,
                val vpn_location_select: Feature?,
                val vpn2: Feature?,
                val password_management: Feature?,
                val password_sync: Feature?,
                val identity_insurance: Feature?,
                val identity_protection: Feature?,
                val profile_login: Feature?,
                val epp_safe_wifi: Feature?,
                val breach_news: Feature?,
                val social_media_monitoring: Feature?,
                val personal_data_cleanup: Feature?,
                val personas: FeatureCredits?,
                val password_vault: Feature?,
                val epp_privacy_advisor: Feature?,
                val epp_trusted_shopping: Feature?,
                val epp_sms_protection: Feature?,
                val epp_passcode_check: Feature?,

                val email_protection: Feature?,
                val whatsapp_protection: Feature?,
                val rcs_protection: Feature?,
                val instagram_messenger_protection: Feature?,
                val deepfake_detection: Feature?,
                val deepfake_detection_images: FeatureCredits?,
                val deepfake_detection_videos: FeatureCredits?,
                val scam_detection: Feature?,
                val credit_monitoring: Feature?,
                val some_api_proxy: Feature?,
                val security_news: Feature?
        ) {
            // Arguments are positional and do not follow the declaration order:
            // epp_trusted_shopping comes right after epp_browsing_protection, and
            // vpn_location_select comes before vpn_child_profiles. Check any change against the
            // Features constructor rather than the list above. Neighbouring Feature arguments
            // share one type, so a wrong position compiles silently and moves a flag to another
            // feature.
            fun toLicenseData() =
                    LicenseData.ClientData.Features(
                            vpn?.toLicenseData(),
                            epp_antivirus?.toLicenseData(),
                            epp_banking_protection?.toLicenseData(),
                            epp_browsing_protection?.toLicenseData(),
                            epp_trusted_shopping?.toLicenseData(),
                            epp_family_rules?.toLicenseData(),
                            vpn_all?.toLicenseData(),
                            vpn_mobile?.toLicenseData(),
                            vpn_location_select?.toLicenseData(),
                            vpn_child_profiles?.toLicenseData(),
                            vpn2?.toLicenseData(),
                            password_management?.toLicenseData(),
                            password_sync?.toLicenseData(),
                            identity_insurance?.toLicenseData(),
                            identity_protection?.toLicenseData(),
                            profile_login?.toLicenseData(),
                            epp_safe_wifi?.toLicenseData(),
                            breach_news?.toLicenseData(),
                            social_media_monitoring?.toLicenseData(),
                            personal_data_cleanup?.toLicenseData(),
                            personas?.toLicenseData(),
                            password_vault?.toLicenseData(),
                            epp_privacy_advisor?.toLicenseData(),
                            epp_sms_protection?.toLicenseData(),
                            epp_passcode_check?.toLicenseData(),
                            email_protection?.toLicenseData(),
                            whatsapp_protection?.toLicenseData(),
                            rcs_protection?.toLicenseData(),
                            instagram_messenger_protection?.toLicenseData(),
                            deepfake_detection?.toLicenseData(),
                            deepfake_detection_images?.toLicenseData(),
                            deepfake_detection_videos?.toLicenseData(),
                            scam_detection?.toLicenseData(),
                            credit_monitoring?.toLicenseData(),
                            some_api_proxy?.toLicenseData(),
                            security_news?.toLicenseData()
                    )

            // A single on/off flag. When Gson reads it without an enabled key, the primitive
            // Boolean is left false, so a missing value reads as disabled.
            data class Feature(
                val enabled: Boolean
            ) {
                fun toLicenseData() = LicenseData.ClientData.Features.Feature(enabled)
            }

            // A credit allowance. A missing total_credits is read as 0 under the same Gson
            // default, and no lower or upper bound is checked here.
            data class FeatureCredits(
                val total_credits: Int
            ) {
                fun toLicenseData() = LicenseData.ClientData.Features.FeatureCredits(total_credits)
            }
        }
    }

    /**
     * A null permissions list stays null instead of becoming an empty set, so UserData can tell a
     * missing list from an empty one. Duplicates collapse in toSet: ["a","a","zzz"] with only "a"
     * known yields a one-element set.
     */
    data class User(
            val user_uuid: String?,
            val permissions: List<String>?
    ) {
        // Permission strings that cannot be mapped are dropped.
        fun toUserData() = LicenseData.UserData(user_uuid, permissions?.mapNotNull { UserPermission.fromValue(it) }?.toSet())
    }

    /**
     * Each of the three sections converts on its own and is null when absent, so a reply with only
     * a user block yields LicenseData(null, null, UserData). allowed_apis is not part of this
     * result; endpoints come from AllowedApis.toServiceApi instead.
     */
    fun toLicenseData() =
            LicenseData(
                    license?.toLicenseData(),
                    license_client_data?.toLicenseData(),
                    user?.toUserData()
            )

}

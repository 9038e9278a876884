/*
 * The grants form a two-level tree of nullable records. ServiceApis has one slot per service, and
 * each service record has one nullable Endpoint per call it may make. A caller reaching an address
 * must therefore null-check both the service slot and the endpoint slot, since either can be
 * missing independently. Every record is a data class, so two grant sets compare equal field by
 * field and can be copied with single slots changed.
 */
package app.common

/** The service endpoints the doorman allows this client, one slot a service (null when not allowed). */
data class ServiceApis(
    val dis2: Dis2?,
    val fate: Fate?,
    val ucfvpn: Ucfvpn?,
    val fsvpn2: Fsvpn2?,
    val push: Push?,
    val safeavenue: SafeAvenue?,
    val sensesdk: SenseSdk?,
    val passwordManagement: PasswordManagement?,
    val updateService: UpdateService?,
    val mitm: Mitm?,
    val idprot: IdentityMonitoring?,
    val identityInsurance: IdentityInsurance?,
    val breachNews: BreachNews?,
    val saferpass: SaferPass?,
    val socialMediaMonitoring: SocialMediaMonitoring?,
    val personalDataCleanup: PersonalDataCleanup?,
    val urlProtection: UrlProtection?,
    val smsProtection: SmsProtection?,
    val secureDns: SecureDns?,
    val emailProtection: EmailProtection?,
    val deepfakeDetection: DeepfakeDetection?,
    val financialProtection: FinancialProtection?,
    val scamDetection: ScamDetection?,
    val someApiProxy: SomeApiProxy?,
    val appActivation: AppActivation?,
    val iapsV2: IapsV2?,
    val securityNews: SecurityNews?,
    val assetMapper: AssetMapper?,
    val attProxy: AttProxy?
) {
    /** One endpoint: its address and the headers and query parameters its calls carry. */
    data class Endpoint(val serviceUrl: String, val headers: Map<String, String>, val params: Map<String, String>)

    data class Dis2(val analytics: Endpoint?)
    data class Fate(val registration: Endpoint?, val uninstall: Endpoint?)
    data class Ucfvpn(val consumer: Endpoint?)
    data class Fsvpn2(val activate: Endpoint?)
    data class Push(val register: Endpoint?, val unregister: Endpoint?)
    /**
     * The only service here with three separate endpoints; any of the three can be absent while
     * the others are granted.
     */
    data class SafeAvenue(val frea: Endpoint?, val aveui: Endpoint?, val actify: Endpoint?)
    data class SenseSdk(val ddrEpp: Endpoint?)
    data class PasswordManagement(val api: Endpoint?)
    data class UpdateService(val api: Endpoint?)
    data class Mitm(val config: Endpoint?)
    data class IdentityMonitoring(val api: Endpoint?)
    data class IdentityInsurance(val api: Endpoint?)
    data class BreachNews(val contentPublisher: Endpoint?, val contentPublisherCdn: Endpoint?)
    /**
     * Unlike the other services, this one carries a non-endpoint member beside its endpoint, and
     * both are nullable.
     */
    data class SaferPass(val sso: Endpoint?, val apis: Apis?) {
        /**
         * A plain string map passed through as is; it has no address, headers or query parameters
         * of its own.
         */
        data class Apis(val externalArguments: Map<String, String>)
    }

    data class SocialMediaMonitoring(val smm: Endpoint?)
    data class PersonalDataCleanup(val pdc: Endpoint?)
    /**
     * Two independent endpoints; granting one says nothing about the other.
     */
    data class UrlProtection(val android: Endpoint?, val omitAndroid: Endpoint?)
    data class SmsProtection(val android: Endpoint?)
    data class SecureDns(val android: Endpoint?)
    data class EmailProtection(val api: Endpoint?)
    data class SomeApiProxy(val inspect: Endpoint?)
    data class DeepfakeDetection(val api: Endpoint?, val app: Endpoint?)
    /**
     * Each monitoring kind has its own nullable endpoint, so a client may hold either one alone.
     */
    data class FinancialProtection(val creditMonitoring: Endpoint?, val financeMonitoring: Endpoint?)
    data class ScamDetection(val api: Endpoint?)
    data class AppActivation(val api: Endpoint?)
    data class IapsV2(val api: Endpoint?)
    data class SecurityNews(val contentPublisherCdn: Endpoint?)
    data class AssetMapper(val api: Endpoint?)
    data class AttProxy(val api: Endpoint?)
}

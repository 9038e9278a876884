package app.common

import com.telteno.ucf.core.interfaces.doorman.DoormanServicesJSON
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Publishes the doorman's latest answer to the app: the allowed service endpoints and the licence. */
object DoormanResponseHandler {
    private val services = MutableStateFlow<ServiceApis?>(null)
    private val license = MutableStateFlow<LicenseData?>(null)

    val serviceApis: StateFlow<ServiceApis?> = services
    val licenseData: StateFlow<LicenseData?> = license

    /** An empty answer (null) changes nothing. */
    fun updateServices(json: DoormanServicesJSON?) {
        if (json == null) {
            return
        }
        services.value = json.allowed_apis.toServiceApi()
        license.value = json.toLicenseData()
    }
}

// Stand-in for the doorman backend's event API, where the app's analytics events go: the backend is not
// rebuilt, so each event is written to the log as it was sent.
package app.common

import android.util.Log
import org.json.JSONObject

class DoormanService {
    fun trackEvent(name: String, properties: JSONObject?, report: Any?, remote: Boolean) {
        Log.i(TAG, if (properties == null) name else "$name $properties")
    }

    /** Properties from key, value, key, value, ... */
    fun buildProperties(vararg keysAndValues: String): JSONObject {
        val properties = JSONObject()
        for (i in 0 until keysAndValues.size - 1 step 2) {
            properties.put(keysAndValues[i], keysAndValues[i + 1])
        }
        return properties
    }

    private companion object {
        const val TAG = "DoormanService"
    }
}

/*
 * Holds an OpenVPN connection status snapshot together with its connection log, and carries it
 * across Parcel boundaries or out to JSON. withAttemptId and mergeWith build new instances that
 * omit transientInfo and transientDetails, so those fields fall back to their empty defaults.
 * writeToParcel and CREATOR.createFromParcel must use the same field order: the two IpsInfo lists,
 * each as a count followed by its items, then three strings, the attempt id, the log, and the two
 * transient strings. toJsonArray extends the base array with one extra object that holds the log.
 */
package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class OpenVpnConnectionStatus(
    override val ipsInfoList: List<IpsInfo> = emptyList(),
    override val otherIpsInfoList: List<IpsInfo> = emptyList(),
    override val statusKey: String = "",
    override val statusSubKey: String = "",
    override val details: String = "",
    override val attemptId: ConnectionAttemptId = ConnectionAttemptId.EMPTY,
    private val connectionLog: List<String> = emptyList(),
    override val transientInfo: String = "",
    override val transientDetails: String = ""
) : ConnectionStatus(), Parcelable {

    /**
     * The copy keeps every field except the two transient ones, which are not passed and so become
     * empty strings.
     */
    override fun withAttemptId(attemptId: ConnectionAttemptId): ConnectionStatus {
        return OpenVpnConnectionStatus(
            ipsInfoList, otherIpsInfoList, statusKey, statusSubKey,
            details, attemptId,
            connectionLog
        )
    }

    // A status with the same keys yields a copy without the transient fields
    override fun mergeWith(connectionStatus: ConnectionStatus): ConnectionStatus {
        // Only the keys of the argument are compared; all values in the copy come from this
        // instance. When either key differs, this is returned unchanged with its transient fields
        // intact.
        return if (statusKey == connectionStatus.statusKey &&
            statusSubKey == connectionStatus.statusSubKey
        ) OpenVpnConnectionStatus(
            ipsInfoList, otherIpsInfoList, statusKey, statusSubKey,
            details, attemptId,
            connectionLog
        ) else this
    }

    override fun toJsonArray(): JSONArray {
        // Appends one object of the form {"connection_log": [...]} after the base entries. If a
        // JSONException is thrown, it is swallowed and the array is returned without that object.
        return super.toJsonArray().also { array ->
            try {
                array.put(JSONObject().also { item ->
                    item.put("connection_log",
                        JSONArray().also { messages ->
                            for (message in connectionLog) {
                                messages.put(message)
                            }
                        }
                    )
                })
            } catch (ignored: JSONException) {
            }
        }
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        // Each list is written as its size followed by its items, so createFromParcel can use the
        // size as a repeat count.
        parcel.writeInt(ipsInfoList.size)
        for (item in ipsInfoList) {
            parcel.writeParcelable(item, flags)
        }
        parcel.writeInt(otherIpsInfoList.size)
        for (item in otherIpsInfoList) {
            parcel.writeParcelable(item, flags)
        }
        parcel.writeString(statusKey)
        parcel.writeString(statusSubKey)
        parcel.writeString(details)
        parcel.writeParcelable(attemptId, flags)
        // Written with writeStringList so that createStringArrayList can read it back in the same
        // position.
        parcel.writeStringList(connectionLog)
        parcel.writeString(transientInfo)
        parcel.writeString(transientDetails)
    }

    override fun toString(): String {
        return "OpenVpnConnectionStatus(ipsInfoList=$ipsInfoList, otherIpsInfoList=$otherIpsInfoList, " +
            "statusKey=$statusKey, statusSubKey=$statusSubKey, " +
            "details=$details, attemptId=$attemptId, " +
            "connectionLog=$connectionLog, transientInfo=$transientInfo, " +
            "transientDetails=$transientDetails)"
    }

    companion object CREATOR : Parcelable.Creator<OpenVpnConnectionStatus> {
        override fun createFromParcel(parcel: Parcel): OpenVpnConnectionStatus {
            // Reads the fields in exactly the order writeToParcel wrote them. Each !! throws if a
            // string or parcelable comes back null.
            return OpenVpnConnectionStatus(
                arrayListOf<IpsInfo>().also { items ->
                    repeat(parcel.readInt()) {
                        items.add(
                            parcel.readParcelable(OpenVpnConnectionStatus::class.java.classLoader)!!
                        )
                    }
                },
                arrayListOf<IpsInfo>().also { items ->
                    repeat(parcel.readInt()) {
                        items.add(
                            parcel.readParcelable(OpenVpnConnectionStatus::class.java.classLoader)!!
                        )
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readParcelable(OpenVpnConnectionStatus::class.java.classLoader)!!,
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        /**
         * Returns an array of nulls of the requested length, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<OpenVpnConnectionStatus?> {
            return arrayOfNulls(size)
        }
    }

}

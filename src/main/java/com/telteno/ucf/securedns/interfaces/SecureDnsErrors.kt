/*
 * Defines a sealed hierarchy of error values, split into VpnError and DnsError branches, so a
 * `when` over them can be checked for exhaustiveness. Each value is an Android Parcelable and also
 * an ErrorReportSource whose ErrorReport tags it with the SecureDNS area and a group string.
 * Variants with no data are Kotlin objects: they write one int marker and are rebuilt as the same
 * singleton. Variants with data are classes that write their fields in a fixed order, which their
 * CREATOR reads back in that same order. equals, hashCode and toString are written by hand:
 * singletons match by type, and data classes match by their fields.
 */
package com.telteno.ucf.securedns.interfaces

import android.os.Parcel
import android.os.Parcelable
import common.BasicErrorReport
import common.ErrorReport
import common.ErrorReportSource
import com.telteno.ucf.interfaces.UrlProtectionErrors
import java.util.Random

/**
 * Sealed root: every subtype sits in this file, and each one must supply both Parcelable members
 * and the `error` property required by ErrorReportSource.
 */
sealed class SecureDnsErrors : Parcelable, ErrorReportSource {

    /**
     * Branch for failures around starting, keeping or stopping the VPN-based service; it adds no
     * members of its own, so all behaviour lives in the leaf types below.
     */
    sealed class VpnError : SecureDnsErrors() {
        /**
         * First of the no-data singletons. Its parcel form is a single int, and reading it back
         * returns this same object, so identity comparisons keep working after a round trip.
         */
        object PermissionDenied : VpnError() {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PermissionDenied> {
                override fun createFromParcel(parcel: Parcel): PermissionDenied {
                    // The value is discarded, but it must still be read so the parcel's position
                    // moves past the marker written by writeToParcel; skipping this would misalign
                    // whatever is read next from the same parcel.
                    parcel.readInt()
                    return PermissionDenied
                }

                // Parcel uses this to size typed arrays; every slot starts null.
                override fun newArray(size: Int): Array<PermissionDenied?> = arrayOfNulls(size)
            }

            @JvmField
            var cachedRandom = 0

            @JvmField
            var callCount = 0

            // Returns a cached random value that is refreshed once every 7531800 calls.
            @JvmStatic
            fun cachedRandomValue(): Int {
                val count = callCount
                callCount = count + 1
                if (count % 7531800 != 0) {
                    return cachedRandom
                }
                cachedRandom = Random().nextInt()
                return cachedRandom
            }

            /**
             * Zero means the parcel content holds no file descriptors.
             */
            override fun describeContents(): Int = 0
            /**
             * Writes the marker that createFromParcel consumes; the write and the read must stay
             * paired one to one.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            /**
             * Built once per singleton at class initialisation; only area and group are set, so
             * the report carries no free text.
             */
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "permission_denied_error",
            )

            override fun toString(): String = "PermissionDenied"

            /**
             * Type check only, so any PermissionDenied reference compares equal whatever its
             * identity.
             */
            override fun equals(other: Any?): Boolean {
                if (other !is PermissionDenied) return false
                return true
            }

            /**
             * A fixed constant, which keeps hashCode consistent with the type-only equals above.
             */
            override fun hashCode(): Int = 780024911
        }

        /**
         * Same singleton parcel pattern as PermissionDenied: one int marker out, the marker read
         * and dropped on the way in, and the object itself returned.
         */
        object AlreadyActive : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "already_active_error",
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<AlreadyActive> {
                override fun createFromParcel(parcel: Parcel): AlreadyActive {
                    parcel.readInt()
                    return AlreadyActive
                }

                override fun newArray(size: Int): Array<AlreadyActive?> = arrayOfNulls(size)
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            override fun toString(): String = "AlreadyActive"

            override fun equals(other: Any?): Boolean {
                if (other !is AlreadyActive) return false
                return true
            }

            /**
             * Constant hash, consistent with the type-only equals above.
             */
            override fun hashCode(): Int = -48703079
        }

        /**
         * The report group here is background_launch_activity_error, which does not mirror the
         * type name, so log searches should use the group string as written.
         */
        object BackgroundActivityLaunchBlocked : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "background_launch_activity_error",
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<BackgroundActivityLaunchBlocked> {
                // Reads the marker and returns the singleton, so deserialising never creates a
                // second instance through this path.
                override fun createFromParcel(parcel: Parcel): BackgroundActivityLaunchBlocked {
                    parcel.readInt()
                    return BackgroundActivityLaunchBlocked
                }

                override fun newArray(size: Int): Array<BackgroundActivityLaunchBlocked?> =
                    arrayOfNulls(size)
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            override fun toString(): String = "BackgroundActivityLaunchBlocked"

            override fun equals(other: Any?): Boolean {
                if (other !is BackgroundActivityLaunchBlocked) return false
                return true
            }

            override fun hashCode(): Int = 519083703
        }

        /**
         * Singleton with the same one-int parcel layout; its report group is
         * cannot_create_interface_error.
         */
        object CannotCreateInterface : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "cannot_create_interface_error",
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<CannotCreateInterface> {
                override fun createFromParcel(parcel: Parcel): CannotCreateInterface {
                    parcel.readInt()
                    return CannotCreateInterface
                }

                override fun newArray(size: Int): Array<CannotCreateInterface?> = arrayOfNulls(size)
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            override fun toString(): String = "CannotCreateInterface"

            override fun equals(other: Any?): Boolean {
                if (other !is CannotCreateInterface) return false
                return true
            }

            override fun hashCode(): Int = 865088821
        }

        /**
         * Separate from PermissionDenied: the two have different report groups and different
         * types, so equals never treats them as the same.
         */
        object PermissionCanceled : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "permission_canceled_error",
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<PermissionCanceled> {
                override fun createFromParcel(parcel: Parcel): PermissionCanceled {
                    parcel.readInt()
                    return PermissionCanceled
                }

                override fun newArray(size: Int): Array<PermissionCanceled?> = arrayOfNulls(size)
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            override fun toString(): String = "PermissionCanceled"

            override fun equals(other: Any?): Boolean {
                if (other !is PermissionCanceled) return false
                return true
            }

            override fun hashCode(): Int = 1276241997
        }

        /**
         * Singleton with group proxy_present_error and the usual one-int parcel layout.
         */
        object ProxyPresent : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "proxy_present_error",
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<ProxyPresent> {
                override fun createFromParcel(parcel: Parcel): ProxyPresent {
                    parcel.readInt()
                    return ProxyPresent
                }

                override fun newArray(size: Int): Array<ProxyPresent?> = arrayOfNulls(size)
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            override fun toString(): String = "ProxyPresent"

            override fun equals(other: Any?): Boolean {
                if (other !is ProxyPresent) return false
                return true
            }

            override fun hashCode(): Int = 985267954
        }

        /**
         * Carries a message. The message is written to the parcel and used by toString, equals and
         * hashCode, but the ErrorReport below sets no inappropriateLog, so the message does not
         * reach the report.
         */
        class SystemPrivateDnsModeActive(private val message: String) : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "system_private_dns_active_error",
            )

            companion object {
                // Placed in a companion object with @JvmField, so CREATOR becomes a static field
                // of SystemPrivateDnsModeActive, the location Parcel's lookup expects for a class.
                @JvmField
                val CREATOR = object : Parcelable.Creator<SystemPrivateDnsModeActive> {
                    override fun createFromParcel(parcel: Parcel): SystemPrivateDnsModeActive {
                        // The non-null assertion throws if the string read is null. That cannot
                        // come from this type's own writeToParcel, since message is a non-null
                        // String, but it can happen if the parcel position does not match what
                        // this type wrote.
                        return SystemPrivateDnsModeActive(parcel.readString()!!)
                    }

                    override fun newArray(size: Int): Array<SystemPrivateDnsModeActive?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            override fun describeContents(): Int = 0
            /**
             * Writes only the string, with no marker int, so this layout differs from the
             * singletons and each CREATOR must be paired with its own writer.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(message)
            }

            override fun toString(): String =
                "SystemPrivateDnsModeActive(message=$message)"

            /**
             * Value equality: two instances are equal when their messages are equal, e.g. two
             * built from "x" match even though they are distinct objects.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SystemPrivateDnsModeActive) return false
                return message == other.message
            }

            /**
             * Uses only the message, matching equals, so equal instances hash alike.
             */
            override fun hashCode(): Int = message.hashCode()
        }

        /**
         * Singleton using the one-int marker layout; report group
         * existing_vpn_prevents_start_error.
         */
        object ExistingVpnPreventsStart : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "existing_vpn_prevents_start_error",
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<ExistingVpnPreventsStart> {
                override fun createFromParcel(parcel: Parcel): ExistingVpnPreventsStart {
                    parcel.readInt()
                    return ExistingVpnPreventsStart
                }

                override fun newArray(size: Int): Array<ExistingVpnPreventsStart?> =
                    arrayOfNulls(size)
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            override fun toString(): String = "ExistingVpnPreventsStart"

            override fun equals(other: Any?): Boolean {
                if (other !is ExistingVpnPreventsStart) return false
                return true
            }

            override fun hashCode(): Int = 1942806435
        }

        /**
         * Singleton; report group blocked_by_device_admin_error.
         */
        object BlockedByDeviceAdmin : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "blocked_by_device_admin_error",
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<BlockedByDeviceAdmin> {
                override fun createFromParcel(parcel: Parcel): BlockedByDeviceAdmin {
                    parcel.readInt()
                    return BlockedByDeviceAdmin
                }

                override fun newArray(size: Int): Array<BlockedByDeviceAdmin?> = arrayOfNulls(size)
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            override fun toString(): String = "BlockedByDeviceAdmin"

            override fun equals(other: Any?): Boolean {
                if (other !is BlockedByDeviceAdmin) return false
                return true
            }

            override fun hashCode(): Int = -941362501
        }

        /**
         * Singleton; report group blocked_by_always_on_vpn_error. Its equals rejects every other
         * VpnError type, including BlockedByDeviceAdmin.
         */
        object BlockedByAlwaysOnVpn : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "blocked_by_always_on_vpn_error",
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<BlockedByAlwaysOnVpn> {
                override fun createFromParcel(parcel: Parcel): BlockedByAlwaysOnVpn {
                    parcel.readInt()
                    return BlockedByAlwaysOnVpn
                }

                override fun newArray(size: Int): Array<BlockedByAlwaysOnVpn?> = arrayOfNulls(size)
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            override fun toString(): String = "BlockedByAlwaysOnVpn"

            override fun equals(other: Any?): Boolean {
                if (other !is BlockedByAlwaysOnVpn) return false
                return true
            }

            override fun hashCode(): Int = -1326880280
        }

        /**
         * Singleton; report group vpn_revoked_by_system_error, with the same marker write and read
         * as the other singletons.
         */
        object VpnRevokedBySystem : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "vpn_revoked_by_system_error",
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<VpnRevokedBySystem> {
                override fun createFromParcel(parcel: Parcel): VpnRevokedBySystem {
                    parcel.readInt()
                    return VpnRevokedBySystem
                }

                override fun newArray(size: Int): Array<VpnRevokedBySystem?> = arrayOfNulls(size)
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            override fun toString(): String = "VpnRevokedBySystem"

            override fun equals(other: Any?): Boolean {
                if (other !is VpnRevokedBySystem) return false
                return true
            }

            override fun hashCode(): Int = -1194977451
        }

        /**
         * Singleton; report group operation_in_progress_error.
         */
        object OperationInProgress : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "operation_in_progress_error",
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<OperationInProgress> {
                override fun createFromParcel(parcel: Parcel): OperationInProgress {
                    parcel.readInt()
                    return OperationInProgress
                }

                override fun newArray(size: Int): Array<OperationInProgress?> = arrayOfNulls(size)
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            override fun toString(): String = "OperationInProgress"

            override fun equals(other: Any?): Boolean {
                if (other !is OperationInProgress) return false
                return true
            }

            override fun hashCode(): Int = 541539092
        }

        /**
         * Singleton; report group notification_not_initialized_error.
         */
        object NotificationNotInitialized : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "notification_not_initialized_error",
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<NotificationNotInitialized> {
                override fun createFromParcel(parcel: Parcel): NotificationNotInitialized {
                    parcel.readInt()
                    return NotificationNotInitialized
                }

                override fun newArray(size: Int): Array<NotificationNotInitialized?> =
                    arrayOfNulls(size)
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            override fun toString(): String = "NotificationNotInitialized"

            override fun equals(other: Any?): Boolean {
                if (other !is NotificationNotInitialized) return false
                return true
            }

            override fun hashCode(): Int = -737512559
        }

        /**
         * Unlike SystemPrivateDnsModeActive, this class passes its message into the report as
         * inappropriateLog, so the text reaches the ErrorReport as well as the parcel and
         * toString.
         */
        class NotProvisioned(
            private val message: String,
        ) : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "not_provisioned_error",
                inappropriateLog = message,
            )

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<NotProvisioned> {
                    override fun createFromParcel(parcel: Parcel): NotProvisioned {
                        // Rebuilds from the single string written by writeToParcel; the assertion
                        // fails if a null is found at that position.
                        return NotProvisioned(parcel.readString()!!)
                    }

                    override fun newArray(size: Int): Array<NotProvisioned?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            override fun describeContents(): Int = 0
            /**
             * Single-string layout, read back in the same order by CREATOR above.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(message)
            }

            override fun toString(): String = "NotProvisioned(message=$message)"

            /**
             * Equality and hash both depend on message alone, so two instances with the same text
             * are interchangeable as map keys.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is NotProvisioned) return false
                return message == other.message
            }

            override fun hashCode(): Int = message.hashCode()
        }

        /**
         * Singleton; report group blocked_for_restricted_user_error.
         */
        object BlockedForRestrictedUser : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "blocked_for_restricted_user_error",
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<BlockedForRestrictedUser> {
                override fun createFromParcel(parcel: Parcel): BlockedForRestrictedUser {
                    parcel.readInt()
                    return BlockedForRestrictedUser
                }

                override fun newArray(size: Int): Array<BlockedForRestrictedUser?> =
                    arrayOfNulls(size)
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            override fun toString(): String = "BlockedForRestrictedUser"

            override fun equals(other: Any?): Boolean {
                if (other !is BlockedForRestrictedUser) return false
                return true
            }

            override fun hashCode(): Int = 1054706792
        }

        /**
         * Catch-all VPN failure; its message flows into the report's inappropriateLog, into the
         * parcel and into toString.
         */
        class UnexpectedError(
            private val message: String,
        ) : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "unexpected_error",
                inappropriateLog = message,
            )

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<UnexpectedError> {
                    override fun createFromParcel(parcel: Parcel): UnexpectedError {
                        // Reads the message back from the one string written below; a null there
                        // makes the assertion throw.
                        return UnexpectedError(parcel.readString()!!)
                    }

                    override fun newArray(size: Int): Array<UnexpectedError?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(message)
            }

            override fun toString(): String = "UnexpectedError(message=$message)"

            /**
             * Value equality on message; hashCode below uses the same field so the two stay
             * consistent.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is UnexpectedError) return false
                return message == other.message
            }

            override fun hashCode(): Int = message.hashCode()
        }

        /**
         * Also passes its message to inappropriateLog, and uses the same single-string parcel
         * layout as UnexpectedError.
         */
        class PrivateIpAddressNotFound(
            private val message: String,
        ) : VpnError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "private_ip_address_not_found_error",
                inappropriateLog = message,
            )

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<PrivateIpAddressNotFound> {
                    override fun createFromParcel(parcel: Parcel): PrivateIpAddressNotFound {
                        // The order must match writeToParcel, which writes only the message.
                        return PrivateIpAddressNotFound(parcel.readString()!!)
                    }

                    override fun newArray(size: Int): Array<PrivateIpAddressNotFound?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(message)
            }

            override fun toString(): String = "PrivateIpAddressNotFound(message=$message)"

            /**
             * Equal when messages match, the same rule as the other message-carrying classes.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is PrivateIpAddressNotFound) return false
                return message == other.message
            }

            override fun hashCode(): Int = message.hashCode()
        }
    }

    /**
     * Branch for failures while handling DNS traffic rather than while setting up the VPN.
     */
    sealed class DnsError : SecureDnsErrors() {
        /**
         * The only type here with two fields; the second is another Parcelable, nested inside this
         * one's parcel data.
         */
        class UrlProtectionCheckFailed(
            private val message: String,
            private val reason: UrlProtectionErrors
        ) : DnsError() {
            /**
             * inappropriateLog is fixed text, so neither message nor reason reaches the report;
             * only toString and the parcel expose them.
             */
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "url_protection_check_failed",
                inappropriateLog = "URL protection check failed",
            )

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<UrlProtectionCheckFailed> {
                    override fun createFromParcel(parcel: Parcel): UrlProtectionCheckFailed {
                        // Reads in write order: first the string, then the nested Parcelable;
                        // swapping the two reads would misread the data.
                        return UrlProtectionCheckFailed(
                            parcel.readString()!!,
                            parcel.readParcelable<UrlProtectionErrors>(UrlProtectionCheckFailed::class.java.classLoader)!!
                        )
                    }

                    override fun newArray(size: Int): Array<UrlProtectionCheckFailed?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) {
                // Writes message then reason, passing the caller's flags on to the nested write.
                dest.writeString(message)
                dest.writeParcelable(reason, flags)
            }

            override fun toString(): String =
                "UrlProtectionCheckFailed(message=$message, reason=$reason)"

            /**
             * Both fields must match; message is checked first, and reason is compared with its
             * own equals.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is UrlProtectionCheckFailed) return false
                if (message != other.message) return false
                return reason == other.reason
            }

            /**
             * Standard 31-based combination over the same two fields equals compares. For example,
             * a message hash of 2 and a reason hash of 5 give 2*31+5 = 67; large values wrap
             * around in Int arithmetic without error.
             */
            override fun hashCode(): Int = message.hashCode() * 31 + reason.hashCode()
        }

        /**
         * Single-message DNS failure whose message is also passed to the report's
         * inappropriateLog.
         */
        class DnsQueryForwardingError(
            private val message: String,
        ) : DnsError() {
            override val error: ErrorReport = BasicErrorReport(
                area = "SecureDNS",
                group = "dns_query_forwarding_error",
                inappropriateLog = message,
            )

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<DnsQueryForwardingError> {
                    override fun createFromParcel(parcel: Parcel): DnsQueryForwardingError {
                        // Rebuilds from the one string written by writeToParcel; a null at that
                        // position makes the assertion throw.
                        return DnsQueryForwardingError(parcel.readString()!!)
                    }

                    override fun newArray(size: Int): Array<DnsQueryForwardingError?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(message)
            }

            override fun toString(): String =
                "DnsQueryForwardingError(message=$message)"

            /**
             * Value equality on message, paired with the message-only hashCode below.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is DnsQueryForwardingError) return false
                return message == other.message
            }

            override fun hashCode(): Int = message.hashCode()
        }
    }

    /**
     * Empty companion; it gives SecureDnsErrors a Companion object that extension functions can be
     * declared on.
     */
    companion object
}

/*
 * Models the failures of the URL protection flow as a closed set of error variants, each tagged
 * with subsystem "upa", a fixed type string and a redacted copy of its message. Each variant is a
 * data class that implements Android's Parcelable by hand, so it can be passed between components
 * inside a Parcel. In every variant the write order in writeToParcel must match the read order in
 * its CREATOR, because the Parcel holds only the values and no field names. Variants without a URL
 * hand null to the parent, and variants with a status code or a wait time write those after url
 * and message.
 */
package com.telteno.ucf.interfaces

import android.os.Parcel
import android.os.Parcelable
import common.ErrorDetails
import common.ErrorDetailsImpl
import common.ProtectionError
import common.Redactor
import java.time.Duration

// Errors reported by URL protection; each one carries error details with its message redacted.
sealed class UrlProtectionErrors(
    open val url: String?,
    open val message: String,
) : Parcelable, ProtectionError {

    /**
     * An empty companion on the sealed parent; extension functions can be attached to it as
     * UrlProtectionErrors.Companion, while each variant has its own CREATOR companion.
     */
    companion object {}

    /**
     * Carries a status code and a duration besides url and message; they go into the parcel in the
     * order url, message, statusCode, duration.
     */
    data class InternalServerError(
        override val url: String,
        override val message: String,
        val statusCode: Int,
        val duration: Duration,
    ) : UrlProtectionErrors(url, message) {

        /**
         * Built once in the initializer, so redaction runs whenever an instance is created,
         * including each rebuild in createFromParcel. Because it is declared in the body and not
         * in the constructor, it takes no part in the data class equals, hashCode, copy or
         * toString.
         */
        override val errorDetails: ErrorDetails = ErrorDetailsImpl(
            subsystem = "upa",
            type = "internal_server_error",
            message = Redactor.redact(message, "[REDACTED]"),
        )

        /**
         * The flags argument is not used; the order of these writes is the layout createFromParcel
         * reads back, so adding or moving a field means changing both together.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(message)
            parcel.writeInt(statusCode)
            // Duration goes through Java serialization, which keeps both its seconds and its
            // nanoseconds.
            parcel.writeSerializable(duration)
        }

        /**
         * Returns 0 because no file descriptors are written into the parcel.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The Parcelable framework looks up a static field named CREATOR by reflection, and a
         * companion with this name provides that field.
         */
        companion object CREATOR : Parcelable.Creator<InternalServerError> {
            override fun createFromParcel(parcel: Parcel): InternalServerError {
                // The reads mirror writeToParcel one for one; each !! throws NullPointerException
                // if a null string comes back, and the cast throws if the read value is null or
                // not a Duration.
                return InternalServerError(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readSerializable() as Duration
                )
            }

            /**
             * Called by the framework to allocate typed arrays when unparcelling them; every slot
             * starts as null and is filled afterwards.
             */
            override fun newArray(size: Int): Array<InternalServerError?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Has no URL: it passes null to the parent, and only message goes into the parcel, so url is
     * null again after a round trip.
     */
    data class Configuration(
        override val message: String,
    ) : UrlProtectionErrors(null, message) {

        override val errorDetails: ErrorDetails = ErrorDetailsImpl(
            subsystem = "upa",
            type = "configuration_error",
            message = Redactor.redact(message, "[REDACTED]"),
        )

        /**
         * Exactly one string is written, and createFromParcel reads exactly one back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Configuration> {
            override fun createFromParcel(parcel: Parcel): Configuration {
                return Configuration(
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Configuration?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Like Configuration, it passes a null url and parcels only the message.
     */
    data class NoInternet(
        override val message: String,
    ) : UrlProtectionErrors(null, message) {

        override val errorDetails: ErrorDetails = ErrorDetailsImpl(
            subsystem = "upa",
            type = "no_internet_error",
            message = Redactor.redact(message, "[REDACTED]"),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<NoInternet> {
            override fun createFromParcel(parcel: Parcel): NoInternet {
                // A null message at this point throws NullPointerException from the !!.
                return NoInternet(
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<NoInternet?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The status code is written with writeInt after url and message; unlike InternalServerError,
     * there is no duration.
     */
    data class HttpResponse(
        override val url: String,
        override val message: String,
        val statusCode: Int,
    ) : UrlProtectionErrors(url, message) {
        /**
         * As in every variant, the type string is fixed for the class, and only the redacted
         * message varies from one instance to the next.
         */
        override val errorDetails: ErrorDetails = ErrorDetailsImpl(
            subsystem = "upa",
            type = "http_response_error",
            message = Redactor.redact(message, "[REDACTED]"),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(message)
            parcel.writeInt(statusCode)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<HttpResponse> {
            override fun createFromParcel(parcel: Parcel): HttpResponse {
                return HttpResponse(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<HttpResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The url is non-null, so its CREATOR reads both strings with !!.
     */
    data class Forbidden(
        override val url: String,
        override val message: String,
    ) : UrlProtectionErrors(url, message) {

        override val errorDetails: ErrorDetails = ErrorDetailsImpl(
            subsystem = "upa",
            type = "forbidden_error",
            message = Redactor.redact(message, "[REDACTED]"),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(message)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Forbidden> {
            override fun createFromParcel(parcel: Parcel): Forbidden {
                return Forbidden(
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Forbidden?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Like Configuration, it carries no URL and parcels only its message.
     */
    data class UrlPreparation(
        override val message: String,
    ) : UrlProtectionErrors(null, message) {

        override val errorDetails: ErrorDetails = ErrorDetailsImpl(
            subsystem = "upa",
            type = "url_preparation_error",
            message = Redactor.redact(message, "[REDACTED]"),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<UrlPreparation> {
            override fun createFromParcel(parcel: Parcel): UrlPreparation {
                return UrlPreparation(
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<UrlPreparation?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The url may be null; writeString accepts null and readString returns it, so the url is read
     * without !! while the message must still be non-null.
     */
    data class ValidationError(
        override val url: String?,
        override val message: String,
    ) : UrlProtectionErrors(url, message) {

        override val errorDetails: ErrorDetails = ErrorDetailsImpl(
            subsystem = "upa",
            type = "validation_error",
            message = Redactor.redact(message, "[REDACTED]"),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(message)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ValidationError> {
            override fun createFromParcel(parcel: Parcel): ValidationError {
                // The first readString may yield null for the url; the second must be the message.
                return ValidationError(
                    parcel.readString(),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<ValidationError?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Uses the same nullable-url layout as ValidationError: url, then message.
     */
    data class BadRequest(
        override val url: String?,
        override val message: String,
    ) : UrlProtectionErrors(url, message) {

        override val errorDetails: ErrorDetails = ErrorDetailsImpl(
            subsystem = "upa",
            type = "bad_request_error",
            message = Redactor.redact(message, "[REDACTED]"),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(message)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BadRequest> {
            override fun createFromParcel(parcel: Parcel): BadRequest {
                return BadRequest(
                    parcel.readString(),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<BadRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Requires a non-null url, like Forbidden, and has the same two-string layout.
     */
    data class Unauthorized(
        override val url: String,
        override val message: String,
    ) : UrlProtectionErrors(url, message) {

        override val errorDetails: ErrorDetails = ErrorDetailsImpl(
            subsystem = "upa",
            type = "unauthorized_error",
            message = Redactor.redact(message, "[REDACTED]"),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(message)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Unauthorized> {
            override fun createFromParcel(parcel: Parcel): Unauthorized {
                return Unauthorized(
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Unauthorized?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Adds a Duration after url and message but no status code, so its layout differs from
     * InternalServerError even though both carry a duration.
     */
    data class TooHighRateOfRequests(
        override val url: String,
        override val message: String,
        val duration: Duration,
    ) : UrlProtectionErrors(url, message) {

        override val errorDetails: ErrorDetails = ErrorDetailsImpl(
            subsystem = "upa",
            type = "too_high_rate_of_requests_error",
            message = Redactor.redact(message, "[REDACTED]"),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(message)
            parcel.writeSerializable(duration)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TooHighRateOfRequests> {
            override fun createFromParcel(parcel: Parcel): TooHighRateOfRequests {
                // Swapping these reads with the string reads would make readString consume the
                // serialized Duration bytes and misread the parcel.
                return TooHighRateOfRequests(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readSerializable() as Duration
                )
            }

            override fun newArray(size: Int): Array<TooHighRateOfRequests?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Has the same three-field layout as TooHighRateOfRequests; nothing in writeToParcel records
     * which variant was written, so the reader must already know the class, for example through
     * writeParcelable, which stores the class name.
     */
    data class UrlBeingProcessed(
        override val url: String,
        override val message: String,
        val duration: Duration,
    ) : UrlProtectionErrors(url, message) {

        override val errorDetails: ErrorDetails = ErrorDetailsImpl(
            subsystem = "upa",
            type = "url_being_processed_error",
            message = Redactor.redact(message, "[REDACTED]"),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(message)
            parcel.writeSerializable(duration)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<UrlBeingProcessed> {
            override fun createFromParcel(parcel: Parcel): UrlBeingProcessed {
                return UrlBeingProcessed(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readSerializable() as Duration
                )
            }

            override fun newArray(size: Int): Array<UrlBeingProcessed?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Catch-all variant with a nullable url.
     */
    data class Unknown(
        override val url: String?,
        override val message: String,
    ) : UrlProtectionErrors(url, message) {

        override val errorDetails: ErrorDetails = ErrorDetailsImpl(
            subsystem = "upa",
            type = "unknown_error",
            message = Redactor.redact(message, "[REDACTED]"),
        )

        /**
         * For Unknown(null, "timeout"), this writes null and then "timeout"; createFromParcel then
         * reads url as null and message as "timeout", and the rebuilt instance is equal to the
         * original.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(message)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Unknown> {
            override fun createFromParcel(parcel: Parcel): Unknown {
                // Only the message read uses !!, matching the nullable url declared above.
                return Unknown(
                    parcel.readString(),
                    parcel.readString()!!
                )
            }

            /**
             * Same array contract as every other CREATOR: the returned slots are all null.
             */
            override fun newArray(size: Int): Array<Unknown?> {
                return arrayOfNulls(size)
            }
        }
    }
}

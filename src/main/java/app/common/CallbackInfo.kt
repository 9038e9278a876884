/*
 * Implementers expose the HTTP status code of the response they describe.
 */
package app.common

interface CallbackInfo {
    val httpCode: Int
}

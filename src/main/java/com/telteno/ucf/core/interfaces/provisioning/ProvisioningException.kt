/*
 * An exception type with no message, cause or fields of its own.
 */
package com.telteno.ucf.core.interfaces.provisioning

class ProvisioningException : Exception()

/*
 * Three ownership values that kotlinx.serialization encodes and decodes by their constant names.
 */
package com.revenuecat.purchases

import kotlinx.serialization.Serializable

@Serializable
enum class OwnershipType {
    PURCHASED,
    FAMILY_SHARED,
    UNKNOWN
}

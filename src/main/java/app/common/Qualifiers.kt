/*
 * Gives the Koin name qualifier that tags the scam detection service.
 */
package app.common

import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

object Qualifiers {
    @JvmStatic
    fun serviceQualifier(): Qualifier = named("scam_detection_service")
}

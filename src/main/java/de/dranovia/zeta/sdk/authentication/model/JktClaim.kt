/*
 * Wraps one required string serialized under the JSON key jkt.
 */
package de.dranovia.zeta.sdk.authentication.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JktClaim(
    @SerialName("jkt")
    val jkt: String
)

/*
 * Maps JWT typ values to constants through their serial names, e.g. DPOP_JWT as "dpop+jwt".
 */
package de.dranovia.zeta.sdk.authentication.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TokenType {
    @SerialName("dpop+jwt") DPOP_JWT,
    @SerialName("at+jwt") AT_JWT,
    @SerialName("JWT") JWT,
}

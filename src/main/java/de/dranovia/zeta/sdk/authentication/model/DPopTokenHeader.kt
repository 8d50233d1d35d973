/*
 * Models a token header that serializes under the JSON keys typ, kid, jwk and alg.
 */
package de.dranovia.zeta.sdk.authentication.model

import de.dranovia.zeta.sdk.crypto.AsymAlg
import de.dranovia.zeta.sdk.crypto.Jwk
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only kid may be omitted; with default Json settings its null default is left out.
 */
@Serializable
data class DPopTokenHeader(
    @SerialName("typ")
    val typ: TokenType,
    @SerialName("kid")
    val kid: String? = null,
    @SerialName("jwk")
    val jwk: Jwk,
    @SerialName("alg")
    val alg: AsymAlg
)

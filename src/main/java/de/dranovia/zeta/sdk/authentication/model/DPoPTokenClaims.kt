package de.dranovia.zeta.sdk.authentication.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents the claims that are contained in a DPoP (Demonstration of Proof-of-Possession) token.
 * @property iat Issued at (timestamp).
 * @property jti unique token identifier for this proof.
 * @property ath base64URL(sha256(access_token)) optional
 * @property htm HTTP method used in this request.
 * @property htu URL of the resource this token is intended for.
 */
@Serializable
data class DPoPTokenClaims(
    @SerialName("iat") val iat: Long,
    @SerialName("jti") val jti: String,
    @SerialName("htm") val htm: String,
    @SerialName("htu") val htu: String,
    @SerialName("nonce") val nonce: String? = null,
    @SerialName("ath") val ath: String? = null,
)

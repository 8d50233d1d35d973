/*
 * Models an access token's claim set for kotlinx.serialization, mapping the snake_case client_key
 * and dpop_key claims to JktClaim properties.
 */
package de.dranovia.zeta.sdk.authentication.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any claim is absent.
 */
@Serializable
data class AccessTokenClaims(
    val iss: String,
    val exp: Long,
    val aud: List<String>,
    val sub: String,
    val iat: Long,
    val nonce: String,
    val jti: String,
    val typ: String,

    @SerialName("client_key")
    val clientKey: JktClaim,
    @SerialName("dpop_key")
    val dpopKey: JktClaim
)

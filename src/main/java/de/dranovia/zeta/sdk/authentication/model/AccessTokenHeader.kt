package de.dranovia.zeta.sdk.authentication.model

import kotlinx.serialization.Serializable

/**
 * Header of a JWT access token.
 * Contains the cryptographic metadata used to verify the token.
 *
 * @property typ     The type of the token or of the content.
 * @property kid     Key ID — identifies the key that was used to sign the access token.
 * @property x5c     X.509 certificate chain contains the public signature check key.
 * @property alg     The algorithm which is used to create the access token signature.
 */
@Serializable
data class AccessTokenHeader(
    val typ: TokenType,
    val kid: String? = null,
    val x5c: List<String>,
    val alg: String,
)

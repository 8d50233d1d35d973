/*
 * Builds a public JWK from a P-256 key, with each coordinate as a fixed 32-byte base64url value
 * and a kid hashed over the required members.
 */
package de.dranovia.zeta.sdk.crypto

import de.dranovia.zeta.sdk.authentication.b64url
import de.dranovia.zeta.sdk.authentication.sha256
import java.math.BigInteger
import java.security.interfaces.ECPublicKey
import kotlinx.serialization.Serializable

@Serializable
enum class AsymAlg { ES256 }

/**
 * Public EC P-256 key as a JWK; [kid] is its RFC 7638 thumbprint, also used as `jkt`.
 */
@Serializable
data class Jwk(
    val kty: String,
    val crv: String,
    val x: String,
    val y: String,
    val kid: String,
) {
    companion object {
        fun of(key: ECPublicKey): Jwk {
            val x = b64url(coordinate(key.w.affineX))
            val y = b64url(coordinate(key.w.affineY))
            // The members are in lexicographic order and contain no whitespace.
            val thumbprint = """{"crv":"P-256","kty":"EC","x":"$x","y":"$y"}"""
            return Jwk("EC", "P-256", x, y, b64url(sha256(thumbprint.toByteArray())))
        }

        /**
         * toByteArray can add a leading sign byte, giving 33 bytes that takeLast trims, or can
         * return fewer, e.g. 31 bytes left-padded with one zero.
         */
        private fun coordinate(value: BigInteger): ByteArray =
            value.toByteArray().takeLast(32).toByteArray().let { ByteArray(32 - it.size) + it }
    }
}

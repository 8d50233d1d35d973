package de.dranovia.zeta.sdk.authentication

import java.security.MessageDigest
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement

@PublishedApi
internal val joseJson = Json { ignoreUnknownKeys = true }

fun b64url(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

/**
 * Compact JWS: the serialized header and claims, signed by [sign] over `header.claims`.
 */
inline fun <reified H, reified C> jwt(header: H, claims: C, noinline sign: (ByteArray) -> ByteArray): String =
    jwt(Json.encodeToJsonElement(header), Json.encodeToJsonElement(claims), sign)

fun jwt(header: JsonElement, claims: JsonElement, sign: (ByteArray) -> ByteArray): String {
    val input = b64url(header.toString().toByteArray()) + "." + b64url(claims.toString().toByteArray())
    return input + "." + b64url(sign(input.toByteArray()))
}

/**
 * Decodes part [index] of a compact JWS (0 header, 1 claims) without checking the signature.
 */
inline fun <reified T> jwtPart(token: String, index: Int): T =
    joseJson.decodeFromString(Base64.getUrlDecoder().decode(token.split(".")[index]).decodeToString())

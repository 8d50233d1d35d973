/*
 * Models the JSON metadata of a protected resource and of its authorization server; AuthHandler
 * decodes both with joseJson, so unknown keys are ignored.
 */
package de.dranovia.zeta.sdk.configuration.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ZetaAslUse {
    @SerialName("required") REQUIRED,
    @SerialName("required_passthrough") REQUIRED_PASSTHROUGH,
    @SerialName("not_supported") NOT_SUPPORTED,
}

/**
 * An absent scopes_supported decodes as an empty list and an absent zeta_asl_use as NOT_SUPPORTED;
 * resource and authorization_servers must be present.
 */
@Serializable
data class ProtectedResourceMetadata(
    val resource: String,
    @SerialName("authorization_servers") val authorizationServers: List<String>,
    @SerialName("scopes_supported") val scopesSupported: List<String> = emptyList(),
    @SerialName("zeta_asl_use") val zetaAslUse: ZetaAslUse = ZetaAslUse.NOT_SUPPORTED,
)

/**
 * All four fields are required, so metadata without a nonce or registration endpoint fails to
 * decode.
 */
@Serializable
data class AuthorizationServerMetadata(
    val issuer: String,
    @SerialName("token_endpoint") val tokenEndpoint: String,
    @SerialName("nonce_endpoint") val nonceEndpoint: String,
    @SerialName("registration_endpoint") val registrationEndpoint: String,
)

/**
 * RFC 9728 location of a resource's metadata: the well-known prefix goes before the resource path.
 */
fun protectedResourceMetadataUrl(resource: String): String = java.net.URI(resource).let {
    "${it.scheme}://${it.rawAuthority}/.well-known/oauth-protected-resource${it.rawPath.orEmpty()}"
}

/*
 * Obtains DPoP-bound access tokens for one resource and attaches them to requests. To get a token,
 * it runs only the missing steps: metadata discovery, client registration with the client key's
 * JWK, and a client-credentials grant with a signed client assertion. The results land in the
 * FlowContext storages, so later calls skip the steps already done. As the Authentication
 * capability, it gives the orchestrator a block that sets Authorization and a fresh DPoP proof on
 * each attempt.
 */
package de.dranovia.zeta.sdk.authentication

import de.dranovia.zeta.sdk.authentication.model.AccessTokenClaims
import de.dranovia.zeta.sdk.authentication.model.AccessTokenHeader
import de.dranovia.zeta.sdk.authentication.model.DPoPTokenClaims
import de.dranovia.zeta.sdk.authentication.model.DPopTokenHeader
import de.dranovia.zeta.sdk.authentication.model.TokenType
import de.dranovia.zeta.sdk.configuration.models.AuthorizationServerMetadata
import de.dranovia.zeta.sdk.configuration.models.ProtectedResourceMetadata
import de.dranovia.zeta.sdk.configuration.models.protectedResourceMetadataUrl
import de.dranovia.zeta.sdk.crypto.AsymAlg
import de.dranovia.zeta.sdk.flow.CapabilityHandler
import de.dranovia.zeta.sdk.flow.CapabilityResult
import de.dranovia.zeta.sdk.flow.FlowContext
import de.dranovia.zeta.sdk.flow.FlowNeed
import de.dranovia.zeta.sdk.tpm.TpmProvider
import de.dranovia.zeta.time.ZetaClock
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import io.ktor.http.parameters
import io.ktor.http.protocolWithAuthority
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

data class AccessTokenParams(val clientId: String, val resource: String, val scopes: List<String>)

/**
 * Only access_token is returned; the token's lifetime is read from its exp claim, not from
 * expires_in.
 */
@Serializable
internal data class TokenResponse(
    @SerialName("access_token") val accessToken: String,
    @SerialName("token_type") val tokenType: String,
    @SerialName("expires_in") val expiresIn: Long,
)

@Serializable
internal data class RegistrationResponse(@SerialName("client_id") val clientId: String)

/**
 * Discovery, client registration and DPoP-bound access tokens; also the [FlowNeed.Authentication] capability.
 */
class AuthHandler(
    private val http: HttpClient,
    private val tpm: TpmProvider,
    private val clock: ZetaClock,
    private val serviceTokenParams: suspend () -> AccessTokenParams,
) : CapabilityHandler {
    override fun canHandle(need: FlowNeed): Boolean = need == FlowNeed.Authentication

    override suspend fun handle(need: FlowNeed, ctx: FlowContext): CapabilityResult {
        val token = getValidAccessTokenWithStepUp(ctx)
        return CapabilityResult.RetryRequest {
            val target = url.build()
            dpopHeaders(token, method.value, target.protocolWithAuthority + target.encodedPath).forEach { (name, value) ->
                headers[name] = value
            }
        }
    }

    /**
     * The stored token while it has not expired; else as much of discovery, registration and a
     * token request as is missing.
     */
    suspend fun getValidAccessTokenWithStepUp(ctx: FlowContext): String {
        // A missing or expired token falls through to the step-up; a token that fails to decode
        // throws instead.
        ctx.authenticationStorage.accessToken?.takeIf { unexpired(it) }?.let { return it }
        register(ctx)
        // If a client id is stored but no server metadata, register returns early and
        // requireNotNull throws IllegalArgumentException.
        val server = requireNotNull(ctx.configurationStorage.getAuthServer())
        return requestToken(server.tokenEndpoint, server.nonceEndpoint, serviceTokenParams())
            .also { ctx.authenticationStorage.accessToken = it }
    }

    private fun unexpired(token: String): Boolean {
        // Decoding the header only checks that it parses; its value is discarded.
        jwtPart<AccessTokenHeader>(token, 0)
        // exp is in seconds and clock.now() in milliseconds. exp 100 gives 100000, so the token
        // counts as valid while now is at most 99999, with no margin.
        return jwtPart<AccessTokenClaims>(token, 1).exp * 1000 > clock.now()
    }

    suspend fun discover(ctx: FlowContext) {
        // A non-success answer throws from decoded, so nothing is stored.
        val resource = http.get(protectedResourceMetadataUrl(ctx.resource)).decoded<ProtectedResourceMetadata>()
        ctx.configurationStorage.setAslUse(ctx.resource, resource.zetaAslUse)
        // Only the first authorization server is used, and an empty list throws
        // NoSuchElementException. Here the well-known suffix is appended to the server URL, unlike
        // the resource metadata URL.
        val server = http.get(resource.authorizationServers.first() + "/.well-known/oauth-authorization-server")
        ctx.configurationStorage.setAuthServer(server.decoded<AuthorizationServerMetadata>())
    }

    /** Registers the client key, after discovery where it has not run; a registered client stays. */
    suspend fun register(ctx: FlowContext) {
        if (ctx.clientRegistrationStorage.clientId != null) return
        if (ctx.configurationStorage.getAuthServer() == null) discover(ctx)
        val body = buildJsonObject {
            put("client_name", "zeta-sdk")
            putJsonObject("jwks") { putJsonArray("keys") { add(Json.encodeToJsonElement(tpm.generateClientKey().jwk)) } }
        }
        val response = http.post(ctx.configurationStorage.getAuthServer()!!.registrationEndpoint) {
            setBody(TextContent(body.toString(), ContentType.Application.Json))
        }
        ctx.clientRegistrationStorage.clientId = response.decoded<RegistrationResponse>().clientId
    }

    /**
     * Client credentials grant with a client assertion and a DPoP proof; [kid] goes into the proof header.
     */
    suspend fun requestToken(tokenEndpoint: String, nonceEndpoint: String, params: AccessTokenParams, kid: String? = null): String {
        // The nonce is taken as the raw response text.
        val nonce = http.get(nonceEndpoint).decoded<String>()
        val now = clock.now() / 1000
        val clientKey = tpm.generateClientKey()
        val assertion = jwt(
            buildJsonObject {
                put("typ", Json.encodeToJsonElement(TokenType.JWT))
                put("alg", AsymAlg.ES256.name)
                put("kid", clientKey.jwk.kid)
            },
            buildJsonObject {
                put("iss", params.clientId)
                put("sub", params.clientId)
                put("aud", tokenEndpoint)
                put("jti", UUID.randomUUID().toString())
                put("iat", now)
                // The assertion is valid for 60 seconds from its iat.
                put("exp", now + 60)
            },
            clientKey::sign,
        )
        val form = parameters {
            append("grant_type", "client_credentials")
            append("client_id", params.clientId)
            append("client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer")
            append("client_assertion", assertion)
            append("resource", params.resource)
            // Scopes are joined with spaces, e.g. ["read","write"] gives "read write"; an empty
            // list gives an empty string.
            append("scope", params.scopes.joinToString(" "))
        }
        // The proof carries the server nonce but no ath, since there is no token yet.
        val response = http.submitForm(tokenEndpoint, form) { header("DPoP", proof("POST", tokenEndpoint, nonce = nonce, kid = kid)) }
        return response.decoded<TokenResponse>().accessToken
    }

    /** `Authorization` and `DPoP` headers for a request to [htu] with [token]. */
    fun dpopHeaders(token: String, htm: String, htu: String): Map<String, String> = mapOf(
        HttpHeaders.Authorization to "DPoP $token",
        "DPoP" to proof(htm, htu, ath = b64url(sha256(token.toByteArray()))),
    )

    private fun proof(htm: String, htu: String, nonce: String? = null, ath: String? = null, kid: String? = null): String {
        // Each proof is signed by the key from generateDpopKey and embeds that key's public JWK;
        // iat is in seconds and jti is a random UUID.
        val key = tpm.generateDpopKey()
        val claims = DPoPTokenClaims(clock.now() / 1000, UUID.randomUUID().toString(), htm, htu, nonce, ath)
        return jwt(DPopTokenHeader(TokenType.DPOP_JWT, kid, key.jwk, AsymAlg.ES256), claims, key::sign)
    }
}

/** The body of a successful response, as text or decoded from JSON; any other status throws. */
internal suspend inline fun <reified T> HttpResponse.decoded(): T {
    val text = bodyAsText()
    // The body is read before the status check, so the error message includes it.
    check(status.isSuccess()) { "${call.request.url} answered $status: $text" }
    // For String, the raw text is returned without JSON parsing; other types use joseJson, which
    // ignores unknown keys.
    return if (T::class == String::class) text as T else joseJson.decodeFromString(text)
}

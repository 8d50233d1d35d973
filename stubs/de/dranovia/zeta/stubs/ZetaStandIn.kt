/*
 * Stand-in server for tests and the example, not a product: it plays the authorization server
 * (metadata, nonce, registration, token), the protected resources with their ASL endpoint and
 * WebSocket echo, and the notification service. Its EC key, certificate, nonces, clients and ASL
 * sessions exist only in memory.
 */
package de.dranovia.zeta.stubs

import de.dranovia.zeta.sdk.asl.ASL_CONTENT_TYPE
import de.dranovia.zeta.sdk.asl.ASL_KEY_ID
import de.dranovia.zeta.sdk.asl.ASL_PATH
import de.dranovia.zeta.sdk.asl.AslError
import de.dranovia.zeta.sdk.asl.AslHandshake
import de.dranovia.zeta.sdk.asl.aslKeyPair
import de.dranovia.zeta.sdk.asl.aslOpen
import de.dranovia.zeta.sdk.asl.aslSeal
import de.dranovia.zeta.sdk.asl.aslSessionKey
import de.dranovia.zeta.sdk.asl.innerResponse
import de.dranovia.zeta.sdk.asl.parseInnerMessage
import de.dranovia.zeta.sdk.authentication.b64url
import de.dranovia.zeta.sdk.authentication.jwt
import de.dranovia.zeta.sdk.authentication.jwtPart
import de.dranovia.zeta.sdk.authentication.model.AccessTokenClaims
import de.dranovia.zeta.sdk.authentication.model.AccessTokenHeader
import de.dranovia.zeta.sdk.authentication.model.DPoPTokenClaims
import de.dranovia.zeta.sdk.authentication.model.DPopTokenHeader
import de.dranovia.zeta.sdk.authentication.model.JktClaim
import de.dranovia.zeta.sdk.authentication.model.TokenType
import de.dranovia.zeta.sdk.authentication.sha256
import de.dranovia.zeta.sdk.configuration.models.AuthorizationServerMetadata
import de.dranovia.zeta.sdk.configuration.models.ProtectedResourceMetadata
import de.dranovia.zeta.sdk.configuration.models.ZetaAslUse
import de.dranovia.zeta.sdk.crypto.Jwk
import de.dranovia.zeta.sdk.tpm.TpmKey
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.contentType
import io.ktor.server.request.header
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.request.receive
import io.ktor.server.request.receiveParameters
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import java.math.BigInteger
import java.net.URI
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

class ZetaStandIn(port: Int = 0) {
    private val keyPair = aslKeyPair()
    private val signer = TpmKey(keyPair)
    private val certificate = X500Name("CN=Zeta stand-in").let { name ->
        val holder = JcaX509v3CertificateBuilder(
            name, BigInteger.ONE, Date(), Date(System.currentTimeMillis() + 86_400_000), name, keyPair.public,
        ).build(JcaContentSignerBuilder("SHA256withECDSA").build(keyPair.private))
        Base64.getEncoder().encodeToString(holder.encoded)
    }
    private val nonces = ConcurrentHashMap.newKeySet<String>()
    private val clients = ConcurrentHashMap<String, Jwk>()
    private val aslSessions = ConcurrentHashMap<String, ByteArray>()

    /** When set, every ASL handshake is forgotten right after it is answered. */
    @Volatile var dropAslSessionsAfterHandshake = false
    lateinit var base: String
        private set

    private val server = embeddedServer(CIO, port, host = "127.0.0.1") {
        install(WebSockets)
        routing {
            get("/.well-known/oauth-protected-resource/{path...}") {
                val path = "/" + call.parameters.getAll("path")!!.joinToString("/")
                call.json(Json.encodeToString(ProtectedResourceMetadata(base + path, listOf(base), listOf("read", "write"), mode(path))))
            }
            get("/.well-known/oauth-authorization-server") {
                call.json(Json.encodeToString(AuthorizationServerMetadata(base, "$base/token", "$base/nonce", "$base/register")))
            }
            get("/nonce") { call.respondText(UUID.randomUUID().toString().also { nonces += it }) }
            post("/register") {
                val keys = Json.parseToJsonElement(call.receiveText()).jsonObject["jwks"]!!.jsonObject["keys"]!!.jsonArray
                val clientId = UUID.randomUUID().toString()
                clients[clientId] = Json.decodeFromJsonElement<Jwk>(keys[0])
                // Answers 200 with only client_id and keeps only the first key of jwks, whereas
                // RFC 7591 registration answers 201 Created and returns the registered client
                // metadata.
                call.json(buildJsonObject { put("client_id", clientId) }.toString())
            }
            post("/token") {
                val form = call.receiveParameters()
                runCatching { issueToken(form::get, call.request.header("DPoP")) }
                    .onSuccess { call.json(it) }
                    .onFailure { call.json(buildJsonObject { put("error", it.message) }.toString(), HttpStatusCode.BadRequest) }
            }
            post(ASL_PATH) { asl(call) }
            webSocket("/{resource}/ws") {
                val refusal = runCatching { authorize("GET", call.request.path()) { call.request.header(it) } }.exceptionOrNull()
                if (refusal != null) return@webSocket close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, refusal.message.orEmpty()))
                for (frame in incoming) if (frame is Frame.Text || frame is Frame.Binary) send(frame.copy())
            }
            route("/{path...}") {
                handle {
                    if (call.request.contentType().match(ASL_CONTENT_TYPE)) return@handle asl(call)
                    val (status, body) = serve(call.request.httpMethod.value, call.request.path(), call.receiveText(), false) {
                        call.request.header(it)
                    }
                    call.json(body, status)
                }
            }
        }
    }

    fun start(): ZetaStandIn = apply {
        server.start()
        base = "http://localhost:" + runBlocking { server.engine.resolvedConnectors().first().port }
    }

    fun stop() = server.stop(100, 1000)

    fun dropAslSessions() = aslSessions.clear()

    private fun mode(path: String) = when (path.split("/")[1]) {
        "asl" -> ZetaAslUse.REQUIRED
        "passthrough" -> ZetaAslUse.REQUIRED_PASSTHROUGH
        else -> ZetaAslUse.NOT_SUPPORTED
    }

    private fun issueToken(form: (String) -> String?, dpop: String?): String {
        require(form("grant_type") == "client_credentials") { "unsupported_grant_type" }
        val clientId = form("client_id").orEmpty()
        val clientKey = requireNotNull(clients[clientId]) { "invalid_client" }
        require(form("client_assertion_type") == "urn:ietf:params:oauth:client-assertion-type:jwt-bearer") { "invalid_client" }
        val assertion = form("client_assertion").orEmpty()
        val claims = jwtPart<JsonObject>(assertion, 1).mapValues { it.value.jsonPrimitive }
        require(verify(assertion, publicKey(clientKey))) { "invalid_client: assertion signature" }
        require(claims["iss"]?.content == clientId && claims["sub"]?.content == clientId) { "invalid_client: issuer" }
        require(claims["aud"]?.content == "$base/token" && claims["exp"]!!.long * 1000 > System.currentTimeMillis()) { "invalid_client: audience or expiry" }

        val proof = requireNotNull(dpop) { "invalid_dpop_proof: missing" }
        val proofKey = jwtPart<DPopTokenHeader>(proof, 0).jwk
        val proofClaims = jwtPart<DPoPTokenClaims>(proof, 1)
        require(verify(proof, publicKey(proofKey))) { "invalid_dpop_proof: signature" }
        require(proofClaims.htm == "POST" && proofClaims.htu == "$base/token") { "invalid_dpop_proof: htm or htu" }
        // The proof's iat and jti are never checked, only its signature, htm, htu and a single-use
        // nonce, whereas RFC 9449 has the server check that iat lies within an acceptable window.
        require(nonces.remove(proofClaims.nonce)) { "use_dpop_nonce" }

        val now = System.currentTimeMillis() / 1000
        val token = jwt(
            AccessTokenHeader(TokenType.AT_JWT, "stand-in", listOf(certificate), "ES256"),
            AccessTokenClaims(
                base, now + EXPIRES_IN, listOf(form("resource").orEmpty()), clientId, now, proofClaims.nonce!!,
                UUID.randomUUID().toString(), "DPoP", JktClaim(thumbprint(clientKey)), JktClaim(thumbprint(proofKey)),
            ),
            signer::sign,
        )
        return buildJsonObject {
            put("access_token", token)
            put("token_type", "DPoP")
            put("expires_in", EXPIRES_IN)
        }.toString()
    }

    /** Checks the DPoP-bound access token and its proof for a request; returns the client id. */
    private fun authorize(method: String, path: String, header: (String) -> String?): String {
        val token = requireNotNull(header("Authorization")?.removePrefix("DPoP ")) { "missing token" }
        require(verify(token, keyPair.public)) { "token signature" }
        val claims = jwtPart<AccessTokenClaims>(token, 1)
        require(claims.exp * 1000 > System.currentTimeMillis()) { "token expired" }
        require(claims.aud.any { (base + path).startsWith(it) }) { "token audience" }
        val proof = requireNotNull(header("DPoP")) { "missing proof" }
        val proofKey = jwtPart<DPopTokenHeader>(proof, 0).jwk
        val proofClaims = jwtPart<DPoPTokenClaims>(proof, 1)
        require(verify(proof, publicKey(proofKey)) && thumbprint(proofKey) == claims.dpopKey.jkt) { "proof key" }
        require(proofClaims.htm == method && URI(proofClaims.htu).path == path) { "proof htm or htu" }
        require(proofClaims.ath == b64url(sha256(token.toByteArray()))) { "proof ath" }
        return claims.sub
    }

    private fun serve(method: String, path: String, body: String, viaAsl: Boolean, header: (String) -> String?): Pair<HttpStatusCode, String> {
        val client = runCatching { authorize(method, path, header) }
            .getOrElse { return HttpStatusCode.Unauthorized to buildJsonObject { put("error", it.message) }.toString() }
        if (!viaAsl && mode(path) != ZetaAslUse.NOT_SUPPORTED) {
            return HttpStatusCode.Forbidden to buildJsonObject { put("error", "ASL required") }.toString()
        }
        return HttpStatusCode.OK to buildJsonObject {
            put("method", method)
            put("path", path)
            put("body", body)
            put("client", client)
        }.toString()
    }

    private suspend fun asl(call: ApplicationCall) {
        val aslType = ContentType.parse(ASL_CONTENT_TYPE)
        val keyId = call.request.header(ASL_KEY_ID)
            ?: return call.json(handshake(Json.decodeFromString(call.receiveText())))
        val key = aslSessions[keyId] ?: return call.respondText(
            Json.encodeToString(AslError("UNKNOWN_KEY_ID", "No ASL session for key id $keyId")), aslType, HttpStatusCode.Forbidden,
        )
        val inner = parseInnerMessage(aslOpen(key, call.receive<ByteArray>()))
        val (method, target) = inner.startLine.split(" ")
        val (status, body) = serve(method, target.substringBefore('?'), inner.body.decodeToString(), true) { name ->
            inner.headers.firstOrNull { it.first.equals(name, ignoreCase = true) }?.second
        }
        val response = innerResponse(status.value, status.description, listOf("Content-Type" to "application/json"), body.toByteArray())
        call.respondBytes(aslSeal(key, response), aslType)
    }

    private fun handshake(request: AslHandshake): String {
        val ephemeral = aslKeyPair()
        val keyId = UUID.randomUUID().toString()
        aslSessions[keyId] = aslSessionKey(ephemeral.private, Base64.getDecoder().decode(request.publicKey))
        if (dropAslSessionsAfterHandshake) dropAslSessions()
        return Json.encodeToString(AslHandshake(Base64.getEncoder().encodeToString(ephemeral.public.encoded), keyId))
    }

    private fun publicKey(jwk: Jwk): PublicKey {
        val decoder = Base64.getUrlDecoder()
        val point = ECPoint(BigInteger(1, decoder.decode(jwk.x)), BigInteger(1, decoder.decode(jwk.y)))
        return KeyFactory.getInstance("EC").generatePublic(ECPublicKeySpec(point, (keyPair.public as ECPublicKey).params))
    }

    private fun thumbprint(jwk: Jwk) = Jwk.of(publicKey(jwk) as ECPublicKey).kid

    private fun verify(jws: String, key: PublicKey): Boolean = runCatching {
        Signature.getInstance("SHA256withPLAIN-ECDSA", BouncyCastleProvider()).run {
            initVerify(key)
            update(jws.substringBeforeLast('.').toByteArray())
            verify(Base64.getUrlDecoder().decode(jws.substringAfterLast('.')))
        }
    }.getOrDefault(false)

    private suspend fun ApplicationCall.json(body: String, status: HttpStatusCode = HttpStatusCode.OK) =
        respondText(body, ContentType.Application.Json, status)

    private companion object {
        const val EXPIRES_IN = 300L
    }
}

fun main(args: Array<String>) {
    val standIn = ZetaStandIn(args.getOrNull(0)?.toInt() ?: 8080).start()
    println(standIn.base)
    Thread.currentThread().join()
}

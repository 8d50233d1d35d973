/*
 * Wraps requests for one resource in ASL and unwraps the answers. encrypt takes a session from
 * AslStorage or a fresh handshake, folds the original method, path, headers and body into an inner
 * message, and replaces the request with a sealed POST. decrypt reverses this for responses that
 * carry the ASL content type. The session is stored under the resource, so every later request and
 * response for it uses the same key and key id.
 */
package de.dranovia.zeta.sdk.asl

import de.dranovia.zeta.sdk.network.http.client.ZetaHttpResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.HttpClientCall
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsBytes
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpProtocolVersion
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.content.OutgoingContent
import io.ktor.http.content.TextContent
import io.ktor.http.protocolWithAuthority
import io.ktor.util.date.GMTDate
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.InternalAPI
import java.util.Base64
import kotlinx.coroutines.Job
import kotlinx.serialization.json.Json

/**
 * The SDK's ASL channel for one resource: handshake, request encryption and response decryption.
 */
class AslEngine(
    private val resource: String,
    private val storage: AslStorage,
    private val http: HttpClient,
) : AslApi {
    override suspend fun encrypt(builder: HttpRequestBuilder, passthrough: Boolean) {
        val url = builder.url.build()
        val session = storage[resource] ?: handshake(url.protocolWithAuthority)
        val content = builder.body as? OutgoingContent
        val headers = builder.headers.entries().flatMap { (name, values) -> values.map { name to it } } +
            listOfNotNull(content?.contentType?.let { HttpHeaders.ContentType to it.toString() })
        // Only byte-array bodies, which include TextContent, are carried over; any other body type
        // becomes an empty inner body.
        val body = (content as? OutgoingContent.ByteArrayContent)?.bytes() ?: ByteArray(0)
        val inner = innerRequest(builder.method.value, url.encodedPathAndQuery, headers, body)

        builder.method = HttpMethod.Post
        if (!passthrough) builder.url(url.protocolWithAuthority + ASL_PATH)
        // Clearing the headers leaves the key id as the only outer header, and the outer content
        // type comes from the sealed body.
        builder.headers.clear()
        builder.headers[ASL_KEY_ID] = session.keyId
        builder.setBody(ByteArrayContent(aslSeal(session.key, inner), ContentType.parse(ASL_CONTENT_TYPE)))
    }

    /**
     * The inner response of an encrypted answer as a call of its own; any other call is returned as it is.
     */
    @OptIn(InternalAPI::class)
    suspend fun decrypt(call: HttpClientCall): HttpClientCall {
        val session = storage[resource]
        // startsWith also accepts the ASL type with parameters; calls with no stored session or
        // with another content type are returned untouched.
        if (session == null || call.response.headers[HttpHeaders.ContentType]?.startsWith(ASL_CONTENT_TYPE) != true) return call
        val inner = parseInnerMessage(aslOpen(session.key, call.response.bodyAsBytes()))
        val request = call.request
        // The status is the second word of the inner start line, e.g. "HTTP/1.1 404 Not Found"
        // gives 404; the request data is the original request's, with a new Job.
        return HttpClientCall(
            call.client,
            HttpRequestData(request.url, request.method, request.headers, request.content, Job(), request.attributes),
            HttpResponseData(
                HttpStatusCode.fromValue(inner.startLine.split(" ")[1].toInt()),
                GMTDate(),
                Headers.build { inner.headers.forEach { append(it.first, it.second) } },
                HttpProtocolVersion.HTTP_1_1,
                ByteReadChannel(inner.body),
                call.coroutineContext,
            ),
        )
    }

    private suspend fun handshake(origin: String): AslSession {
        val keyPair = aslKeyPair()
        val publicKey = Base64.getEncoder().encodeToString(keyPair.public.encoded)
        val response = http.post(origin + ASL_PATH) {
            setBody(TextContent(Json.encodeToString(AslHandshake(publicKey)), ContentType.Application.Json))
        }
        if (response.status != HttpStatusCode.OK) {
            throw AslException("ASL handshake failed with status ${response.status}", ZetaHttpResponse(response))
        }
        val answer = Json.decodeFromString<AslHandshake>(response.bodyAsText())
        val key = aslSessionKey(keyPair.private, Base64.getDecoder().decode(answer.publicKey))
        // A missing keyId in the answer throws IllegalArgumentException before anything is stored.
        return AslSession(requireNotNull(answer.keyId), key).also { storage[resource] = it }
    }
}

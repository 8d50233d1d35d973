package de.dranovia.zeta.sdk.asl

import de.dranovia.zeta.sdk.network.http.client.ZetaHttpResponse
import de.dranovia.zeta.sdk.storage.SdkStorage
import de.dranovia.zeta.sdk.storage.TypedStorage
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import java.util.Base64
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

interface AslApi {
    /**
     * Turns [builder] into its encrypted ASL request: to the ASL path, or to its own URL when [passthrough].
     */
    suspend fun encrypt(builder: HttpRequestBuilder, passthrough: Boolean = false)
}

class AslException(message: String, val response: ZetaHttpResponse) : Exception(message)

@Serializable
data class AslError(val errorCode: String, val errorMessage: String)

suspend fun decodeAslError(response: HttpResponse): AslError = Json.decodeFromString(response.bodyAsText())

/** Handshake message: the request carries only the public key, the answer also the key id. */
@Serializable
data class AslHandshake(val publicKey: String, val keyId: String? = null)

class AslSession(val keyId: String, val key: ByteArray)

class AslStorage(storage: SdkStorage) : TypedStorage(storage, "asl.") {
    operator fun get(resource: String): AslSession? =
        store[resource]?.split(" ")?.let { (keyId, key) -> AslSession(keyId, Base64.getDecoder().decode(key)) }

    operator fun set(resource: String, session: AslSession) {
        store[resource] = session.keyId + " " + Base64.getEncoder().encodeToString(session.key)
    }

    fun clear(resource: String) {
        store[resource] = null
    }
}

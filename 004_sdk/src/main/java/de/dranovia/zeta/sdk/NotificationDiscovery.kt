package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.configuration.models.ProtectedResourceMetadata
import de.dranovia.zeta.sdk.configuration.models.protectedResourceMetadataUrl
import de.dranovia.zeta.sdk.notifications.NotificationTokenRequest
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json

/**
 * Reads the notification service's protected-resource metadata once.
 */
internal class NotificationDiscovery(
    private val config: NotificationConfig,
    private val http: HttpClient,
) {
    private var request: NotificationTokenRequest? = null

    suspend fun ensureDiscovered(): NotificationTokenRequest = request ?: run {
        val response = http.get(protectedResourceMetadataUrl(config.serviceUrl))
        check(response.status.isSuccess()) { "Notification discovery failed with status ${response.status}" }
        val metadata = Json { ignoreUnknownKeys = true }.decodeFromString<ProtectedResourceMetadata>(response.bodyAsText())
        NotificationTokenRequest(metadata.resource, metadata.scopesSupported).also { request = it }
    }
}

/*
 * Turns the notification service's metadata into a NotificationTokenRequest built from its
 * resource and supported scopes, and caches that request in a field.
 */
package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.authentication.decoded
import de.dranovia.zeta.sdk.configuration.models.ProtectedResourceMetadata
import de.dranovia.zeta.sdk.configuration.models.protectedResourceMetadataUrl
import de.dranovia.zeta.sdk.notifications.NotificationTokenRequest
import io.ktor.client.HttpClient
import io.ktor.client.request.get

/**
 * Reads the notification service's protected-resource metadata once.
 */
internal class NotificationDiscovery(
    private val config: NotificationConfig,
    private val http: HttpClient,
) {
    private var request: NotificationTokenRequest? = null

    /**
     * A cached request is returned at once. When a fetch fails, decoded throws and the field stays
     * null, so the next call tries again.
     */
    suspend fun ensureDiscovered(): NotificationTokenRequest = request ?: run {
        val metadata = http.get(protectedResourceMetadataUrl(config.serviceUrl)).decoded<ProtectedResourceMetadata>()
        NotificationTokenRequest(metadata.resource, metadata.scopesSupported).also { request = it }
    }
}

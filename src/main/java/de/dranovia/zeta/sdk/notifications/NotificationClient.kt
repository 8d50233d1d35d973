/*
 * Gets a DPoP-bound access token for the notification service through the SDK client's auth
 * handler. accessToken takes the resource and scopes from the discovery and looks up the token and
 * nonce endpoints. It puts that resource and those scopes into the token provider's parameters,
 * then requests the token with the notification DPoP key id. Any exception along the way becomes a
 * failed Result.
 */
package de.dranovia.zeta.sdk.notifications

import de.dranovia.zeta.sdk.NotificationDiscovery
import de.dranovia.zeta.sdk.NotificationTokenProvider
import de.dranovia.zeta.sdk.ZetaSdkClientImpl
import de.dranovia.zeta.sdk.notificationDpopKeyId
import de.dranovia.zeta.sdk.notificationTokenEndpoints
import de.dranovia.zeta.sdk.notificationTokenRequest

data class NotificationTokenRequest(val resource: String, val scopes: List<String>)

data class NotificationTokenEndpoints(val tokenEndpoint: String, val nonceEndpoint: String)

class NotificationClient internal constructor(
    private val client: ZetaSdkClientImpl,
    private val discovery: NotificationDiscovery,
) {
    private val tokenProvider = NotificationTokenProvider(client)

    /** A DPoP-bound access token for the notification service. */
    suspend fun accessToken(): Result<String> = runCatching {
        val request = client.notificationTokenRequest(discovery)
        val endpoints = client.notificationTokenEndpoints()
        val params = tokenProvider().copy(resource = request.resource, scopes = request.scopes)
        client.authHandler.requestToken(endpoints.tokenEndpoint, endpoints.nonceEndpoint, params, client.notificationDpopKeyId())
    }
}

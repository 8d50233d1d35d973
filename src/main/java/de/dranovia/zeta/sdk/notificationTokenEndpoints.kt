/*
 * Builds notification token endpoints from the token and nonce endpoints of the stored
 * authorization server metadata.
 */
package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.notifications.NotificationTokenEndpoints

internal suspend fun ZetaSdkClientImpl.notificationTokenEndpoints(): NotificationTokenEndpoints {
    // Throws IllegalArgumentException when no metadata is stored, so no endpoints are built
    // without it.
    val authServer = requireNotNull(flowContext.configurationStorage.getAuthServer()) {
        "Authorization Server metadata unavailable - discovery did not run"
    }
    return NotificationTokenEndpoints(
        authServer.tokenEndpoint,
        authServer.nonceEndpoint,
    )
}

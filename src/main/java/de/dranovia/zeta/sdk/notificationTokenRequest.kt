/*
 * Runs discover and then register, rethrowing either failure, and only afterwards asks the given
 * discovery for the request.
 */
package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.notifications.NotificationTokenRequest

internal suspend fun ZetaSdkClientImpl.notificationTokenRequest(discovery: NotificationDiscovery): NotificationTokenRequest {
    discover().getOrThrow()
    register().getOrThrow()
    return discovery.ensureDiscovered()
}

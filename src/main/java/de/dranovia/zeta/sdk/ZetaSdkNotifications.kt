/*
 * Exposes the notification client as an extension on the public client interface by reaching into
 * the concrete implementation.
 */
package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.notifications.NotificationClient

/**
 * Returns the [NotificationClient] for this SDK client.
 *
 * @throws IllegalStateException if [ZetaSdkClient] was built without a [NotificationConfig].
 * @throws UnsupportedOperationException if the client was not built via [ZetaSdk.build].
 */
public fun ZetaSdkClient.notifications(): NotificationClient {
    // Only the concrete implementation holds notificationClient, which is null when no
    // NotificationConfig was given; error then throws IllegalStateException.
    if (this is ZetaSdkClientImpl) {
        return notificationClient
            ?: error(
                "Notifications are not configured; pass a NotificationConfig in BuildConfig " +
                    "to enable them",
            )
    } else {
        throw UnsupportedOperationException("notifications() requires a client built via ZetaSdk.build()")
    }
}

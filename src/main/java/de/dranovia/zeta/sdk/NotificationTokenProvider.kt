/*
 * Lets notification code fetch access token parameters on demand by wrapping the SDK client as a
 * suspend function.
 */
package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.authentication.AccessTokenParams

/**
 * Adapter that exposes [ZetaSdkClientImpl.buildServiceAccessTokenParams] in the `suspend () -> AccessTokenParams`
 * shape used as the notification client's token provider.
 */
internal class NotificationTokenProvider(
    private val client: ZetaSdkClientImpl,
) : suspend () -> AccessTokenParams {
    /**
     * Each call delegates again to the client, and nothing is cached here.
     */
    override suspend fun invoke(): AccessTokenParams = client.buildServiceAccessTokenParams()
}

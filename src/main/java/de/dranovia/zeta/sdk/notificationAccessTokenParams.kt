/*
 * Notification token parameters are simply the service access token parameters.
 */
package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.authentication.AccessTokenParams

internal suspend fun ZetaSdkClientImpl.notificationAccessTokenParams(): AccessTokenParams = buildServiceAccessTokenParams()

/*
 * Makes the auth handler produce a valid token; nothing is returned.
 */
package de.dranovia.zeta.sdk

internal suspend fun ZetaSdkClientImpl.ensureValidAccessToken() {
    authHandler.getValidAccessTokenWithStepUp(flowContext)
}

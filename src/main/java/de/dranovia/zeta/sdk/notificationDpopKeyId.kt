/*
 * Returns the key id from the JWK of the provider's generated DPoP key.
 */
package de.dranovia.zeta.sdk

internal suspend fun ZetaSdkClientImpl.notificationDpopKeyId(): String = tpmProvider.generateDpopKey().jwk.kid

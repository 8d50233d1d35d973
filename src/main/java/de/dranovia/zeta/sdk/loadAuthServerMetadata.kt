/*
 * Returns the stored authorization server metadata as is, or null if storage holds none.
 */
package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.configuration.models.AuthorizationServerMetadata

internal suspend fun ZetaSdkClientImpl.loadAuthServerMetadata(): AuthorizationServerMetadata? =
    flowContext.configurationStorage.getAuthServer()

/*
 * Bundles the production flag, required role OID, storage and revocation checker into one
 * immutable value.
 */
package de.dranovia.zeta.sdk.asl.vau

import de.dranovia.zeta.sdk.asl.AslStorage
import de.dranovia.zeta.sdk.network.http.client.RevocationChecker

data class AslContext(
    val prodEnvironment: Boolean,
    val requiredRoleOid: String,
    val storage: AslStorage,
    val revocationChecker: RevocationChecker,
)

package de.dranovia.zeta.sdk.asl

import de.dranovia.zeta.sdk.network.http.client.RevocationChecker
import de.dranovia.zeta.time.ZetaClock

/**
 * Aggregates all external dependencies required by the ASL engine.
 *
 * This data class bundles platform-specific capabilities (such as storage, time source,
 * and certificate revocation checking) into a single object.
 */
data class AslDependencies(
    val storage: AslStorage,
    val revocationChecker: RevocationChecker,
    val clock: ZetaClock,
)

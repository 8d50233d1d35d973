package de.dranovia.zeta.sdk.attestation.interfaces

/**
 * Descriptor for an immutable file and its expected hash.
 */
data class ImmutableFiles(
    val relativePath: String,
    val expectedHash: String,
)

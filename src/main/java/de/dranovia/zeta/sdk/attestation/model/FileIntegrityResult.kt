package de.dranovia.zeta.sdk.attestation.model

import kotlinx.serialization.Serializable

/**
 * Result of a file integrity check.
 *
 * @property path Path of the checked file
 * @property expectedHash Expected hash, may be null
 * @property actualHash Actual hash, may be null
 * @property isValid Whether the file hash matches the expected value
 */
@Serializable
data class FileIntegrityResult(
    val path: String,
    val expectedHash: String?,
    val actualHash: String?,
    val isValid: Boolean
)

/*
 * Serializable request model holding a list of file path strings, encoded with
 * kotlinx.serialization.
 */
package de.dranovia.zeta.sdk.attestation.model

import kotlinx.serialization.Serializable

@Serializable
internal data class VerifyIntegrityRequest(
    val filePaths: List<String>,
)

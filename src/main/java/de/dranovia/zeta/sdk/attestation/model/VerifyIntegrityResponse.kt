/*
 * Serializable response model that maps string keys to FileIntegrityResult values, plus a nullable
 * success flag.
 */
package de.dranovia.zeta.sdk.attestation.model

import kotlinx.serialization.Serializable

@Serializable
data class VerifyIntegrityResponse(
    val results: Map<String, FileIntegrityResult>,
    val success: Boolean?,
)

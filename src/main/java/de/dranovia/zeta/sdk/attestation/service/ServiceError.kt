package de.dranovia.zeta.sdk.attestation.service

import kotlinx.serialization.Serializable

/**
 * Serializable error returned by the service.
 *
 * @property code Structured error identifier for the failure.
 * @property message Human-readable explanation of the issue.
 * @property details Optional diagnostic map.
 */
@Serializable
data class ServiceError(
    val code: ErrorCode,
    val message: String,
    val details: Map<String, String> = emptyMap()
)

package de.dranovia.zeta.sdk.attestation.model

import kotlinx.serialization.Serializable

/**
 * Health Check result
 */
@Serializable
data class HealthCheck(
    val status: String,
    val tpmAvaliable: Boolean,
    val processRunning: Boolean,
    val uptime: Long
)

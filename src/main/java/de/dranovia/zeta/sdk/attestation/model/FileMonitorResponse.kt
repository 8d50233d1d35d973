/*
 * Serializable data holder pairing a file path with an event string.
 */
package de.dranovia.zeta.sdk.attestation.model

import kotlinx.serialization.Serializable

@Serializable
data class FileMonitorResponse(
    val filePath: String,
    val event: String
)

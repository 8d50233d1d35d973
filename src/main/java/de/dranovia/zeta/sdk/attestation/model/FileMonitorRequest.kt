package de.dranovia.zeta.sdk.attestation.model

import kotlinx.serialization.Serializable

/**
 * Request for monitoring file integrity.
 *
 * @property filePaths List of file paths to monitor
 */
@Serializable
data class FileMonitorRequest(
    val filePaths: List<String>
)

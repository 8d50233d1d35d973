/*
 * Value-equal pair of a process id and a path, not marked serializable.
 */
package de.dranovia.zeta.sdk.attestation.model

data class ProcessIdentity(
    val pid: Int,
    val path: String
)

/*
 * Declares operations for setting up, checking, reporting and watching file integrity, with
 * results given as VerifyIntegrityResponse values.
 */
package de.dranovia.zeta.sdk.attestation.interfaces

import de.dranovia.zeta.sdk.attestation.model.VerifyIntegrityResponse

interface FileIntegrityOperations {
    /**
     * resetIntegrity defaults to false, so callers may omit it.
     */
    fun initialize(resetIntegrity: Boolean = false): Map<String, String>

    fun isIntact(): Boolean

    fun verifyIntegrity(filePaths: List<String>): VerifyIntegrityResponse

    fun currentIntegrityState(): VerifyIntegrityResponse

    fun subscribe(onUpdate: (VerifyIntegrityResponse) -> Unit): () -> Unit

    fun stopIntegrityMonitor()
}

/*
 * Declares the TPM calls that an implementation must supply: an availability check, reading and
 * changing PCRs, event log and endorsement certificate access, attestation key handling, and
 * producing a quote over selected PCRs.
 */
package de.dranovia.zeta.sdk.attestation.tpm

import de.dranovia.zeta.sdk.attestation.model.TpmQuoteResult

/**
 * TPM access operations.
 */
interface TpmAccessOperations {
    fun isAvailable(): Boolean
    fun readPCRs(pcrSelection: List<Int>): Map<Int, ByteArray>
    fun extendPCR(pcrIndex: Int, data: ByteArray)
    fun resetPCR(pcrIndex: Int)
    fun getEventLog(): ByteArray
    fun getEKCertificateChain(): List<ByteArray>
    fun provisionAttestationKey(): ByteArray
    fun removeAttestationKey()
    fun generateQuote(attChallengeBytes: ByteArray, pcrSelection: List<Int>): TpmQuoteResult
}

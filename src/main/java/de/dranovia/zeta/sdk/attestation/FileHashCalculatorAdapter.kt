/*
 * Implements FileHashCalculatorOperations by forwarding every call, with its arguments and result
 * unchanged, to the wrapped FileHashCalculator; no state beyond that delegate is kept.
 */
package de.dranovia.zeta.sdk.attestation

import de.dranovia.zeta.sdk.attestation.interfaces.FileHashCalculator
import de.dranovia.zeta.sdk.attestation.interfaces.FileHashCalculatorOperations

/**
 * Adapter that delegates to the interface-based [FileHashCalculator].
 */
internal class FileHashCalculatorAdapter(
    private val delegate: FileHashCalculator
) : FileHashCalculatorOperations {

    override fun calculateSHA256(filePath: String): String {
        return delegate.calculateSHA256(filePath)
    }

    override fun computeExpectedPcr(hash: ByteArray): ByteArray {
        return delegate.computeExpectedPcr(hash)
    }

    /**
     * Nothing is caught here, so any exception the delegate throws reaches the caller directly.
     */
    override fun computeMasterHash(fileHashes: Map<String, String>): ByteArray {
        return delegate.computeMasterHash(fileHashes)
    }
}

package de.dranovia.zeta.sdk.attestation.interfaces

/**
 * File hashes are hex strings, while PCR and master hash results are raw bytes.
 */
interface FileHashCalculatorOperations {
    /**
     * Calculates the SHA-256 hash of a file and returns it as a hexadecimal string.
     */
    fun calculateSHA256(filePath: String): String

    /**
     * Computes the expected PCR value from a raw initial value.
     */
    fun computeExpectedPcr(hash: ByteArray): ByteArray

    /**
     * Computes the master hash for a set of file hashes.
     */
    fun computeMasterHash(fileHashes: Map<String, String>): ByteArray
}

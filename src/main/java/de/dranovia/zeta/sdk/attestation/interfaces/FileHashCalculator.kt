package de.dranovia.zeta.sdk.attestation.interfaces

/**
 * File hash calculator. Every operation throws an [IllegalStateException],
 * as the JVM target is not in scope of the Attestation Service.
 */
object FileHashCalculator {
    /**
     * Every operation in this object throws an IllegalStateException with this same message.
     */
    const val NOT_IN_SCOPE_TARGET = "The JVM target is not in scope of the Attestation Service"

    /**
     * Would calculate the SHA-256 hash of a file as a hexadecimal string.
     *
     * @throws IllegalStateException always on this target.
     */
    fun calculateSHA256(filePath: String): String = error(NOT_IN_SCOPE_TARGET)

    /**
     * Would compute the expected PCR value from a raw initial value.
     *
     * @throws IllegalStateException always on this target.
     */
    fun computeExpectedPcr(hash: ByteArray): ByteArray = error(NOT_IN_SCOPE_TARGET)

    /**
     * Would compute the master hash for a set of file hashes.
     *
     * @throws IllegalStateException always on this target.
     */
    fun computeMasterHash(fileHashes: Map<String, String>): ByteArray = error(NOT_IN_SCOPE_TARGET)
}

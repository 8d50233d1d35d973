package de.dranovia.zeta.sdk.attestation.interfaces

/**
 * File integrity scanner. Every operation throws an [IllegalStateException],
 * as the JVM target is not in scope of the Attestation Service.
 */
class FileScanner {
    /**
     * Throws regardless of input, including an empty list.
     */
    fun scanFiles(files: List<String>): Map<String, String> = error("The JVM target is not in scope of the Attestation Service")

    /**
     * Throws before onModified could ever be invoked.
     */
    fun startMonitoring(
        files: List<String>,
        onModified: (filePath: String, newHash: String) -> Unit,
    ) { error("The JVM target is not in scope of the Attestation Service") }

    /**
     * This also throws, so it cannot serve as a harmless cleanup call.
     */
    fun stopMonitoring() { error("The JVM target is not in scope of the Attestation Service") }
}

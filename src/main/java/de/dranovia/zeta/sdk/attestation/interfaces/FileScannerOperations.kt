package de.dranovia.zeta.sdk.attestation.interfaces

/**
 * stopMonitoring ends all monitors at once, not a single file's.
 */
interface FileScannerOperations {
    /**
     * Scans the provided files and returns a map of relative path to hex SHA-256 hash.
     */
    fun scanFiles(files: List<String>): Map<String, String>

    /**
     * Starts monitoring a list of files and invokes the callback when a file is modified.
     */
    fun startMonitoring(
        files: List<String>,
        onModified: (filePath: String, newHash: String) -> Unit,
    )

    /**
     * Stops all active file monitors managed by this scanner.
     */
    fun stopMonitoring()
}

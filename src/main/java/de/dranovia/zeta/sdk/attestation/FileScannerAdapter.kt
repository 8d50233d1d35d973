/*
 * Implements FileScannerOperations by forwarding scanning and change monitoring to the wrapped
 * FileScanner, keeping no state of its own.
 */
package de.dranovia.zeta.sdk.attestation

import de.dranovia.zeta.sdk.attestation.interfaces.FileScanner
import de.dranovia.zeta.sdk.attestation.interfaces.FileScannerOperations

/**
 * Adapter that delegates to the interface-based [FileScanner].
 */
internal class FileScannerAdapter(
    private val delegate: FileScanner
) : FileScannerOperations {

    override fun scanFiles(files: List<String>): Map<String, String> {
        return delegate.scanFiles(files)
    }

    override fun startMonitoring(
        files: List<String>,
        onModified: (String, String) -> Unit
    ) {
        // The callback is passed on unwrapped, so it runs on whatever thread the delegate calls it
        // from.
        delegate.startMonitoring(files, onModified)
    }

    override fun stopMonitoring() {
        delegate.stopMonitoring()
    }
}

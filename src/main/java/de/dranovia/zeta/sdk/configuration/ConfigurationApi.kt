package de.dranovia.zeta.sdk.configuration

/**
 * Reads a bundled resource file as text.
 */
expect fun loadResource(fileName: String): String

package de.dranovia.zeta.sdk.attestation.interfaces

/**
 * Reads a process environment variable, or null when it is not set.
 */
expect fun getEnv(variable: String): String?

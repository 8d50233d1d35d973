/*
 * Reads process environment variables on JVM targets through System.getenv.
 */
package de.dranovia.zeta.sdk.attestation.interfaces

/**
 * Returns null when the variable is not set.
 */
actual fun getEnv(variable: String): String? = System.getenv(variable)

/*
 * Supplies the JVM actual for the expected app-attest support check, always reporting unsupported.
 */
package de.dranovia.zeta.sdk.attestation

actual fun isAppAttestSupported(): Boolean = false

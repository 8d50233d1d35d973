package de.dranovia.zeta.sdk.attestation

/**
 * Whether this platform supports App Attest.
 */
expect fun isAppAttestSupported(): Boolean

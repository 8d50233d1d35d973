/*
 * Carries a quote and its signature as raw byte arrays, with no checks.
 */
package de.dranovia.zeta.sdk.attestation.model

class TpmQuoteResult(
    val quote: ByteArray,
    val signature: ByteArray,
)

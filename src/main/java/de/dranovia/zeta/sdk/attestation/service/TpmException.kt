package de.dranovia.zeta.sdk.attestation.service

/**
 * Exception thrown when a TPM operation fails.
 *
 * @property code The error code, shown in hexadecimal in the message.
 */
class TpmException(message: String, val code: UInt) : Exception(
    "$message (error code: 0x${code.toString(16)})"
)

package de.dranovia.zeta.sdk.attestation.service

/**
 * Error codes sent over IPC.
 */
enum class ErrorCode {
    /** TPM not available on this device */
    TPM_NOT_AVAILABLE,

    /** Failed to generate a quote */
    TPM_QUOTE_ERROR,

    /** Invalid parameters received */
    INVALID_ARGUMENT,

    /** Unexpected internal service error */
    INTERNAL_ERROR,

    /** Calling process not permitted */
    PROCESS_NOT_ALLOWED
}

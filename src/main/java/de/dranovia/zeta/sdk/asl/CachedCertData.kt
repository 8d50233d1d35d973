package de.dranovia.zeta.sdk.asl

import kotlinx.serialization.Serializable

/**
 * Serialized form of a cached certificate bundle.
 *
 * @property cert Raw bytes of the certificate.
 * @property ca   Raw bytes of the CA certificate.
 * @property rcaChain Raw bytes of the RCA certificate chain.
 */
@Serializable
private data class CachedCertData(
    val cert: ByteArray,
    val ca: ByteArray,
    val rcaChain: List<ByteArray>,
)

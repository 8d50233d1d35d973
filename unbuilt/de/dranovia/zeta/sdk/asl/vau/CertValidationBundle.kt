/*
 * Groups the HTTP context, certificate data fetcher and cache, validators, signer, trust anchors
 * and revocation checker so they travel as one value.
 */
package de.dranovia.zeta.sdk.asl.vau

import de.dranovia.zeta.sdk.asl.AslCertDataApi
import de.dranovia.zeta.sdk.asl.AslStorage
import de.dranovia.zeta.sdk.crypto.EcdhSigner
import de.dranovia.zeta.sdk.crypto.RevocationHandlerImpl
import de.dranovia.zeta.sdk.crypto.X509CertValidator
import de.dranovia.zeta.sdk.network.http.client.RevocationChecker

/**
 * The chain validator, OCSP handler and signer are built fresh on each construction that omits
 * them, while the trust anchors, as raw bytes, must always be supplied.
 */
data class CertValidationBundle(
    val http: HttpContext,
    val certDataFetcher: AslCertDataApi,
    val certDataCache: AslStorage,
    val certChainValidator: X509CertValidator = X509CertValidator(),
    val ocspValidator: RevocationHandlerImpl = RevocationHandlerImpl(),
    val ecdhSigner: EcdhSigner = EcdhSigner(),
    val tiTrustAnchors: List<ByteArray>,
    val revocationChecker: RevocationChecker,
)

/*
 * Makes EC P-256 key pairs in software, keeps them and signs with them. TpmProvider loads the
 * stored key for the DPoP or client slot of TpmStorage, or creates one and stores it. Repeated
 * calls therefore give the same key until forget clears the storage. A key is stored as Base64
 * PKCS#8 private bytes, a dot, then Base64 X.509 public bytes. TpmKey signs through the
 * BouncyCastle provider held in bc.
 */
package de.dranovia.zeta.sdk.tpm

import de.dranovia.zeta.sdk.crypto.Jwk
import de.dranovia.zeta.sdk.storage.TpmStorage
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import org.bouncycastle.jce.provider.BouncyCastleProvider

class TpmKey(private val keyPair: KeyPair) {
    val jwk: Jwk = Jwk.of(keyPair.public as ECPublicKey)

    /** ES256 signature, raw R||S. */
    fun sign(data: ByteArray): ByteArray =
        Signature.getInstance("SHA256withPLAIN-ECDSA", bc).run {
            initSign(keyPair.private)
            update(data)
            sign()
        }
}

internal val bc = BouncyCastleProvider()

/**
 * On the JVM there is no TPM: the keys are software EC P-256 keys kept in [TpmStorage].
 */
class TpmProvider(private val storage: TpmStorage) {
    fun generateDpopKey(): TpmKey = load(storage.dpopKey) ?: create().also { storage.dpopKey = it.first }.second

    fun generateClientKey(): TpmKey = load(storage.clientKey) ?: create().also { storage.clientKey = it.first }.second

    /** Drops the keys this provider keeps. */
    fun forget() = storage.clear()

    private fun create(): Pair<String, TpmKey> {
        val pair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val encoder = Base64.getEncoder()
        return encoder.encodeToString(pair.private.encoded) + "." + encoder.encodeToString(pair.public.encoded) to TpmKey(pair)
    }

    // Standard Base64 output never contains a dot, so splitting on it gives back the two halves
    // that create joined.
    private fun load(stored: String?): TpmKey? = stored?.split(".")?.let { (private, public) ->
        val factory = KeyFactory.getInstance("EC")
        val decoder = Base64.getDecoder()
        TpmKey(
            KeyPair(
                factory.generatePublic(X509EncodedKeySpec(decoder.decode(public))),
                factory.generatePrivate(PKCS8EncodedKeySpec(decoder.decode(private))),
            ),
        )
    }
}

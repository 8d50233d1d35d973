/*
 * Holds the ASL primitives: P-256 key pairs, an ECDH plus HKDF-SHA256 derivation of a 32-byte AES
 * key, and AES-256-GCM sealing with a random IV placed in front of the ciphertext. AslEngine
 * derives the key during its handshake and uses seal and open for request and response bodies.
 */
package de.dranovia.zeta.sdk.asl

import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.generators.HKDFBytesGenerator
import org.bouncycastle.crypto.params.HKDFParameters

const val ASL_PATH = "/ASL"
const val ASL_CONTENT_TYPE = "application/zeta-asl"
const val ASL_KEY_ID = "ZETA-ASL-KeyId"

fun aslKeyPair(): KeyPair =
    KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

/**
 * Session key: HKDF-SHA256 over the ECDH secret of [own] and the X.509-encoded [peerPublic], info "ZETA-ASL".
 */
fun aslSessionKey(own: PrivateKey, peerPublic: ByteArray): ByteArray {
    val peer = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(peerPublic))
    val secret = KeyAgreement.getInstance("ECDH").run {
        init(own)
        doPhase(peer, true)
        generateSecret()
    }
    // 32 output bytes make the result an AES-256 key; the HKDF salt is null.
    return ByteArray(32).also {
        HKDFBytesGenerator(SHA256Digest()).run {
            init(HKDFParameters(secret, null, "ZETA-ASL".toByteArray()))
            generateBytes(it, 0, it.size)
        }
    }
}

/** 12-byte IV followed by the AES-256-GCM ciphertext. */
fun aslSeal(key: ByteArray, plain: ByteArray): ByteArray {
    val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
    // GCM appends a 16-byte tag, so a 5-byte plaintext seals to 12 + 5 + 16 = 33 bytes.
    return iv + aesGcm(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain)
}

/**
 * The first 12 bytes are the IV. A wrong key or altered bytes make doFinal throw
 * AEADBadTagException, and input shorter than 12 bytes fails in copyOfRange.
 */
fun aslOpen(key: ByteArray, sealed: ByteArray): ByteArray =
    aesGcm(Cipher.DECRYPT_MODE, key, sealed.copyOfRange(0, 12)).doFinal(sealed, 12, sealed.size - 12)

private fun aesGcm(mode: Int, key: ByteArray, iv: ByteArray): Cipher =
    Cipher.getInstance("AES/GCM/NoPadding").apply { init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv)) }

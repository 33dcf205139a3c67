/*
 * Seals byte arrays with AES-GCM under a raw 256-bit key from getRawKey: encryptGcm draws a fresh
 * random 12-byte IV on every call and returns it with the ciphertext and its 128-bit tag, and
 * decryptGcm must be given that same IV back.
 */
package org.synorel.toeflmobile

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtils {
    class Ciphertext(val iv: ByteArray, val data: ByteArray)

    fun getRawKey(): ByteArray = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().encoded

    fun encryptGcm(plaintext: ByteArray, key: ByteArray): Ciphertext {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        return Ciphertext(iv, gcm(Cipher.ENCRYPT_MODE, key, iv).doFinal(plaintext))
    }

    /**
     * Any change to the data, the IV or the key makes doFinal throw AEADBadTagException instead of
     * returning bytes.
     */
    fun decryptGcm(ciphertext: Ciphertext, key: ByteArray): ByteArray =
        gcm(Cipher.DECRYPT_MODE, key, ciphertext.iv).doFinal(ciphertext.data)

    private fun gcm(mode: Int, key: ByteArray, iv: ByteArray) = Cipher.getInstance("AES/GCM/NoPadding")
        .apply { init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv)) }
}

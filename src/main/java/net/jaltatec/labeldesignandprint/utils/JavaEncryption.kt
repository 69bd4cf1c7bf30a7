/*
 * Turns a string into Base64 AES ciphertext and back, deriving the AES key from a text key.
 * decrypt reverses encrypt only when given the same key string.
 */
package net.jaltatec.labeldesignandprint.utils

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** AES encryption of values stored on the device (the licence expiry date), as Base64 text. */
class JavaEncryption {
    private fun cipher(mode: Int, key: String): Cipher {
        // Hashing the key and keeping the first 16 bytes yields an AES-128 key from a key string
        // of any length.
        val secret = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).copyOf(16), "AES")
        return Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(mode, secret) }
    }

    fun encrypt(value: String, key: String): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(value.toByteArray()), Base64.NO_WRAP)

    fun decrypt(value: String, key: String): String =
        String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(value, Base64.NO_WRAP)))
}

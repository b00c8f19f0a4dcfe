/*
 * Seals and opens text under a key string: both directions derive the same AES key by hashing that
 * string, and the layout encrypt writes is exactly what decrypt splits apart, so the two must
 * change together. The object's only state is one shared SecureRandom for IVs.
 */
package app.util

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Symmetric cipher for the request "data" field and the response "data"/"expand" fields.
 *
 * Algorithm (the server does the same with javax.crypto):
 * - AES key = SHA-256 of the UTF-8 key string (32 bytes, AES-256);
 * - AES/GCM/NoPadding, a random 12-byte IV per message, 128-bit tag;
 * - text = standard Base64 (RFC 4648, with padding, no line breaks) of IV followed by the
 *   ciphertext and tag.
 * decrypt throws on any text that is not such a ciphertext under the same key (bad Base64, too
 * short, or a tag that does not match), so plaintext JSON is never mistaken for ciphertext.
 */
object CryptUtil {
    val instance get() = this

    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_LENGTH = 12
    private const val TAG_BITS = 128
    private val random = SecureRandom()

    private fun secretKey(key: String): SecretKeySpec =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")

    fun encrypt(text: String, key: String): String {
        val iv = ByteArray(IV_LENGTH).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), GCMParameterSpec(TAG_BITS, iv))
        val sealed = cipher.doFinal(text.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + sealed, Base64.NO_WRAP)
    }

    fun decrypt(text: String, key: String): String {
        val bytes = Base64.decode(text, Base64.NO_WRAP)
        // 16 tag bytes plus the 12-byte IV make 28 the least possible length; an empty plaintext
        // encrypts to exactly that, so "" round-trips.
        require(bytes.size >= IV_LENGTH + TAG_BITS / 8) { "not a ciphertext" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH))
        // The bytes after the IV are ciphertext plus tag; doFinal checks the tag before giving any
        // plaintext and throws AEADBadTagException on a mismatch.
        return String(cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH), Charsets.UTF_8)
    }
}

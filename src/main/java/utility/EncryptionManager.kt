/*
 * Holds one shared RSA key pair, unwraps a session key and nonce with its private half, and
 * encrypts or decrypts payloads with AES-GCM under them. setup must run first; until then
 * publicKeyString is empty and unwrapping throws. Given no key pair from
 * generatePrivateKeyAndNonceFrom, aesEncrypt and aesDecrypt return the input unchanged.
 */
package utility

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import unnamed.DebugPrinter

class EncryptionManager 
{
  companion object 
  {
      private const val KEY_SIZE = 32
      private var keyPair: KeyPair? = null
      var publicKeyString: String = ""
        get()
        {
          // Built on each read, so it is empty until setup runs and follows any later call to
          // setup.
          return if(keyPair != null) Base64.getEncoder().encodeToString(keyPair!!.public.encoded) else ""
        }

      fun setup()
      {
          val gen = KeyPairGenerator.getInstance("RSA")
          // A 2048-bit modulus with PKCS#1 v1.5 padding lets one RSA block carry at most 245
          // bytes, which bounds the wrapped key and nonce together.
          gen.initialize(2048)
          keyPair = gen.genKeyPair()
      }

      private fun encryptRSA(bytes: ByteArray, key: Key) : ByteArray 
      {
          val encryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
          encryptCipher.init(Cipher.ENCRYPT_MODE, key)
          return encryptCipher.doFinal(bytes)
      }

      private fun decryptRSA(bytes: ByteArray, key: Key) : ByteArray 
      {
          val decryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
          decryptCipher.init(Cipher.DECRYPT_MODE, key)
          return decryptCipher.doFinal(bytes)
      }

      fun generatePrivateKeyAndNonceFrom(byteArray: ByteArray): Pair<ByteArray,ByteArray>
      {
        // Throws if setup has not run, or if the payload decrypts to fewer than 16 bytes; a
        // 28-byte result splits into a 16-byte key and a 12-byte nonce.
        val key = decryptRSA(byteArray, keyPair!!.private)
        val randomKey = ByteArray(16)
        val randomNonce = ByteArray(key.size - 16)

        // The first 16 bytes are the AES key, the rest is the nonce
        for (i in 0..15) 
        {
          randomKey[i] = key[i]
        }

        for(i in 16 until key.size)
        {
          randomNonce[i - 16] = key[i]
        }

        return Pair(randomKey, randomNonce)
      }

      fun aesEncrypt(bytes: ByteArray, keyAndNonce: Pair<ByteArray, ByteArray>? = null) : ByteArray
      {
          DebugPrinter.print("Encrypting new data")
          DebugPrinter.print("NONCE: ${keyAndNonce?.second?.toHexString()})")
          DebugPrinter.print("DATA: ${bytes.toHexString()})")
          return if(keyAndNonce != null) 
          {
            val encrypted = bytes.aes(Cipher.ENCRYPT_MODE, keyAndNonce.first, keyAndNonce.second)
            DebugPrinter.print("DATA: ${encrypted.toHexString()})")
            encrypted
          }
          else 
          {
            DebugPrinter.print("Could not encrypt - missing key and nonce")
            // Without a key the data goes out as given, not encrypted.
            bytes 
          }
      }

      fun aesDecrypt(bytes: ByteArray, keyAndNonce: Pair<ByteArray, ByteArray>? = null) : ByteArray
      {
          return if(keyAndNonce != null) bytes.aes(Cipher.DECRYPT_MODE, keyAndNonce.first, keyAndNonce.second)
          else 
          {
            DebugPrinter.print("Could not decrypt - missing key and nonce")
            bytes
          }
      }

      private fun ByteArray.aes(mode: Int, key: ByteArray, iv: ByteArray?): ByteArray 
      {
          val skey = SecretKeySpec(key, "AES")
          val cipher = Cipher.getInstance("AES/GCM/NoPadding")

          // The nonce becomes the GCM IV with a 128-bit tag; both public callers always pass one,
          // so they never reach the else branch.
          if(iv != null) cipher.init(mode, skey, GCMParameterSpec(128, iv))
          else cipher.init(mode, skey)

          // On encryption the buffer is the input plus the 16-byte tag, so 10 bytes in give 26
          // out; on decryption doFinal checks the tag and throws for an altered message.
          val cipherText = ByteArray(cipher.getOutputSize(this.size))
          var ctLength = cipher.update(this, 0, this.size, cipherText, 0)
          ctLength += cipher.doFinal(cipherText, ctLength)
          return cipherText
      }

  }
}

fun Int.toByteArray(): ByteArray {
    val bufferSize = 4
    val buffer = ByteBuffer.allocate(bufferSize)
    // High byte first: 0x01020304 gives [1, 2, 3, 4].
    buffer.order(ByteOrder.BIG_ENDIAN)
    buffer.putInt(this)
    return buffer.array()
}

fun Short.toByteArray(): ByteArray 
{
    // Low byte first: 0x1234 gives [0x34, 0x12].
    return byteArrayOf((this.toInt() and 0xFF).toByte(), (this.toInt() and 0xFF00 shr 8).toByte())
}

fun ByteArray.toHexString(): String 
{
    // Unsigned decimal values joined by commas, so [0x0A, 0xFF] gives "10,255".
    return this.joinToString(",") { it.toUByte().toString() }
}

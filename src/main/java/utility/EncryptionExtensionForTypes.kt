/*
 * Turns primitive values and arrays into bytes and encrypts them with AES through
 * EncryptionManager when a key and nonce pair is given. When the pair is null, each function
 * returns the plain bytes instead. Every variant logs through DebugPrinter first. The encodings
 * match what EncryptedStreamBuffer reads back: one byte per boolean and UTF-16 for strings.
 */
@file:JvmName("EncryptionExtensionForTypesKt")

package utility

import unnamed.DebugPrinter

fun ByteArray.encrypted(keyAndNonce: Pair<ByteArray, ByteArray>?): ByteArray {
    // Pair.toString on byte arrays prints the arrays' identity strings, not their contents.
    DebugPrinter.print("Encrypting ByteArray with key ${keyAndNonce}")
    return keyAndNonce?.let {
        EncryptionManager.aesEncrypt(this, it)
    } ?: run {
        // Returns the receiver itself, not a copy.
        this
    }
}

fun Byte.encrypted(keyAndNonce: Pair<ByteArray, ByteArray>?): ByteArray {
    DebugPrinter.print("Encrypting byte with key ${keyAndNonce}")
    return keyAndNonce?.let {
        EncryptionManager.aesEncrypt(byteArrayOf(this), it)
    } ?: run {
        byteArrayOf(this)
    }
}

fun Int.encrypted(keyAndNonce: Pair<ByteArray, ByteArray>?): ByteArray {
    DebugPrinter.print("Encrypting int with key ${keyAndNonce}")
    val byteArray = this.toByteArray()
    return keyAndNonce?.let {
        EncryptionManager.aesEncrypt(byteArray, it)
    } ?: run {
        byteArray
    }
}

fun IntArray.encrypted(keyAndNonce: Pair<ByteArray, ByteArray>?): ByteArray {
    DebugPrinter.print("Encrypting int array with key ${keyAndNonce}")
    val byteList = mutableListOf<Byte>()
    // Each Int's bytes are appended in array order, so the result is their concatenation.
    this.forEach { int ->
        byteList.addAll(int.toByteArray().toList())
    }
    return keyAndNonce?.let {
        EncryptionManager.aesEncrypt(byteList.toByteArray(), it)
    } ?: run {
        byteList.toByteArray()
    }
}

fun String.encrypted(keyAndNonce: Pair<ByteArray, ByteArray>?): ByteArray {
    DebugPrinter.print("Encrypting string with key ${keyAndNonce}")
    // The UTF-16 encoder writes a big-endian byte-order mark first, so "A" becomes FE FF 00 41,
    // which readString decodes back.
    val byteArray = toByteArray(Charsets.UTF_16)
    return keyAndNonce?.let {
        EncryptionManager.aesEncrypt(byteArray, it)
    } ?: run {
        byteArray
    }
}

fun Boolean.encrypted(keyAndNonce: Pair<ByteArray, ByteArray>?): ByteArray {
    DebugPrinter.print("Encrypting boolean with key ${keyAndNonce}")
    // 1 for true and 0 for false, matching readBoolean.
    val byteArray = byteArrayOf(if (this) 1 else 0);

    return keyAndNonce?.let {
        EncryptionManager.aesEncrypt(byteArray, it)
    } ?: run {
        byteArray
    }
}

fun BooleanArray.encrypted(keyAndNonce: Pair<ByteArray, ByteArray>?): ByteArray {
    DebugPrinter.print("Encrypting booleanarray with key ${keyAndNonce}")
    // One whole byte per element; the flags are not packed into bits.
    val byteArray = map {
        if (it) { 1.toByte() } else { 0.toByte() }
    }.toByteArray()

    return keyAndNonce?.let {
        EncryptionManager.aesEncrypt(byteArray, it)
    } ?: run {
        byteArray
    }
}

fun Short.encrypted(keyAndNonce: Pair<ByteArray, ByteArray>?): ByteArray {
    DebugPrinter.print("Encrypting short with key ${keyAndNonce}")
    val byteArray = this.toByteArray()
    return keyAndNonce?.let {
        EncryptionManager.aesEncrypt(byteArray, it)
    } ?: run {
        byteArray
    }
}

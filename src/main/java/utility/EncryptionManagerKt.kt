package utility

import java.nio.ByteBuffer
import java.nio.ByteOrder

fun Int.toByteArray(): ByteArray {
    val bufferSize = 4
    val buffer = ByteBuffer.allocate(bufferSize)
    buffer.order(ByteOrder.BIG_ENDIAN)
    buffer.putInt(this)
    return buffer.array()
}

fun Short.toByteArray(): ByteArray 
{
    return byteArrayOf((this.toInt() and 0xFF).toByte(), (this.toInt() and 0xFF00 shr 8).toByte())
}

fun ByteArray.toHexString(): String 
{
    return this.joinToString(",") { it.toUByte().toString() }
}

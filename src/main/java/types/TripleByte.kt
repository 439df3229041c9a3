/*
 * Holds a 24-bit integer as three big-endian bytes, with conversion from and to Int.
 */
package types

class TripleByte {
    private val bytes = byteArrayOf(0x00, 0x00, 0x00)

    fun toInt(): Int {
        // Bytes are read unsigned so values written by toTriple round-trip
        return (((bytes[0].toInt() and 0xFF) shl 16) + ((bytes[1].toInt() and 0xFF) shl 8) + (bytes[2].toInt() and 0xFF))
    }

    /**
     * Keeps only the low 24 bits: 0x01020304 stores 02 03 04 and reads back as 0x020304, while -1
     * reads back as 16777215.
     */
    fun Int.toTriple(): TripleByte {
        return TripleByte().apply {
            bytes[0] = (this@toTriple shr 16).toByte()
            bytes[1] = (this@toTriple shr 8).toByte()
            bytes[2] = (this@toTriple shr 0).toByte()

        }
    }

}

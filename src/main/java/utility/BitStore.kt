/*
 * Packs integer values of chosen bit widths into a growing list of 64-bit words, filling each word
 * from its top bit down, so a value can straddle two words. Both put overloads mask the value to
 * its width, work out where it lands in the last word, and split it across a new word when it does
 * not fit. The index counter drives that placement. print shows only the bits written so far,
 * while writeStream emits whole words, including unwritten trailing zero bits.
 */
@file:JvmName("BitStoreKt")

package utility

import java.io.DataOutputStream
import java.io.OutputStream

class BitStore() {

    /**
     * Each Long holds 64 packed bits; the last word may be only partly used.
     */
    private val bits = mutableListOf<Long>()
    /**
     * Total bits written across all words; index % 64 is the next free position, counted from the
     * top of the last word.
     */
    private var index = 0
    private var wordCount = 0
    fun put(value: Int, len: Int = Int.SIZE_BITS) {
        // Keeps only the low len bits, e.g. len 8 turns 0x1FF into 0xFF.
        var i = value.shl(32 - len).ushr(32 - len)

        if (len > Int.SIZE_BITS) throw IllegalArgumentException("len must be smaller than Int.SIZE_BITS!")
        if (len < 0) throw IllegalArgumentException("len must be bigger than 0!")

        // A new word is needed at the very start and whenever the previous put ended exactly on a
        // word boundary; a put that splits adds its second word inside the loop below.
        if (wordCount == 0 || (index % Long.SIZE_BITS) == 0 && len > 0) {
            addWord()
        }

        val indexFromLeft = index % Long.SIZE_BITS
        val unusedBits = Int.SIZE_BITS - len
        // Equals 64 - indexFromLeft - len, the left shift that puts the value right after the last
        // written bit; a negative result means it overflows the word. Example: index 60 and len 8
        // give -4, so ushr 4 puts the top 4 bits into this word, then a new word gets the value
        // shl 60, holding the low 4 bits at its top.
        var toShift: Int? = (Int.SIZE_BITS - indexFromLeft + unusedBits)
        index += len
        do {
            toShift?.let { shift ->

                val shiftedValue = if (shift > 0) {
                    ((i.toLong() and 0xFFFFFFFFL).shl(shift))
                } else if (shift < 0) {
                    ((i.toLong() and 0xFFFFFFFFL).ushr(-shift))
                } else {
                    (i.toLong() and 0xFFFFFFFFL)
                }
                // OR works because new words start at zero and the shifted value has no bits
                // outside its target positions.
                bits[wordCount - 1] = bits[wordCount - 1] or shiftedValue
                if (shift >= 0) {
                    toShift = null
                } else {
                    addWord()
                    toShift = shift + Long.SIZE_BITS

                }
            }
        } while (toShift != null)


    }

    fun put(value: Long, len: Int = Long.SIZE_BITS) {
        var i = value.shl(64 - len).ushr(64 - len)

        if (len > Long.SIZE_BITS) throw IllegalArgumentException("len must be smaller than Long.SIZE_BITS!")
        if (len < 0) throw IllegalArgumentException("len must be bigger than 0!")

        if (wordCount == 0 || (index % Long.SIZE_BITS) == 0 && len > 0) {
            addWord()
        }

        val indexFromLeft = index % Long.SIZE_BITS
        val unusedBits = Long.SIZE_BITS - len
        // Same placement formula as the Int overload, written as 64 - indexFromLeft - len.
        var toShift: Int? = ( -indexFromLeft + unusedBits)
        index += len
        do {
            toShift?.let { shift ->

                val shiftedValue = if (shift > 0) {
                    (i.shl(shift))
                } else if (shift < 0) {
                    (i.ushr(-shift))
                } else {
                    i
                }
                bits[wordCount - 1] = bits[wordCount - 1] or shiftedValue
                if (shift >= 0) {
                    toShift = null
                } else {
                    addWord()
                    toShift = shift + Long.SIZE_BITS

                }
            }
        } while (toShift != null)


    }


    private fun addWord() {
        wordCount += 1
        bits.add(0L)
    }

    fun print() {
        (bits.forEachIndexed() { iw, word ->
            println("${"%X".format(word)}:")
            // Starts at the top bit so bits print in the order they were packed.
            var bitPos = Long.MIN_VALUE
            for (i in 0 until Long.SIZE_BITS) {
                if (i % 8 == 0) {
                    print(" ")
                }
                // Stops once the overall bit number passes index, so unwritten bits are hidden;
                // this early return also skips the line break for that word.
                if ((i + 1) + (iw * Long.SIZE_BITS) > index) {
                    return@forEachIndexed
                }
                print(if ((bitPos and word) != 0L) 1 else 0)
                bitPos = bitPos.ushr(1)
            }
            println()
        })

    }

    fun writeStream(os: OutputStream) {
        val dos = DataOutputStream(os)
        // DataOutputStream writes each word as 8 big-endian bytes; the bit count itself is not
        // written.
        bits.forEach {
            dos.writeLong(it)
        }
    }
}

fun main() {
    val bitStore = BitStore();
    // Prints the word D00000000000000 (13 shifted left by 56) and then the bits 00001101.
    bitStore.put(13, Byte.SIZE_BITS)

    bitStore.print()

}

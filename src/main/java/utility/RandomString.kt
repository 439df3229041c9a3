/*
 * Produces random strings by drawing each character independently from a symbol set, using a
 * secure random source by default.
 */
package utility

import java.security.SecureRandom
import java.util.Locale
import java.util.Objects
import java.util.Random

/**
 * Generate a random string.
 */
class RandomString
/**
 * Create an alphanumeric string generator.
 */
@JvmOverloads constructor(
        length: Int = 21,
        random: Random? = SecureRandom(),
        symbols: String = alphanum) {
    private val random: Random

    private val symbols: CharArray

    private val buf: CharArray

    // At least one character and two symbols are required, and a null random source throws.
    init {
        require(length >= 1)
        require(symbols.length >= 2)
        this.random = Objects.requireNonNull(random)!!
        this.symbols = symbols.toCharArray()
        this.buf = CharArray(length)
    }

    /**
     * Generate a random string.
     */
    fun nextString(): String {
        for (idx in buf.indices)
            // With the default alphanumeric set, each draw is nextInt(62), uniform over 26 upper,
            // 26 lower and 10 digits.
            buf[idx] = symbols[random.nextInt(symbols.size)]
        // The buffer is reused on each call; the new String copies it, so later calls leave
        // earlier results unchanged.
        return String(buf)
    }

    companion object {
        const val upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"

        val lower = upper.lowercase(Locale.ROOT)

        const val digits = "0123456789"

        /**
         * Upper case first, then lower case, then digits.
         */
        val alphanum = upper + lower + digits
    }

}

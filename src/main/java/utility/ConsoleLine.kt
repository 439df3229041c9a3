/*
 * Splits a console line into an optional bracketed timestamp made of digits and colons and the
 * rest of the text. Each instance gets a random id, which alone decides equality.
 */
package utility

import java.util.UUID

class ConsoleLine(val rawLine: String) {
    var line: String
    var timeSince1970: Long
    var timeString: String
    val id: UUID = UUID.randomUUID()



    init {
        val timeStampRegMatch = Regex("\\[[0123456789:]+] ").find(rawLine)

        // For "[12:30:05] hi", timeString ends as "12:30:05 " with the trailing space kept and
        // line as "hi"; with no match, timeString is empty and line is the raw text.
        timeString = timeStampRegMatch?.value ?: ""
        timeString = timeString.replaceFirst("[", "")
        timeString = timeString.replaceFirst("]", "")

        line = Regex("\\[[0123456789:]+] ").replaceFirst(rawLine, "")



        // Records when the object was built, not the parsed timestamp.
        timeSince1970 = System.currentTimeMillis()
    }

    override fun equals(other: Any?): Boolean {
        return (other as? ConsoleLine)?.id == id
    }


}

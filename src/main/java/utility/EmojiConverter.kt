/*
 * Replaces emoji with ASCII emoticons using a shared table of pairs, which a String extension
 * applies in array order.
 */
@file:JvmName("EmojiConverterKt")

package utility

class EmojiConverter {
    companion object {
        var emojiAscii = arrayOf(
            EmojiAscii("\uD83D\uDE00",":D"),
            EmojiAscii("\uD83D\uDE03",":D"),
            EmojiAscii("\uD83D\uDE04",":D"),
            EmojiAscii("\uD83D\uDE05","':D"),
            EmojiAscii("\uD83D\uDE02",":D"),
            EmojiAscii("\uD83D\uDE04",":D"),
            EmojiAscii("\uD83D\uDE01",":DD"),
            EmojiAscii("\uD83D\uDE06", ":DD")
        )
    }
}

fun String.replaceEmojiWithAscii(): String {
    var newString = this
    for (entry in EmojiConverter.emojiAscii) {
        // Each pass replaces every occurrence, so the second copy of a repeated emoji entry finds
        // nothing left to change.
        newString = newString.replace(entry.emoji, entry.ascii)
    }
    return newString
}

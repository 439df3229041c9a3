@file:JvmName("EmojiConverterKt")

package utility

fun String.replaceEmojiWithAscii(): String {
    var newString = this
    for (entry in EmojiConverter.emojiAscii) {
        newString = newString.replace(entry.emoji, entry.ascii)
    }
    return newString
}

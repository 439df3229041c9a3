/*
 * Pairs an emoji string with the ASCII text that replaces it.
 */
package utility

class EmojiAscii(val emoji: String, val ascii: String) {

}

/*
 * Enum whose single constant carries its own name as its key.
 */
package utility

enum class PushTypes(val key: String){
    AUTHENTICATION("AUTHENTICATION")
}

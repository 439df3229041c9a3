/*
 * Holds a fixed version string, apart from the server's version bytes.
 */
package unnamed

object Version {
    const val VERSION = "0.2"

}

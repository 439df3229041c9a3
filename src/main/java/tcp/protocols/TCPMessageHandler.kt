/*
 * Joins reading and writing one message kind with an encryption-support flag.
 */
package tcp.protocols

interface TCPMessageHandler : TCPMessageReader, TCPMessageWriter {
    val supportsEncryption: Boolean
}

/*
 * Maps an incoming opcode byte to its handler and exposes a settable username.
 */
package tcp.protocols

interface TCPMessageHandlerDecider {
    fun decideFor(opcode: Byte): TCPMessageHandler

    var username: String
}

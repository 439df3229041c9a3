/*
 * Reports the number of online players and the number who joined in the last week as one encrypted
 * payload.
 */
package tcp.tcpMessageWriter

import database.models.Users
import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageWriter
import unnamed.DebugPrinter
import utility.encrypted
import utility.toByteArray

class NumberOfOnlinePlayerChangedWriter : TCPMessageWriter {
    /**
     * Both counts are queried when the writer is constructed, so write sends the figures from that
     * moment even if it runs later.
     */
    private val numberOfOnlinePlayers = Users.numberOfOnlinePlayers()
    private val numberOfLastWeekPlayed = Users.numberOfPlayersJoinedLastWeek()
    /**
     * The payload is the online count's bytes followed directly by the last-week count's bytes, in
     * that order.
     */
    private val payload = (numberOfOnlinePlayers.toByteArray() + numberOfLastWeekPlayed.toByteArray())

    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(opCode = ExternalOpCode.Out.NUMBER_OF_ONLINE_PLAYERS_CHANGED.code)

    override fun write(
        outputStream: DataOutputStream,
        keyAndNonce: Pair<ByteArray, ByteArray>?,
    ): Boolean {
        DebugPrinter.print("NumberOfOnlinePLayers: $numberOfOnlinePlayers")
        DebugPrinter.print("NumberOfPlayersJoinedLastWeek: $numberOfLastWeekPlayed")
        val bytes = payload.encrypted(keyAndNonce)
        // The header gets the encrypted length before it is written.
        header.payloadSize = bytes.size
        header.writeSelfTo(outputStream)
        outputStream.write(bytes)
        return false
    }
}

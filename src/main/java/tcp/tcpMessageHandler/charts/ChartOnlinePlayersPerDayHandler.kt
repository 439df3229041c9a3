/*
 * Sends last week's number of online players per day as JSON. read consumes nothing. write fetches
 * the chart data, serializes it with Gson, encrypts it when a key and nonce are given, and writes
 * the header and then the body.
 */
package tcp.tcpMessageHandler.charts

import com.google.gson.Gson

import database.models.UserOnlineTimes

import java.io.DataInputStream
import java.io.DataOutputStream

import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler

import utility.encrypted

class ChartOnlinePlayersPerDayHandler : TCPMessageHandler {
    override var header = TCPMessageHeader.shortHeader(ExternalOpCode.Out.CHART_DATA_ONLINE_PLAYERS_PER_DAY.code)
    override val supportsEncryption = true

    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) { }

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) : Boolean {
        val chartData = UserOnlineTimes.getChartDataForNumberOfOnlinePlayersOnEachDayLastWeek()
        val data = Gson().toJson(chartData).encrypted(keyAndNonce)

        // The header must carry the length of the encrypted bytes, so it is sized only after
        // encryption.
        header.payloadSize = data.size
        header.writeSelfTo(outputStream)
        outputStream.write(data)

        return false
    }
}

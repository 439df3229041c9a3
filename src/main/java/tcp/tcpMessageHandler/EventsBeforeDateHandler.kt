/*
 * Replies to a request for events dated before a given time by queueing the results and sending
 * one event per write. read decodes a count byte and an Int timestamp, loads the matching events
 * and moves the first into currentEvent. Each write sends that event as a UTF-16 payload and then
 * advances, so read must run before the first write.
 */
package tcp.tcpMessageHandler

import database.models.Event
import database.models.Events
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.charset.Charset
import kotlin.text.Charsets
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler
import unnamed.DebugPrinter
import utility.EncryptedStreamBuffer
import utility.encrypted

class EventsBeforeDateHandler : TCPMessageHandler {
    private var events: ArrayList<Event> = arrayListOf()
    private var currentEvent: Event? = null
    private val charset: Charset = Charsets.UTF_16

    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(opCode = ExternalOpCode.Out.NEW_EVENT_REPLY.code)

    override val supportsEncryption = true

    private fun setNextEvent() {
        val nextEvent = events.firstOrNull()
        DebugPrinter.print("Set event: ${nextEvent?.id}")
        if (nextEvent != null) events.removeAt(0)
        currentEvent = nextEvent
        // Java's UTF-16 adds a two-byte byte order mark, so a three-character string counts as 8
        // bytes here; write overwrites this with the encrypted size.
        header = TCPMessageHeader.shortHeader(
            opCode = ExternalOpCode.Out.NEW_EVENT_REPLY.code,
            payloadSize = currentEvent?.stringToSend()?.toByteArray(charset)?.size?.toShort() ?: 0
        )
    }

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        currentEvent?.stringToSend()?.let {
            val contentToSendData = it.toByteArray(charset)
            DebugPrinter.print("Writing event: ${currentEvent?.text}")
            val payload = contentToSendData.encrypted(keyAndNonce)
            header.payloadSize = payload.size
            header.writeSelfTo(outputStream)
            outputStream.write(payload)
        }

        // True means an event was just sent and the queue advanced; false means nothing was left
        // to send.
        return if (currentEvent != null) {
            setNextEvent()
            true
        } else {
            false
        }
    }

    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) {
        val tcpBuffer = EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        val numberOfEvents = tcpBuffer.readByte()
        DebugPrinter.print("Requested number of events: $numberOfEvents")
        val date = tcpBuffer.readInt()
        DebugPrinter.print("Before $date")
        DebugPrinter.print("Date: ${date * 1000L}")

        // The 1000L factor widens the product to Long, avoiding Int overflow: 1700000000 becomes
        // 1700000000000.
        val eventList = Events.getEventsBeforeDate(numberOfEvents = numberOfEvents.toInt(), dateTime = date * 1000L)
        eventList?.let {
            DebugPrinter.print("NumberOfEvents: ${it.count()}")
            // A null or empty result keeps the previous queue.
            if (it.isNotEmpty()) {
                events = ArrayList(eventList)
            }
        }
        setNextEvent()
    }
}

/*
 * Queues push notification requests in one shared list and sends them one at a time. The head
 * stays queued while its send is in flight, and the callback removes it and sends the next. Every
 * queue access locks the list itself.
 */
package io

import com.google.gson.Gson
import com.google.gson.JsonElement
import unnamed.DebugPrinter
import utility.PushNotificationRequest

class PushRequest(private val pushRequest: PushNotificationRequest) {


    fun enqueue(): Unit = synchronized(queue) {
        DebugPrinter.print("Enqueued new PushNotificationRequest")
        // An empty queue means no send is pending, so this request must start the chain; otherwise
        // the running chain reaches it later.
        if (queue.size == 0) {
            DebugPrinter.print("Added request to empty queue")
            queue.add(this)
            sendNextPushNotification()

        } else {
            DebugPrinter.print("Added request to filled queue")
            queue.add(this)
        }
    }

    companion object {
        var queue: ArrayList<PushRequest> = ArrayList()

        /** Sends the request at the head of the queue; [removeSent] first drops the head whose answer came. */
        fun sendNextPushNotification(removeSent: Boolean = false): Unit = synchronized(queue) {
            if (removeSent) queue.removeFirstOrNull()
            DebugPrinter.print("Sending next push notification")
            if (queue.firstOrNull() == null) {
                DebugPrinter.print("Empty Queue.")
            }
            queue.firstOrNull()?.let { request ->

                DebugPrinter.print("isJSON Object:" + request.toString())
                // Gson serializes this wrapper, skipping the static queue, so the JSON nests the
                // request under "pushRequest".
                val jsonData: JsonElement = Gson().toJsonTree(request)
                DebugPrinter.print("JSON:" + jsonData)
                val client = RequestHelper.getPushJsonClient().create(PushData::class.java)
                client.send(jsonData).enqueue(PushNotificationCallback())
            }
        }
    }
}

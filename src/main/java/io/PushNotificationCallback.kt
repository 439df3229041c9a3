/*
 * Handles the result of each asynchronous push send. Success and failure are only logged
 * differently; in both cases the sent request is dropped from the queue and the next one is
 * started, which keeps sends one at a time.
 */
package io

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.DebugPrinter

/**
 *
 * Callback for successful and non-successful POST requests
 * @see PushRequest
 */

class PushNotificationCallback : Callback<PushNotificationServerResponse> {
    override fun onFailure(call: Call<PushNotificationServerResponse>, t: Throwable) {
        DebugPrinter.print(t.message ?: "npe")
        DebugPrinter.print(t.toString())
        DebugPrinter.print("Failed to send request")
        // A failed send still advances the queue, so that request is dropped rather than retried.
        PushRequest.sendNextPushNotification(removeSent = true)


    }

    override fun onResponse(
        call: Call<PushNotificationServerResponse>,
        response: Response<PushNotificationServerResponse>
    ) {
        if (response.isSuccessful) {
            DebugPrinter.print("Send request")
        } else {
            DebugPrinter.print("Not successful: " + response.errorBody()?.string())
            DebugPrinter.print("Not successful 2: " + response.message())
        }
        PushRequest.sendNextPushNotification(removeSent = true)
    }

}

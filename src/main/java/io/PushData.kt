package io

import com.google.gson.JsonElement
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 *
 * Interface for sending push requests to the push server
 * @see PushRequest
 */
interface PushData {

    /**
     * The Gson converter parses the reply body into PushNotificationServerResponse.
     */
    @POST("/api/pushNotificationRequest")
    @Headers("Content-Type: application/json")
    fun send(@Body requestBody: JsonElement): Call<PushNotificationServerResponse>

}

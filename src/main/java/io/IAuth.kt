/*
 * Retrofit description of the validation endpoint: a JSON body POSTed to /validate, with the reply
 * typed as MojangError.
 */
package io

import com.google.gson.JsonElement
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface IAuth {

    @POST("/validate")
    @Headers("Content-Type: application/json")
    fun validate(@Body requestBody: JsonElement): Call<MojangError>

}

/*
 * Checks a token request body against the authentication server with a blocking call, returning
 * null on success or the server's parsed error otherwise.
 */
package io

import com.google.gson.Gson
import com.google.gson.JsonElement

object Auth {
    fun validate(requestBody: JsonElement): MojangError? {

        val client = RequestHelper.getJsonClient().create(IAuth::class.java)

        // execute() is synchronous and holds the calling thread until the server answers.
        val response = client.validate(requestBody).execute()
        if (response.isSuccessful) {
            return null
        } else {
            val errorBody = response.errorBody()
            var error: MojangError? = Gson().fromJson<MojangError>(errorBody?.string(), MojangError::class.java)

            // fromJson yields null for a null or empty body, so every failure still returns an
            // error object.
            if (error == null) {
                error = MojangError("unknown")
            }
            return error
        }
    }
}

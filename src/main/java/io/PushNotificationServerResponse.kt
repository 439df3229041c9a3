/*
 * Reply body of the push endpoint, filled by Gson: a numeric code and a status text.
 */
package io

class PushNotificationServerResponse(val code: Int, val status: String) {}

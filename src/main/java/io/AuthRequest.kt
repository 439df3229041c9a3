/*
 * Wraps one access token; Gson writes it as {"accessToken": ...}.
 */
package io

data class AuthRequest(val accessToken: String)

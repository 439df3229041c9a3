/*
 * Shape of the server's JSON error reply; in code, only error must be given.
 */
package io

data class MojangError(val error: String?, val errorMessage: String? = null, val cause: String? = null)

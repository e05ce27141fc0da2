package com.jaltarel.family.data

/**
 * A non-2xx answer of the server: the HTTP status and the message to show (never null).
 */
class ApiException(val code: Int, override val message: String) : Exception(message)

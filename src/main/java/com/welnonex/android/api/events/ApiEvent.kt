package com.welnonex.android.api.events

/** An answer of the server, posted on the bus; a failed request carries its error. */
open class ApiEvent(private val error: Exception?) {
    fun isSuccessful() = error == null

    fun getError(): Exception? = error
}

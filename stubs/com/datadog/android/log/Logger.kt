/* Stand-in for the Datadog Logger (the logging service is not rebuilt): each message is logged with its attributes. */
package com.datadog.android.log

import android.util.Log

class Logger(private val name: String) {
    fun i(message: String, throwable: Throwable?, attributes: Map<String, Any?>) {
        Log.i("Datadog", "$name: $message $attributes", throwable)
    }
}

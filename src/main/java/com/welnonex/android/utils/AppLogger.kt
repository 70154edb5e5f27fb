/*
 * Sends error messages, with an optional throwable, to the Android log.
 */
package com.welnonex.android.utils

import android.util.Log

object AppLogger {
    fun e(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
}

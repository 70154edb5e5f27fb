/* Stand-in for the Datadog SDK (the logging service is not rebuilt): it logs the user info it is given. */
package com.datadog.android

import android.util.Log

object Datadog {
    fun setUserInfo(id: String?, name: String?, email: String?) {
        Log.i("Datadog", "user $id, $name, $email")
    }
}

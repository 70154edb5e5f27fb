/*
 * Stand-in for Firebase Analytics (the analytics service is not rebuilt): bound to the default
 * FirebaseApp, it logs each event and screen with that app's project id and application id.
 */
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.FirebaseApp

class FirebaseAnalytics private constructor(private val project: String) {
    companion object {
        const val TAG = "FirebaseAnalytics"

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics {
            val options = FirebaseApp.getInstance().options
            return FirebaseAnalytics("${options.projectId}/${options.applicationId}")
        }
    }

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "$project event $name $params")
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        Log.i(TAG, "$project screen $screenName ${screenClassOverride ?: activity.componentName.className}")
    }
}

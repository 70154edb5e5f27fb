/*
 * Sets up analytics and brand resources, then gives the shared server client its address from
 * resources before any screen uses it.
 */
package com.welnonex.android

import android.app.Application
import com.welnonex.android.analytics.Analytics
import com.welnonex.android.api.GridPointProvider
import com.welnonex.android.branding.BrandResources

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Analytics.init(this)
        BrandResources.init(this)
        GridPointProvider.getInstance().serverUrl = getString(R.string.server_url)
    }
}

package com.welnonex.android.api.events

import com.welnonex.android.api.dto.hvac.HvacOverride

/** The answer to overrideHvacAsync for one endpoint; it carries the request until clear() drops it. */
class HvacOverrideRequestEvent(private val endpointId: Long, var request: HvacOverride?, error: Exception?) : ApiEvent(error) {
    fun id() = endpointId

    fun clear() {
        request = null
    }
}

package com.welnonex.android.api.dto.sitehours

/** Posted on the bus when the loaded hours of a site no longer hold, so that they are fetched again. */
class SiteHoursExpiredEvent(val siteId: Long)

/*
 * The answer to getSiteHoursAsync: a site's hours, or null with the error.
 */
package com.welnonex.android.api.events

import com.welnonex.android.api.dto.sitehours.SiteHours

class SiteHoursEvent(val siteId: Long, val siteHours: List<SiteHours>?, error: Exception?) : ApiEvent(error)

/*
 * Keys for bundle arguments and saved state; STATE_SITE_ID carries a site's id.
 */
package com.welnonex.android

object Commons {
    const val STATE_SITE_ID = "state_site_id"
    const val STATE_DATES_ENABLED = "state_dates_enabled"
    const val STATE_WORKING_HOURS_ENABLED = "state_working_hours_enabled"
}

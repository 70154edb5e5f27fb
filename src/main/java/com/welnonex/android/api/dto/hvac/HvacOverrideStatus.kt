/*
 * The override state of one endpoint in a site's zone; activeOverrides holds the running overrides
 * that HvacCancelOverrideFragment shows as check boxes, and a null list shows none.
 */
package com.welnonex.android.api.dto.hvac

import paperparcel.PaperParcel
import paperparcel.PaperParcelable

@PaperParcel
data class HvacOverrideStatus(val endpointId: Long?,
                              val siteId: Long?,
                              val zoneName: String?,
                              val maxOverrideDurationMins: Int?,
                              val activeOverrides: List<HvacOverride>?) : PaperParcelable {
    companion object {
        @JvmField val CREATOR = PaperParcelHvacOverrideStatus.CREATOR
    }
}

/*
 * A site's opening and closing time on one weekday, as text; SiteHoursEvent carries a list of
 * them.
 */
package com.welnonex.android.api.dto.sitehours

import paperparcel.PaperParcel
import paperparcel.PaperParcelable

@PaperParcel
data class SiteHours(val dayOfWeek: String?, val openTime: String?, val closeTime: String?) : PaperParcelable {
    companion object {
        @JvmField val CREATOR = PaperParcelSiteHours.CREATOR
    }
}

/*
 * One holiday's name, date and opening hours, all as text, parcelable through its generated
 * CREATOR.
 */
package com.welnonex.android.api.dto

import paperparcel.PaperParcel
import paperparcel.PaperParcelable

@PaperParcel
data class HolidaySchedule(val name: String?, val date: String?, val openTime: String?, val closeTime: String?) : PaperParcelable {
    companion object {
        @JvmField val CREATOR = PaperParcelHolidaySchedule.CREATOR
    }
}

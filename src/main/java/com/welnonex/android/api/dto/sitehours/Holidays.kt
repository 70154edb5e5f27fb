package com.welnonex.android.api.dto.sitehours

import paperparcel.PaperParcel
import paperparcel.PaperParcelable

/** A canned holiday of a year. */
@PaperParcel
data class Holidays(val name: String?, val date: String?) : PaperParcelable {
    companion object {
        @JvmField val CREATOR = PaperParcelHolidays.CREATOR
    }
}

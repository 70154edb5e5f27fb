/*
 * A bypass period given by start and end times as text, parcelable through its generated CREATOR.
 */
package com.welnonex.android.api.dto.hvac

import paperparcel.PaperParcel
import paperparcel.PaperParcelable

@PaperParcel
data class ByPassSchedule(val startTime: String?, val endTime: String?) : PaperParcelable {
    companion object {
        @JvmField val CREATOR = PaperParcelByPassSchedule.CREATOR
    }
}

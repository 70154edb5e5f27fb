/*
 * A value with its unit, as used for HvacOverride cool and heat setpoints.
 */
package com.welnonex.android.api.dto

import paperparcel.PaperParcel
import paperparcel.PaperParcelable

@PaperParcel
data class Temperature(val value: Double?, val unit: String?) : PaperParcelable {
    companion object {
        @JvmField val CREATOR = PaperParcelTemperature.CREATOR
    }
}

/*
 * An HVAC algorithm's enabled flag and value, both nullable, parcelable through its generated
 * CREATOR.
 */
package com.welnonex.android.api.dto.hvac

import paperparcel.PaperParcel
import paperparcel.PaperParcelable

@PaperParcel
data class HvacAlgorithm(val enabled: Boolean?, val value: Double?) : PaperParcelable {
    companion object {
        @JvmField val CREATOR = PaperParcelHvacAlgorithm.CREATOR
    }
}

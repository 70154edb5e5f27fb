package com.welnonex.android.api.dto

import paperparcel.PaperParcel
import paperparcel.PaperParcelable

/** The firmware of a site's controllers; posted on the bus as the answer to getSiteFirmwareTypesAsync. */
@PaperParcel
data class FirmwareTypes(val siteId: Long, val types: List<String>?) : PaperParcelable {
    companion object {
        @JvmField val CREATOR = PaperParcelFirmwareTypes.CREATOR
    }
}

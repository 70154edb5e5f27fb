package com.welnonex.android.api.dto.hvac

import com.welnonex.android.api.dto.Temperature
import paperparcel.PaperParcel
import paperparcel.PaperParcelable

/**
 * An override of an HVAC unit's setpoints for duration minutes. With cancelOverrideIds set, the
 * request cancels those active overrides instead.
 */
@PaperParcel
data class HvacOverride(val id: Long? = null,
                        var duration: Int = 0,
                        val coolSetpoint: Temperature? = null,
                        val heatSetpoint: Temperature? = null,
                        val cancelOverrideIds: List<Long>? = null) : PaperParcelable {
    companion object {
        @JvmField val CREATOR = PaperParcelHvacOverride.CREATOR
    }
}

/*
 * Holds one HVAC unit's API settings: endpoint and site identifiers, override limits, per-feature
 * algorithm settings, occupancy period ids and an optional bypass schedule. PaperParcel makes it
 * parcelable so it can move between Android components, and a derived display name is exposed.
 */
package com.welnonex.android.api.dto.hvac

import com.welnonex.android.api.dto.Temperature
import paperparcel.PaperParcel
import paperparcel.PaperParcelable

/**
 * PaperParcel generates PaperParcelHvac for this class; the nine algorithm fields and
 * byPassSchedule default to null, so callers may omit them.
 */
@PaperParcel
data class Hvac(val endpointUuid: String?,
                val endpointId: Long?,
                val siteId: Long?,
                val siteUuid: String?,
                val hvacId: String?,
                val zoneName: String?,
                val deadband: Temperature?,
                val maxOverrideOccupiedDelta: Temperature?,
                val maxOverrideUnoccupiedDelta: Temperature?,
                val maxOverrideDurationMins: Int?,
                val legacyApiUnitNo: Long?,
                val maxMaxOverrideOccupiedDelta: Temperature?,
                val maxMaxOverrideUnoccupiedDelta: Temperature?,
                val maxMaxOverrideDurationMins: Int?,
                val buildingPressureAlgorithm: HvacAlgorithm? = null,
                val motorProtectionAlgorithm: HvacAlgorithm? = null,
                val hvacRecoveryAlgorithm: HvacAlgorithm? = null,
                val hvacSetbackAlgorithm: HvacAlgorithm? = null,
                val loadCurtailmentAlgorithm: HvacAlgorithm? = null,
                val dynamicSetpointAlgorithm: HvacAlgorithm? = null,
                val satLockoutAlgorithm: HvacAlgorithm? = null,
                val demandControlVentilationAlgorithm: HvacAlgorithm? = null,
                val humidityControlVentilationAlgorithm: HvacAlgorithm? = null,
                val periodIdOccupied: String?,
                val periodIdUnoccupied: String?,
                val byPassSchedule: ByPassSchedule? = null) : PaperParcelable {
    companion object {
        @JvmField val CREATOR = PaperParcelHvac.CREATOR
    }

    val name: String
        get() {
            // A null or empty zoneName falls back to the id, e.g. hvacId "7" gives "HVAC7", and a
            // null hvacId gives "HVACnull".
            if (zoneName.isNullOrEmpty()) {
                return String.format("HVAC%s", hvacId)
            } else {
                return zoneName
            }
        }
}

package com.welnonex.android.ui.preferences

import com.welnonex.android.api.GridPointProvider
import com.welnonex.android.ui.activity.BaseLoggedInActivity

/** The logged-in user's preferences as a screen shows them; one for each activity. */
class PreferenceViewModel private constructor(areaUnit: String?) {
    companion object {
        fun obtainInstance(activity: BaseLoggedInActivity): PreferenceViewModel =
            activity.preferenceViewModel ?: PreferenceViewModel(GridPointProvider.getInstance().currentUserPreferences?.areaUnit)
                .also { activity.preferenceViewModel = it }
    }

    enum class AreaUnit(val shortName: String) {
        SQUARE_FEET("sq ft"),
        SQUARE_METERS("sq m")
    }

    class Preference<T>(val currentValue: T)

    /** Square feet unless the user chose another unit. */
    val measurementArea = Preference(AreaUnit.values().firstOrNull { it.name == areaUnit } ?: AreaUnit.SQUARE_FEET)
}

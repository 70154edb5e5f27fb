/*
 * The user as the login answer returns it; GridPointProvider keeps it and reads username and
 * preferences from it.
 */
package com.welnonex.android.api.dto

data class User(val username: String,
                val firstName: String?,
                val lastName: String?,
                val email: String?,
                val role: String?,
                val canViewCommissioningFile: Boolean,
                val preferences: UserPreferences?)

/** areaUnit is the name of a PreferenceViewModel.AreaUnit. */
data class UserPreferences(val isInfoEnable: Boolean, val areaUnit: String?)

/*
 * Keeps the login name in a private shared-preferences file so it outlives the process;
 * getUserCredentialsLogin gives null until setUserCredentialsLogin has run.
 */
package com.welnonex.android.ui.preferences

import android.content.Context

object PreferencesUtils {
    private const val PREFERENCES = "user_credentials"
    private const val KEY_LOGIN = "login"

    fun getUserCredentialsLogin(context: Context): String? =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_LOGIN, null)

    fun setUserCredentialsLogin(context: Context, login: String) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_LOGIN, login).apply()
    }
}

package com.welnonex.android.ui.activity

import com.welnonex.android.ui.preferences.PreferenceViewModel

/** A screen for the logged-in user; it keeps the user's PreferenceViewModel. */
open class BaseLoggedInActivity : BaseActivity() {
    internal var preferenceViewModel: PreferenceViewModel? = null
}

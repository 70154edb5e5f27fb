/*
 * Shows SiteFragment in its container and holds the DialogManager that queues this screen's
 * dialogs.
 */
package com.welnonex.android.ui.activity

import android.os.Bundle
import com.welnonex.android.R
import com.welnonex.android.ui.dialog.DialogManager
import com.welnonex.android.ui.fragment.site.SiteFragment

/** The site screen: SiteFragment, with the dialogs queued on this activity's DialogManager. */
class SiteActivity : BaseLoggedInActivity(), DialogQuenue {
    override val dialogManager = DialogManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site)
        // On recreation the fragment manager restores SiteFragment by itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.site_container, SiteFragment()).commit()
        }
    }
}

/*
 * Base screen that registers itself on the shared bus from onStart to onStop and owns at most one
 * progress dialog, which onDestroy dismisses.
 */
package com.welnonex.android.ui.activity

import android.app.ProgressDialog
import androidx.fragment.app.FragmentActivity
import com.welnonex.android.api.GridPointProvider

/** Registered on the bus while started, so that its @Subscribe methods get their events. */
open class BaseActivity : FragmentActivity() {
    private var progressDialog: ProgressDialog? = null

    override fun onStart() {
        super.onStart()
        GridPointProvider.getInstance().bus.register(this)
    }

    override fun onStop() {
        GridPointProvider.getInstance().bus.unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        hideProgressDialog()
        super.onDestroy()
    }

    fun showProgressDialog(messageId: Int) {
        // Any current dialog is dismissed first, so repeated calls leave only one on screen.
        hideProgressDialog()
        progressDialog = ProgressDialog.show(this, null, getString(messageId), true)
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }
}

package com.welnonex.android.ui.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.welnonex.android.Commons
import com.welnonex.android.R
import com.welnonex.android.api.GridPointProvider
import com.welnonex.android.api.dto.Site
import com.welnonex.android.ui.activity.BaseActivity

/**
 * A fragment that shows one site, mSiteId from its arguments (Commons.STATE_SITE_ID). It is
 * registered on the bus while started, so that its @Subscribe methods get their events.
 */
open class BaseSiteFragment : Fragment() {
    protected var mSite: Site? = null
    protected var mSiteId: Long = 0

    protected val isActivityAlive: Boolean
        get() = isAdded && activity?.isFinishing == false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSiteId = arguments?.getLong(Commons.STATE_SITE_ID) ?: 0
    }

    override fun onStart() {
        super.onStart()
        GridPointProvider.getInstance().bus.register(this)
    }

    override fun onStop() {
        GridPointProvider.getInstance().bus.unregister(this)
        super.onStop()
    }

    fun showProgressDialog() {
        (activity as? BaseActivity)?.showProgressDialog(R.string.Wait_please)
    }

    fun hideProgressDialog() {
        (activity as? BaseActivity)?.hideProgressDialog()
    }
}

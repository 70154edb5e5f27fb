/*
 * Reads the stored sites from the local database, fills a spinner with their names and, on first
 * creation, adds a SiteLocationFragment for the first site. Each selection asks the server for
 * that site's firmware types, whose answer arrives later on the bus. The same selection also tells
 * every child fragment implementing ActiveSiteChangeListener the new site id at once.
 */
package com.welnonex.android.ui.fragment.site

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.welnonex.android.Commons
import com.welnonex.android.R
import com.welnonex.android.api.GridPointProvider
import com.welnonex.android.api.dto.Site
import com.welnonex.android.db.DatabaseHelper
import com.welnonex.android.db.SiteDbProvider

/**
 * The site container: the user picks one of the stored sites; the pick asks for that site's
 * firmware types and goes to the child fragments that listen for it.
 */
class SiteFragment : Fragment(), AdapterView.OnItemSelectedListener {
    /**
     * Child fragments implement this to switch to the site picked in the spinner.
     */
    interface ActiveSiteChangeListener {
        fun onActiveSiteChanged(siteId: Long)
    }

    private var sites: List<Site> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_site, container, false)
        // Read on the main thread from the table LoginActivity filled, in name order, which the
        // spinner positions follow.
        sites = SiteDbProvider.getSites(DatabaseHelper.getInstance(requireContext()))

        val picker = view.findViewById<Spinner>(R.id.site_picker)
        // Spinner position i stands for sites[i], the link onItemSelected relies on.
        picker.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, sites.map { it.formatedName })
        picker.onItemSelectedListener = this

        // Skipped on recreation, where the child manager restores the fragment, and with no sites,
        // where sites[0] would throw.
        if (savedInstanceState == null && sites.isNotEmpty()) {
            val fragment = SiteLocationFragment()
            fragment.arguments = Bundle().apply { putLong(Commons.STATE_SITE_ID, sites[0].id) }
            childFragmentManager.beginTransaction().add(R.id.site_child_container, fragment, SiteLocationFragment.TAG).commit()
        }
        return view
    }

    /**
     * The spinner also calls this for its first selection, so the first site's firmware types are
     * requested without a tap.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val siteId = sites[position].id
        GridPointProvider.getInstance().getSiteFirmwareTypesAsync(siteId)
        // Children get the id at once; the firmware types answer reaches bus subscribers later.
        childFragmentManager.fragments.filterIsInstance<ActiveSiteChangeListener>().forEach { it.onActiveSiteChanged(siteId) }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}

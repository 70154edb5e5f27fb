/*
 * Shows one site's details: a two-line address, the first phone entry with tap-to-call, the floor
 * area and a map marker, plus a working-hours button and a dates dialog. fillSiteDetails reloads
 * the site from the local database by mSiteId, fills the views and draws the map, and for a newly
 * chosen site calls getWorkingHoursFromServer. That method clears the cached hours and holiday
 * schedules, requests both asynchronously, and loads canned holidays on a background thread.
 * Results arrive through the @Subscribe methods, which store them and re-evaluate the hours
 * button; after a tap on it, the arrival of both lists opens SiteHoursActivity. Because the map
 * loads asynchronously, setUpMap runs from both fillSiteDetails and onMapReady, so the marker
 * appears whichever finishes last.
 */
package com.welnonex.android.ui.fragment.site

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.welnonex.android.Commons
import com.welnonex.android.R
import com.welnonex.android.analytics.Analytics
import com.welnonex.android.api.GridPointProvider
import com.welnonex.android.api.dto.FirmwareTypes
import com.welnonex.android.api.dto.HolidaySchedule
import com.welnonex.android.api.dto.Site
import com.welnonex.android.api.dto.sitehours.Holidays
import com.welnonex.android.api.dto.sitehours.SiteHours
import com.welnonex.android.api.dto.sitehours.SiteHoursExpiredEvent
import com.welnonex.android.api.events.HolidayScheduleEvent
import com.welnonex.android.api.events.SiteHoursEvent
import com.welnonex.android.branding.BrandResources
import com.welnonex.android.db.DatabaseHelper
import com.welnonex.android.db.SiteDbProvider
import com.welnonex.android.ui.activity.BaseActivity
import com.welnonex.android.ui.activity.BaseLoggedInActivity
import com.welnonex.android.ui.activity.DialogQuenue
import com.welnonex.android.ui.fragment.BaseSiteFragment
import com.welnonex.android.ui.fragment.DatesDialogFragment
import com.welnonex.android.ui.preferences.PreferenceViewModel
import com.welnonex.android.ui.sitehours.SiteHoursActivity
import com.welnonex.android.utils.BitmapUtils
import de.halfbit.tinybus.Subscribe
import java.lang.ref.WeakReference
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale

class SiteLocationFragment() : BaseSiteFragment(), SiteFragment.ActiveSiteChangeListener, OnMapReadyCallback {
    companion object {
        val TAG: String = SiteLocationFragment::class.java.name

        /**
         * Passed to requestPermissions when the call permission is missing and matched again in
         * onRequestPermissionsResult to resume the pending call.
         */
        val CODE_REQUEST_CALL_PHONE_PERMISSION = 100
    }

    /**
     * Assigned in onCreateView, so every method that reads it, including fillSiteDetails from
     * onActivityCreated, must run after the view is inflated.
     */
    private lateinit var siteDetailsHolder: ViewHolder

    private var firmwareTypes: FirmwareTypes? = null
    /**
     * Filled on a background thread by getWorkingHoursFromServer; null or empty keeps the hours
     * button disabled.
     */
    private var holidaysForYears: MutableList<Holidays>? = null

    private var mMap: GoogleMap? = null
    private var mapStatus = 0
    private var mapNotWorking: View? = null

    /**
     * Null means no response has arrived since the last request, because getWorkingHoursFromServer
     * resets both lists to null before fetching.
     */
    private var siteHoursList: List<SiteHours>? = null
    private var siteHolidayScheduleList: List<HolidaySchedule>? = null

    /**
     * Set only by a tap on the hours button and cleared once both lists arrive, so refreshes for a
     * new site or an expiry update the button without opening the hours screen.
     */
    private var showingHoursActivity = false

    /**
     * Holds the tel: URI between the permission request and its result.
     */
    private var phoneNumberToCall: Uri? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // true makes the first load also fetch working hours; setHandlers runs afterwards because
        // it needs mSite to be loaded.
        fillSiteDetails(true)
        setHandlers()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // These enabled flags are read back in onCreateView when a saved state exists.
        outState.putBoolean(Commons.STATE_DATES_ENABLED, siteDetailsHolder.controlDatesImg.isEnabled)
        outState.putBoolean(Commons.STATE_WORKING_HOURS_ENABLED, siteDetailsHolder.workingHoursImg.isEnabled)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_site_location, container, false)

        siteDetailsHolder = ViewHolder(view)

        siteDetailsHolder.controlDatesImg.setImageDrawable(BrandResources.getInstance().createSimpleStateList(R.drawable.ic_dates))
        siteDetailsHolder.workingHoursImg.setImageDrawable(BrandResources.getInstance().createSimpleStateList(R.drawable.ic_hours))

        // The button stays inert until updateSiteHoursButton finds all data present.
        siteDetailsHolder.workingHours.setEnabled(false)
        siteDetailsHolder.workingHours.setClickable(false)

        // The tint only signals access; the click handler below checks the same flag again before
        // opening anything.
        if (GridPointProvider.getInstance().currentUser.canViewCommissioningFile) {
            siteDetailsHolder.ivFileIcon.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
        } else {
            siteDetailsHolder.ivFileIcon.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.lightGray))
        }


        siteDetailsHolder.workingHours.setOnClickListener {
            // The hours lists are not required here because they are fetched again before the
            // screen opens.
            if (mSite != null && firmwareTypes != null && holidaysForYears != null) {
                showProgressDialog()

                // Set before the fetch so that onDataResponseEvent, on receiving both lists, opens
                // the hours screen.
                showingHoursActivity = true

                getWorkingHoursFromServer()
            }
        }

        siteDetailsHolder.llCommioningFile.setOnClickListener {
            if (mSite == null || !isActivityAlive) {
                return@setOnClickListener
            }

            if (!GridPointProvider.getInstance().currentUser.canViewCommissioningFile) {
                return@setOnClickListener
            }

            // A local copy lets the compiler smart-cast the mutable property; the dialog reads the
            // site id from its "site_id" argument.
            val site = mSite
            if (site != null) {
                val fragment = SiteCommissioningFileDialogFragment.newInstance(requireActivity() as BaseActivity)
                val bundle = Bundle()
                bundle.putLong("site_id", site.id)
                fragment.arguments = bundle
                fragment.show(requireActivity().supportFragmentManager, "commissioning dialog")
            }
        }

        setUpMapIfNeeded(view)

        if (savedInstanceState != null) {
            siteDetailsHolder.workingHoursImg.isEnabled = savedInstanceState.getBoolean(Commons.STATE_WORKING_HOURS_ENABLED)
            siteDetailsHolder.controlDatesImg.isEnabled = savedInstanceState.getBoolean(Commons.STATE_DATES_ENABLED)
        }

        return view
    }

    override fun onDestroyView() {
        // Dropping the map reference makes setUpMap and the location step in fillSiteDetails skip
        // map work until onMapReady supplies a new one.
        if (mMap != null) {
            mMap = null
        }

        super.onDestroyView()
    }

    fun fillSiteDetails(isNewSite: Boolean) {
        if (!isActivityAlive) {
            return
        }

        // The site is read from the database again on every call, so the views reflect the current
        // mSiteId.
        mSite = SiteDbProvider.getSite(DatabaseHelper.getInstance(requireActivity()), mSiteId)
        if (mSite == null || !isActivityAlive) {
            return
        }

        siteDetailsHolder.siteDetailDescription.text = mSite!!.formatedAddressTwoLine

        // A null or empty phone shows the default text and installs no click listener.
        when (val phone = mSite?.phone ?: "") {
            "" -> siteDetailsHolder.siteDetailPhone.text = getString(R.string.site_details_phone_default)
            else -> {
                // Entries are split on '|' and trailing empty entries dropped, so "Main|555-123
                // 4567|" gives two entries and the label shows "Main".
                val phones = phone.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                siteDetailsHolder.siteDetailPhone.text = phones[0]
                siteDetailsHolder.siteDetailPhone.setOnClickListener {
                    if (requireActivity().packageManager
                            .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                    ) {
                        // Picks the first entry longer than five characters whose first or second
                        // character is a digit, then strips dashes and spaces. For example,
                        // "Main|555-123 4567" dials "5551234567". When no entry qualifies, the tap
                        // is ignored.
                        val number = phones.firstOrNull { tel -> tel.length > 5 && (Character.isDigit(tel[0]) || Character.isDigit(tel[1])) } ?: return@setOnClickListener
                        val uri = Uri.parse("tel:${number.replace("-", "").replace(" ", "")}")

                        // Without the permission the call is deferred: the URI is stored and
                        // onRequestPermissionsResult places it once the user grants access.
                        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(
                                arrayOf<String>(Manifest.permission.CALL_PHONE),
                                CODE_REQUEST_CALL_PHONE_PERMISSION
                            )
                            phoneNumberToCall = uri

                            return@setOnClickListener
                        }

                        startActivity(Intent(Intent.ACTION_CALL, uri))
                    }
                }
            }
        }

        // A null or zero area shows "-" instead of a value.
        val squareSize: Double = mSite?.sqfootage ?: 0.0
        if (squareSize != 0.0) {
            val measurementAreaShortName: String = PreferenceViewModel.obtainInstance(requireActivity() as BaseLoggedInActivity)
                .measurementArea
                .currentValue
                .shortName

            // No fraction digits and grouping on, so in an English locale 12345.6 with the short
            // name "sq ft" shows as "12,346 sq ft.".
            val numberFormat: NumberFormat = NumberFormat.getNumberInstance()
            numberFormat.maximumFractionDigits = 0
            numberFormat.isGroupingUsed = true

            val squareSizeString = String.format(
                "%s %s.", numberFormat.format(squareSize), measurementAreaShortName
            )
            siteDetailsHolder.squareSize.text = squareSizeString
        } else {
            siteDetailsHolder.squareSize.text = "-"
        }

        // Does nothing until the map is ready; onMapReady calls it again then.
        setUpMap()

        // Reselecting the same site keeps the current lists; only a new site disables the icon and
        // refetches.
        if (isNewSite) {
            siteDetailsHolder.workingHoursImg.setEnabled(false)
            getWorkingHoursFromServer()
        }

        val context: Context? = activity
        // The my-location layer is turned on only when both location permissions are already
        // granted; they are not requested here.
        if ((mMap != null) && (context != null)) {
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            ) {
                mMap!!.setMyLocationEnabled(true)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        // Any result for this code clears the pending number; an empty grantResults, as on a
        // cancelled dialog, counts as denied.
        if (requestCode == CODE_REQUEST_CALL_PHONE_PERMISSION) {
            if ((phoneNumberToCall != null) &&
                (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            ) {
                startActivity(Intent(Intent.ACTION_CALL, phoneNumberToCall))
            }

            phoneNumberToCall = null
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Firmware types alone never open the hours screen; they only re-evaluate the button.
     */
    @Subscribe
    fun onSiteFirmwareTypesEvent(types: FirmwareTypes) {
        this.firmwareTypes = types
        updateSiteHoursButton()
    }

    @Subscribe
    fun onSiteHours(event: SiteHoursEvent) {
        siteHoursList = event.siteHours
        onDataResponseEvent()
    }

    @Subscribe
    fun onHolidayScheduleEvent(event: HolidayScheduleEvent) {
        siteHolidayScheduleList = event.holidaySchedules
        onDataResponseEvent()
    }

    /**
     * Expired hours are refetched; if a tap is pending, the fresh lists still open the screen.
     */
    @Subscribe
    fun onSiteHoursExpiredEvent(event: SiteHoursExpiredEvent) {
        getWorkingHoursFromServer()
    }

    private fun onDataResponseEvent() {
        updateSiteHoursButton()

        // The flag is cleared first so a later response does not start the activity a second time.
        if ((showingHoursActivity) && (siteHoursList != null) && (siteHolidayScheduleList != null)) {
            showingHoursActivity = false

            hideProgressDialog()

            // Local copies allow smart casts; if any is null, the progress dialog is already
            // hidden and nothing opens.
            val site: Site? = mSite
            val types: FirmwareTypes? = firmwareTypes
            val holidays: MutableList<Holidays>? = holidaysForYears
            val scheduleList: List<SiteHours>? = siteHoursList
            val holidaySchedules: List<HolidaySchedule>? = siteHolidayScheduleList

            if (((site != null) && (types != null)) && (scheduleList != null) && (holidaySchedules != null) && (holidays != null)) {
                requireContext().startActivity(
                    SiteHoursActivity.createIntent(
                        requireContext(),
                        scheduleList,
                        types,
                        site,
                        holidaySchedules,
                        holidays
                    )
                )

                if (activity is Activity) {
                    Analytics.onLocationViewHours(activity as Activity)
                }
            }
        }
    }

    /**
     * All three views share one condition: firmware types and a holiday schedule list present, and
     * non-empty hours and holidays. An empty hours list disables the button even when everything
     * else has loaded.
     */
    private fun updateSiteHoursButton() {
        siteDetailsHolder.workingHours.isClickable =
            (firmwareTypes != null) && siteHoursList?.isNotEmpty() == true && holidaysForYears?.isNotEmpty() == true && (siteHolidayScheduleList != null)
        siteDetailsHolder.workingHours.isEnabled =
            (firmwareTypes != null) && siteHoursList?.isNotEmpty() == true && holidaysForYears?.isNotEmpty() == true && (siteHolidayScheduleList != null)
        siteDetailsHolder.workingHoursImg.isEnabled =
            (firmwareTypes != null) && siteHoursList?.isNotEmpty() == true && holidaysForYears?.isNotEmpty() == true && (siteHolidayScheduleList != null)
    }

    /**
     * Resetting both lists before requesting makes onDataResponseEvent wait for fresh responses
     * rather than act on stale ones.
     */
    private fun getWorkingHoursFromServer() {
        siteHoursList = null
        siteHolidayScheduleList = null

        if (mSite != null) {
            GridPointProvider.getInstance().getSiteHoursAsync(mSite!!.id, true)
            GridPointProvider.getInstance().getSiteHolidayScheduleAsync(mSite!!.id, true)
        }

        // Holidays are loaded only while null or empty, for the current year. If loading throws,
        // the list keeps its previous value and the button stays disabled.
        if (holidaysForYears?.isNotEmpty() != true) {
            // The thread holds the activity only weakly, so it keeps no strong reference to an
            // activity that has gone away.
            val activityWeak = WeakReference<Context?>(activity)

            Thread {
                try {
                    holidaysForYears = GridPointProvider.getInstance().updateCannedHolidaysList(Calendar.getInstance().get(Calendar.YEAR))

                    val activity = activityWeak.get() as Activity?
                    if (activity != null) {
                        // View changes must run on the UI thread, so the button update is posted
                        // there.
                        activity.runOnUiThread { updateSiteHoursButton() }
                    }
                } catch (ex: Exception) { /* ignored; the holidays stay unloaded */
                }
            }.start()
        }
    }

    private fun setUpMap() {
        if ((mSite != null) && (mMap != null)) {
            // Clearing first removes the previous site's marker before the current one is added.
            mMap!!.clear()

            mMap?.addMarker(
                MarkerOptions()
                    .position(LatLng(mSite!!.latitude!!, mSite!!.longitude!!))
                    .title(mSite!!.name)
                    .snippet(mSite!!.address)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            BitmapUtils.bitmapFromDrawable(
                                BrandResources.getInstance().tintDrawableAccent(R.drawable.ic_location_marker)
                            )
                        )
                    )
            )

            // A tap on the info window opens a geo: URI; Locale.ENGLISH keeps '.' as the decimal
            // separator, giving for example "geo:0,0?q=40.712800,-74.006000(Name, Address)".
            mMap!!.setOnInfoWindowClickListener { marker ->
                val gmmIntentUri = String.format(
                    Locale.ENGLISH, "geo:0,0?q=%f,%f(%s)", mSite!!.latitude,
                    mSite!!.longitude,
                    mSite!!.name.toString() + ", " + mSite!!.address
                )
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(gmmIntentUri)))
            }

            mMap!!.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                internal var myContentsView: View? = null

                // Returning null keeps the map's default frame and makes it call getInfoContents,
                // which fills and returns the view inflated here.
                override fun getInfoWindow(marker: Marker): View? {
                    // Inflate the contents from map_info_window and keep the default window frame
                    myContentsView = requireActivity().layoutInflater.inflate(R.layout.map_info_window, null)
                    return null
                }

                override fun getInfoContents(marker: Marker): View? {
                    val tvTitle = myContentsView!!.findViewById<TextView>(R.id.title)
                    tvTitle.text = mSite!!.name

                    val tvSnippet = myContentsView!!.findViewById<TextView>(R.id.snippet)
                    tvSnippet.text = mSite!!.address

                    return myContentsView
                }
            })

            // Centers on the site at zoom level 10.
            mMap!!.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(mSite!!.latitude!!, mSite!!.longitude!!),
                    10f
                )
            )
        }
    }

    /**
     * When Play Services is unavailable, the fallback view is shown and no map is requested, so
     * mMap stays null and all map steps are skipped.
     */
    private fun setUpMapIfNeeded(inflatedView: View) {
        mapNotWorking = inflatedView.findViewById(R.id.map_not_working)

        mapStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(requireActivity().baseContext)
        if (mapStatus == ConnectionResult.SUCCESS) {
            inflatedView.findViewById<View>(R.id.map).visibility = View.VISIBLE
            mapNotWorking!!.visibility = View.GONE

            val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
            mapFragment!!.getMapAsync(this)
        } else {
            mapNotWorking!!.visibility = View.VISIBLE
        }
    }

    /**
     * Clears any earlier map before replacing it, then draws the marker for the currently loaded
     * site.
     */
    override fun onMapReady(map: GoogleMap) {
        if (mMap != null) {
            mMap!!.clear()
        }

        mMap = map

        setUpMap()
    }

    private fun setHandlers() {
        // With no site loaded, the dates icon and its click handler are left unchanged.
        if ((mSite == null) || !isActivityAlive) {
            return
        }

        siteDetailsHolder.controlDatesImg.isEnabled = true
        siteDetailsHolder.controlDates.setOnClickListener { datesDialog() }
    }

    private fun datesDialog() {
        // The tag check prevents a second dates dialog; the dialog is queued through the
        // activity's dialog manager rather than shown directly.
        if (requireFragmentManager().findFragmentByTag("dates_dialog") == null) {
            val site: Site = mSite ?: return
            val datesDialog = DatesDialogFragment.newInstance(
                site.formatedName,
                site.formatedAddress,
                site.commissionDate,
                site.commissionDate,
                site.controlDate,
                site.updateDate
            )
            (requireActivity() as DialogQuenue).dialogManager.addFragmentDialog(
                datesDialog,
                requireFragmentManager(),
                "dates_dialog"
            )

            if (activity is Activity) {
                Analytics.onLocationViewDates(activity as Activity)
            }
        }
    }

    override fun onActiveSiteChanged(siteId: Long) {
        // Compared before the id is overwritten, so working hours are refetched only when the site
        // actually changes.
        val newSite = (mSiteId != siteId)
        mSiteId = siteId

        fillSiteDetails(newSite)
        setHandlers()
    }

    /**
     * Looks up each view once per inflated layout so later updates avoid repeated findViewById
     * calls.
     */
    private class ViewHolder(root: View) {
        val siteDetailDescription: TextView = root.findViewById<TextView>(R.id.site_detail_description)

        val siteDetailPhone: TextView = root.findViewById<TextView>(R.id.site_detail_phone)

        val controlDates: View = root.findViewById(R.id.control_dates)

        val workingHours: View = root.findViewById(R.id.working_hours)

        val squareSize: TextView = root.findViewById<TextView>(R.id.square_size)

        val workingHoursImg: ImageView = root.findViewById<ImageView>(R.id.working_hours_img)

        val controlDatesImg: ImageView = root.findViewById<ImageView>(R.id.dates_img)

        val llCommioningFile: LinearLayout = root.findViewById(R.id.ll_commioning_file)

        val ivFileIcon: ImageView = root.findViewById(R.id.iv_file_icon)
    }
}

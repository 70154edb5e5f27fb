/*
 * Shows a confirmation screen that either cancels existing HVAC overrides or confirms a new
 * override for one site endpoint, with the mode chosen by an action extra set by the two companion
 * factory functions. onCreate reads the extras, inflates the layout for that mode and adds the
 * matching fragment once, tagged with its class simple name. The OK button pulls the selected
 * overrides, or the duration and notes, from that fragment by tag and sends an async request
 * through GridPointProvider while a progress dialog shows. onOverrideRequestEvent receives the
 * reply, and the duration fragment reports edits through onOverrideChanged so the OK button can be
 * enabled.
 */
package com.welnonex.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import com.welnonex.android.Commons
import com.welnonex.android.R
import com.welnonex.android.analytics.Analytics
import com.welnonex.android.api.GridPointProvider
import com.welnonex.android.api.dto.hvac.HvacOverride
import com.welnonex.android.api.dto.hvac.HvacOverrideStatus
import com.welnonex.android.api.events.HvacOverrideRequestEvent
import com.welnonex.android.ui.hvac.HvacCancelOverrideFragment
import com.welnonex.android.ui.hvac.HvacSetOverrideDurationFragment
import com.welnonex.android.ui.hvac.OverrideDurationViewModel

import de.halfbit.tinybus.Subscribe

class HvacOverrideConfirmActivity : BaseLoggedInActivity(), View.OnClickListener,
    OverrideDurationViewModel.OverrideCallback {

    /**
     * The two action codes select the screen mode, and the string constants are the intent extra
     * keys read back in onCreate and requestOverrides.
     */
    companion object {
        private const val ARG_ACTION = "hvac_override_action"
        private const val ARG_OVERRIDE_STATUS = "hvac_override_status"
        private const val ARG_OVERRIDE = "hvac_override_data"
        private const val ACTION_CANCEL_OVERRIDE = 1
        private const val ACTION_CONFIRM_OVERRIDE = 2

        /**
         * The cancel intent carries no HvacOverride, because ARG_OVERRIDE is read only in confirm
         * mode.
         */
        fun createCancelOverrideIntent(
            context: Context,
            siteId: Long,
            overrideStatus: HvacOverrideStatus
        ): Intent {
            val intent = Intent(context, HvacOverrideConfirmActivity::class.java)
            intent.putExtra(ARG_ACTION, ACTION_CANCEL_OVERRIDE)
            intent.putExtra(Commons.STATE_SITE_ID, siteId)
            intent.putExtra(ARG_OVERRIDE_STATUS, overrideStatus)
            return intent
        }

        fun createConfirmOverrideIntent(
            context: Context, siteId: Long,
            overrideStatus: HvacOverrideStatus,
            override: HvacOverride
        ): Intent {
            val intent = Intent(context, HvacOverrideConfirmActivity::class.java)
            intent.putExtra(ARG_ACTION, ACTION_CONFIRM_OVERRIDE)
            intent.putExtra(Commons.STATE_SITE_ID, siteId)
            intent.putExtra(ARG_OVERRIDE_STATUS, overrideStatus)
            intent.putExtra(ARG_OVERRIDE, override)
            return intent
        }
    }

    private lateinit var overrideStatus: HvacOverrideStatus
    private var siteId: Long = 0
    private var action = 0
    private var cancelButton: View? = null
    private var okButton: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extras and the status are forced non-null, so the activity must be started with an
        // intent from one of the factory functions.
        val extras = intent.extras!!
        overrideStatus = extras.getParcelable<HvacOverrideStatus>(ARG_OVERRIDE_STATUS)!!
        siteId = extras.getLong(Commons.STATE_SITE_ID)
        // getInt returns 0 when the key is absent, and 0 matches neither action branch below.
        action = extras.getInt(ARG_ACTION)

        if (action == ACTION_CANCEL_OVERRIDE) {
            setContentView(R.layout.activity_cancel_override)
            // After recreation the fragment manager restores the fragment, so adding it again here
            // would put a second copy in the container.
            if (savedInstanceState == null) {
                val fragment = HvacCancelOverrideFragment.newInstance(
                    overrideStatus
                )
                // The tag is the class simple name because cancelOverrides finds the fragment by
                // that same name.
                supportFragmentManager.beginTransaction()
                    .add(
                        R.id.hvac_cancel_override_container, fragment,
                        fragment.javaClass.simpleName
                    )
                    .commit()
            }
        } else if (action == ACTION_CONFIRM_OVERRIDE) {
            setContentView(R.layout.activity_confirm_override)
            if (savedInstanceState == null) {
                val fragment = HvacSetOverrideDurationFragment.newInstance(
                    overrideStatus.maxOverrideDurationMins ?: 0
                )
                supportFragmentManager.beginTransaction()
                    .add(
                        R.id.hvac_action_override_container,
                        fragment,
                        fragment.javaClass.simpleName
                    )
                    .commit()
            }
        }

        // Both layouts must contain both button ids, since the lookups run after either branch.
        cancelButton = findViewById(R.id.hvac_action_override_close_button)
        cancelButton!!.setOnClickListener(this)

        okButton = findViewById(R.id.hvac_action_override_ok_button)
        okButton!!.setOnClickListener(this)
    }

    /**
     * Returns true whatever super returns, so every touch that reaches the activity is consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.hvac_action_override_close_button -> {
                // Closing sends no request and reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED)
                finish()
            }
            R.id.hvac_action_override_ok_button -> {
                if (action == ACTION_CANCEL_OVERRIDE) {
                    cancelOverrides()
                } else if (action == ACTION_CONFIRM_OVERRIDE) {
                    requestOverrides()
                }
            }
        }
    }

    private fun cancelOverrides() {
        val fragment = supportFragmentManager.findFragmentByTag(
            HvacCancelOverrideFragment::class.java.simpleName
        ) as HvacCancelOverrideFragment
        val overrides = fragment.selectedOverrides
        // A null selection sends nothing and shows no progress dialog.
        if (overrides != null) {
            GridPointProvider.getInstance().overrideHvacAsync(
                overrideStatus.endpointId ?: 0L,
                overrideStatus.zoneName.orEmpty() + ": Cancel Overrides",
                overrides, overrideStatus.siteId!!
            )
            showProgressDialog(R.string.Canceling_Overrides)
        }
    }

    private fun requestOverrides() {
        val override = intent.getParcelableExtra<HvacOverride>(ARG_OVERRIDE)
        val fragment = supportFragmentManager.findFragmentByTag(
            HvacSetOverrideDurationFragment::class.java.simpleName
        ) as HvacSetOverrideDurationFragment
        val notes = fragment.notes
        // Empty notes stop the request here, and only a centered toast is shown.
        if (notes.isEmpty()) {
            val toast = Toast.makeText(
                this, R.string.text_please_enter_notes,
                Toast.LENGTH_SHORT
            )
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            return
        }
        if (override != null) {
            // The duration chosen in the fragment replaces the duration in the parceled override
            // before it is sent.
            override.duration = fragment.duration
            GridPointProvider.getInstance().overrideHvacAsync(
                overrideStatus.endpointId ?: 0L,
                overrideStatus.zoneName.orEmpty() + ": " + notes,
                override, overrideStatus.siteId!!
            )
        }
        Analytics.onHVACOverride()
        showProgressDialog(R.string.Wait_please)
    }

    @Subscribe
    fun onOverrideRequestEvent(event: HvacOverrideRequestEvent) {
        // The progress dialog is hidden for every event, including events for other endpoints.
        hideProgressDialog()
        event.clear()
        val id = event.id()
        val endpointId = overrideStatus.endpointId
        // Only an event whose id equals this status's endpoint id is acted on, so a null endpoint
        // id ignores every event.
        if (endpointId != null && id == endpointId) {
            if (!event.isSuccessful()) {
                val error = event.getError()!!
                Toast.makeText(
                    this, error.localizedMessage,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onOverrideChanged(duration: Int, note: String) {
        // OK is enabled when the note is not blank and the duration is in 1..120 or exactly equals
        // the maximum. With a maximum of 240 and note "x", 240 enables OK, 150 disables it, and 60
        // enables it.
        val okEnabled: Boolean = duration in 1..120 && !note.isBlank()
                || (overrideStatus.maxOverrideDurationMins != null
                && (overrideStatus.maxOverrideDurationMins == duration
                && !note.isBlank()))
        okButton!!.isEnabled = okEnabled
    }
}

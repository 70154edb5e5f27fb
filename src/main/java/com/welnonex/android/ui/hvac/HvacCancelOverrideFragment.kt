/*
 * Reads an HvacOverrideStatus from its arguments and draws one check box per active override. Each
 * box is kept paired with its override, so the host can read selectedOverrides as a single cancel
 * request.
 */
package com.welnonex.android.ui.hvac

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.welnonex.android.R
import com.welnonex.android.api.dto.hvac.HvacOverride
import com.welnonex.android.api.dto.hvac.HvacOverrideStatus

/** The status's active overrides, each with a check box, to pick the ones to cancel. */
class HvacCancelOverrideFragment : Fragment() {
    companion object {
        private const val ARG_OVERRIDE_STATUS = "hvac_override_status"

        /**
         * The status travels as a Parcelable argument, so it is still there when the fragment is
         * recreated.
         */
        fun newInstance(status: HvacOverrideStatus) = HvacCancelOverrideFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_OVERRIDE_STATUS, status) }
        }
    }

    /**
     * Filled in onCreateView, in list order, pairing each box with the override it stands for.
     */
    private val choices = mutableListOf<Pair<CheckBox, HvacOverride>>()

    /** The override that cancels the checked ones, or null when none is checked. */
    val selectedOverrides: HvacOverride?
        get() = choices.filter { it.first.isChecked }.mapNotNull { it.second.id }
            .takeIf { it.isNotEmpty() }?.let { HvacOverride(cancelOverrideIds = it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val status = requireArguments().getParcelable<HvacOverrideStatus>(ARG_OVERRIDE_STATUS)!!
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        // A null list draws no boxes, so selectedOverrides stays null.
        for (override in status.activeOverrides.orEmpty()) {
            val box = CheckBox(requireContext())
            // Minutes, cool and heat values fill the label, with "-" for a missing setpoint;
            // duration 30 with no heat setpoint puts "-" in the third slot.
            box.text = getString(
                R.string.override_item, override.duration,
                override.coolSetpoint?.value ?: "-", override.heatSetpoint?.value ?: "-"
            )
            list.addView(box)
            // An override without an id still gets a box, but selectedOverrides drops it, so
            // checking only such boxes gives null.
            choices.add(box to override)
        }
        return list
    }
}

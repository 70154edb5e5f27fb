/*
 * Shows a seek bar for the override's length and a notes field. Every change is written into an
 * OverrideDurationViewModel, which duration and notes read back. The view model gets the host
 * activity as its callback.
 */
package com.welnonex.android.ui.hvac

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.welnonex.android.R

/** The override's duration, 0 to the maximum minutes, and its notes; the activity is the callback. */
class HvacSetOverrideDurationFragment : Fragment() {
    companion object {
        private const val ARG_MAX_MINUTES = "max_minutes"

        fun newInstance(maxMinutes: Int) = HvacSetOverrideDurationFragment().apply {
            arguments = Bundle().apply { putInt(ARG_MAX_MINUTES, maxMinutes) }
        }
    }

    /**
     * Set in onCreateView; reading duration or notes before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: OverrideDurationViewModel

    val duration: Int
        get() = viewModel.duration

    val notes: String
        get() = viewModel.note

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The host activity must implement OverrideDurationViewModel.OverrideCallback, or this
        // cast throws ClassCastException.
        viewModel = OverrideDurationViewModel(requireActivity() as OverrideDurationViewModel.OverrideCallback)
        val view = inflater.inflate(R.layout.fragment_override_duration, container, false)
        val durationText = view.findViewById<TextView>(R.id.override_duration_text)
        // The label starts at 0, the seek bar's starting progress.
        durationText.text = getString(R.string.override_duration_minutes, 0)

        val durationBar = view.findViewById<SeekBar>(R.id.override_duration)
        // The bar runs from 0 to the max argument; a missing argument reads as 0, which leaves 0
        // as the only value.
        durationBar.max = requireArguments().getInt(ARG_MAX_MINUTES)
        durationBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                durationText.text = getString(R.string.override_duration_minutes, progress)
                // Each change, by touch or by code, updates the label and the view model alike:
                // progress 45 shows 45 minutes and duration reads 45.
                viewModel.duration = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        view.findViewById<EditText>(R.id.override_notes).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The text is copied after each edit, so notes always returns the field as it
                // stands.
                viewModel.note = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        return view
    }
}

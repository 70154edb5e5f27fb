package com.welnonex.android.ui.hvac

/** The duration and note chosen for an override; each change goes to the callback. */
class OverrideDurationViewModel(private val callback: OverrideCallback) {
    interface OverrideCallback {
        fun onOverrideChanged(duration: Int, note: String)
    }

    var duration = 0
        set(value) {
            field = value
            callback.onOverrideChanged(value, note)
        }

    var note = ""
        set(value) {
            field = value
            callback.onOverrideChanged(duration, value)
        }
}

package com.welnonex.android.ui.dialog

/** A fragment dialog that tells its listener (a DialogManager) when it is done. */
open class DialogFragment : androidx.fragment.app.DialogFragment() {
    protected var doneListener: DoneDialogListener? = null

    fun setListener(listener: DoneDialogListener) {
        doneListener = listener
    }
}

package com.welnonex.android.ui.dialog

import android.content.Context

/** A plain dialog that reports dialogDone to its listener (a DialogManager) when dismissed. */
open class Dialog(context: Context) : android.app.Dialog(context) {
    private var doneListener: DoneDialogListener? = null

    fun setListener(listener: DoneDialogListener) {
        doneListener = listener
    }

    override fun dismiss() {
        super.dismiss()
        doneListener?.dialogDone()
    }
}

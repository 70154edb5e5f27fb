/*
 * Callbacks a dialog uses to tell its DialogManager that it was done or cancelled.
 */
package com.welnonex.android.ui.dialog

interface DoneDialogListener {
    fun dialogDone()

    fun dialogCancel()
}

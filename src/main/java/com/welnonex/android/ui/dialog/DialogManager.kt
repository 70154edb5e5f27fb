/*
 * Shows queued dialogs one at a time, in the order they were added. Both add methods queue an item
 * and call showNextDialog. That method polls the queue only while no dialog is on screen,
 * registers itself as the dialog's listener and sets the waiting flag. When dialogDone arrives it
 * clears the flag and shows the next item. A dialog that never calls dialogDone holds back the
 * rest of the queue, because dialogCancel leaves the flag set.
 */
package com.welnonex.android.ui.dialog

import androidx.fragment.app.FragmentManager

import java.util.LinkedList
import java.util.Queue

class DialogManager : DoneDialogListener {

    internal var fifo: Queue<DialogManagerItem> = LinkedList()
    private var waitingForTheNextDialog: Boolean = false

    fun addFragmentDialog(dialogFragment: DialogFragment,
                          fragmentManager: FragmentManager,
                          tag: String) {
        fifo.add(DialogManagerItem(dialogFragment, fragmentManager, tag))
        showNextDialog()
    }

    fun addDialog(dialog: android.app.Dialog) {
        fifo.add(DialogManagerItem(dialog))
        showNextDialog()
    }

    fun showNextDialog() {
        if (!fifo.isEmpty() && !waitingForTheNextDialog) {
            val item = fifo.poll()
            if (item != null) {
                // A fragment item takes precedence; the plain dialog is used only when the
                // fragment or its manager is missing.
                if (item.dialogFragment != null && item.fragmentManager != null) {
                    item.dialogFragment.setListener(this)
                    item.dialogFragment.show(item.fragmentManager, item.tag)
                    // While set, later adds only queue. Nothing more is shown until dialogDone
                    // clears it. A plain dialog waits the same way below.
                    waitingForTheNextDialog = true
                } else if (item.dialog != null) {
                    (item.dialog as Dialog).setListener(this)
                    item.dialog.show()
                    waitingForTheNextDialog = true
                }
            }
        }
    }

    override fun dialogDone() {
        waitingForTheNextDialog = false
        if (!fifo.isEmpty()) {
            showNextDialog()
        }
    }

    override fun dialogCancel() {

    }
}

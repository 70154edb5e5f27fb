package com.welnonex.android.ui.dialog

import androidx.fragment.app.FragmentManager

/** A queued dialog: a fragment dialog with its manager and tag, or a plain dialog. */
class DialogManagerItem private constructor(val dialogFragment: DialogFragment?,
                                            val fragmentManager: FragmentManager?,
                                            val tag: String?,
                                            val dialog: android.app.Dialog?) {
    constructor(dialogFragment: DialogFragment, fragmentManager: FragmentManager, tag: String) :
        this(dialogFragment, fragmentManager, tag, null)

    constructor(dialog: android.app.Dialog) : this(null, null, null, dialog)
}

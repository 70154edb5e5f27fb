package com.welnonex.android.ui.activity

import com.welnonex.android.ui.dialog.DialogManager

/** An activity whose dialogs wait their turn in its DialogManager. */
interface DialogQuenue {
    val dialogManager: DialogManager
}

package com.welnonex.android.ui.savings

/** The bill editor of the savings tab; what it hands on is its event. */
class BillingEditDialog {
    /** A bill as added or edited: its dates as shown and its consumption. */
    data class BillingEditDialogEvent(val beginDate: String?, val endDateStr: String?, val consumption: Double)
}

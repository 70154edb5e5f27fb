package com.welnonex.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import java.util.Date

/** The period that the energy dashboard's graph shows. */
class DashboardGraphPeriodView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var beginDate: Date? = null
    var endDate: Date? = null
}

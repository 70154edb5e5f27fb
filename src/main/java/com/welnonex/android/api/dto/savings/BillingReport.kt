/*
 * Usage over one billing period, between two read dates kept as text.
 */
package com.welnonex.android.api.dto.savings

data class BillingReport(val beginReadDate: String?, val endReadDate: String?, val usage: Double?)

/*
 * One HVAC issue of a report, naming its site and unit.
 */
package com.welnonex.android.api.dto.hvac

data class HvacIssue(val hvacIssueId: String?, val reportName: String?, val siteDisplayName: String?, val unitName: String?)

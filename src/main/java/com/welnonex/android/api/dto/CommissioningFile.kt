/*
 * One commissioning file; url is opened in a viewer when the file is tapped.
 */
package com.welnonex.android.api.dto

data class CommissioningFile(val fileName: String?, val url: String?)

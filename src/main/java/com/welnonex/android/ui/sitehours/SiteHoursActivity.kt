/*
 * Shows a site's opening hours, holiday schedule, holidays and firmware types as one block of
 * text. A caller builds the intent with createIntent, which puts each list under a key from the
 * companion. onCreate reads them back by the same keys and writes one headed section per group
 * into a single TextView. Nothing is fetched here: the screen shows only what the intent carries.
 */
package com.welnonex.android.ui.sitehours

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.welnonex.android.R
import com.welnonex.android.api.dto.FirmwareTypes
import com.welnonex.android.api.dto.HolidaySchedule
import com.welnonex.android.api.dto.Site
import com.welnonex.android.api.dto.sitehours.Holidays
import com.welnonex.android.api.dto.sitehours.SiteHours
import com.welnonex.android.ui.activity.BaseLoggedInActivity

/** Shows a site's hours, holiday schedule, canned holidays and firmware as they were given. */
class SiteHoursActivity : BaseLoggedInActivity() {
    companion object {
        private const val ARG_SITE_HOURS = "site_hours"
        private const val ARG_FIRMWARE_TYPES = "firmware_types"
        private const val ARG_SITE = "site"
        private const val ARG_HOLIDAY_SCHEDULES = "holiday_schedules"
        private const val ARG_HOLIDAYS = "holidays"

        /**
         * The lists are wrapped in ArrayList because putParcelableArrayListExtra takes only that
         * type. The wrapping also copies the caller's lists, so later changes to them do not reach
         * the intent.
         */
        fun createIntent(context: Context,
                         siteHours: List<SiteHours>,
                         firmwareTypes: FirmwareTypes,
                         site: Site,
                         holidaySchedules: List<HolidaySchedule>,
                         holidays: MutableList<Holidays>): Intent =
            Intent(context, SiteHoursActivity::class.java)
                .putParcelableArrayListExtra(ARG_SITE_HOURS, ArrayList(siteHours))
                .putExtra(ARG_FIRMWARE_TYPES, firmwareTypes)
                .putExtra(ARG_SITE, site)
                .putParcelableArrayListExtra(ARG_HOLIDAY_SCHEDULES, ArrayList(holidaySchedules))
                .putParcelableArrayListExtra(ARG_HOLIDAYS, ArrayList(holidays))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_hours)
        // The site extra is required: without it the !! throws and the screen does not open.
        title = intent.getParcelableExtra<Site>(ARG_SITE)!!.formatedName

        // A missing list becomes empty, so its section shows only its heading.
        val hours = intent.getParcelableArrayListExtra<SiteHours>(ARG_SITE_HOURS).orEmpty()
        val schedules = intent.getParcelableArrayListExtra<HolidaySchedule>(ARG_HOLIDAY_SCHEDULES).orEmpty()
        val holidays = intent.getParcelableArrayListExtra<Holidays>(ARG_HOLIDAYS).orEmpty()
        // With no firmware extra or no types, the string gets an empty list; joinToString
        // otherwise separates the types with a comma and a space.
        val firmware = intent.getParcelableExtra<FirmwareTypes>(ARG_FIRMWARE_TYPES)?.types.orEmpty()
        findViewById<TextView>(R.id.site_hours_text)!!.text = buildString {
            appendLine(getString(R.string.site_hours))
            hours.forEach { appendLine("${it.dayOfWeek} ${it.openTime} - ${it.closeTime}") }
            // appendLine() with no argument adds the blank line between sections.
            appendLine().appendLine(getString(R.string.holiday_schedule))
            schedules.forEach { appendLine("${it.name} ${it.date} ${it.openTime} - ${it.closeTime}") }
            appendLine().appendLine(getString(R.string.holidays))
            holidays.forEach { appendLine("${it.name} ${it.date}") }
            appendLine().append(getString(R.string.firmware, firmware.joinToString()))
        }
    }
}

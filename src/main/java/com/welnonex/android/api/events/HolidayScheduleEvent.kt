/*
 * The answer to getSiteHolidayScheduleAsync: the schedules, or null with the error.
 */
package com.welnonex.android.api.events

import com.welnonex.android.api.dto.HolidaySchedule

class HolidayScheduleEvent(val siteId: Long, val holidaySchedules: List<HolidaySchedule>?, error: Exception?) : ApiEvent(error)

/*
 * Calls GridPointProvider directly against the stub server. Log-in is synchronous. The
 * asynchronous fetches send their answers as events on the bus, and AppTest collects those events
 * in posted.
 */
package com.welnonex.android

import com.welnonex.android.api.GridPointProvider
import com.welnonex.android.api.events.HolidayScheduleEvent
import com.welnonex.android.api.events.SiteHoursEvent
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProviderTest : AppTest() {
    private val provider = GridPointProvider.getInstance()

    @Test
    fun logInKeepsTheUserAndAWrongPasswordThrowsTheRefusal() {
        // A refused log-in throws IOException with the server's message; a correct one then fills
        // currentUser and currentUserPreferences.
        val refused = assertThrows(IOException::class.java) { provider.logIn("viewer", "nope") }
        assertEquals("Wrong user name or password", refused.message)
        provider.logIn("viewer", "view123")
        assertEquals("Lane", provider.currentUser.lastName)
        assertFalse(provider.currentUser.canViewCommissioningFile)
        // PreferenceViewModel matches this string to its SQUARE_METERS choice.
        assertEquals("SQUARE_METERS", provider.currentUserPreferences!!.areaUnit)
    }

    @Test
    fun asyncAnswersArriveOnTheBusAndFailuresCarryTheError() {
        provider.getSiteHolidayScheduleAsync(101, true)
        provider.getSiteHoursAsync(999, true)
        // Each call posts one event, whether it succeeds or fails, so two events mean both answers
        // are in.
        waitFor { posted.size == 2 }
        val schedule = posted.filterIsInstance<HolidayScheduleEvent>().single()
        assertTrue(schedule.isSuccessful())
        assertEquals("Independence Day", schedule.holidaySchedules!!.single().name)
        val failed = posted.filterIsInstance<SiteHoursEvent>().single()
        assertFalse(failed.isSuccessful())
        assertEquals("Unknown hours 999", failed.getError()!!.message)
        // A failed event carries the error and null data, and isSuccessful is false.
        assertNull(failed.siteHours)
    }
}

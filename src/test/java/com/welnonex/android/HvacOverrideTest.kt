/*
 * Drives HvacOverrideConfirmActivity against the stub server's endpoint 5001, which starts with
 * one active override. confirm builds a confirm intent for a new override, sets the seek bar and
 * the notes, and returns the screen without pressing OK. overrides reads the server's active list
 * back as JSON objects. The tests cover sending a confirmed override, when OK is enabled, an empty
 * note, an error answer and cancelling a picked override.
 */
package com.welnonex.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import com.welnonex.android.api.dto.Temperature
import com.welnonex.android.api.dto.hvac.HvacOverride
import com.welnonex.android.api.dto.hvac.HvacOverrideStatus
import com.welnonex.android.ui.activity.HvacOverrideConfirmActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HvacOverrideTest : AppTest() {
    private val active = HvacOverride(id = 1, duration = 60, coolSetpoint = Temperature(72.0, "F"))
    private val status = HvacOverrideStatus(5001, 101, "Sales floor", 240, listOf(active))

    /**
     * Setting progress and text fires the screen's listeners, so OK is already enabled or disabled
     * when the caller looks at it.
     */
    private fun confirm(status: HvacOverrideStatus, minutes: Int, notes: String): HvacOverrideConfirmActivity {
        val intent = HvacOverrideConfirmActivity.createConfirmOverrideIntent(context, 101, status, HvacOverride(coolSetpoint = Temperature(70.0, "F")))
        val screen = launch(HvacOverrideConfirmActivity::class.java, intent)
        screen.findViewById<SeekBar>(R.id.override_duration).progress = minutes
        screen.findViewById<EditText>(R.id.override_notes).setText(notes)
        return screen
    }

    /**
     * Reads the server's state for endpoint 5001 as it stands now, not what the screen holds.
     */
    private fun overrides() = server.endpoint(5001).getAsJsonArray("activeOverrides").map { it.asJsonObject }

    @Test
    fun confirmSendsTheOverrideAndFinishes() {
        val screen = confirm(status, 90, "Inventory count")
        screen.findViewById<View>(R.id.hvac_action_override_ok_button).performClick()
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val added = overrides().last()
        assertEquals(90, added["duration"].asInt)
        // The sent note is the status name, a colon and a space, then the typed notes.
        assertEquals("Sales floor: Inventory count", added["note"].asString)
    }

    @Test
    fun okFollowsTheDurationAndNotesRule() {
        val screen = confirm(status, 0, "")
        val ok = screen.findViewById<View>(R.id.hvac_action_override_ok_button)
        assertFalse(ok.isEnabled)
        val notes = screen.findViewById<EditText>(R.id.override_notes)
        val duration = screen.findViewById<SeekBar>(R.id.override_duration)
        // The cases run in order and each starts from the state the previous one left. With a
        // note, 120 and 240 minutes enable OK and 180 does not. A blank-only note fails at 240
        // minutes, and 0 minutes fails even with a note.
        for ((minutes, note, enabled) in listOf(Triple(120, "Cleaning", true), Triple(180, "Cleaning", false),
            Triple(240, "Cleaning", true), Triple(240, " ", false), Triple(0, "Cleaning", false))) {
            notes.setText(note)
            duration.progress = minutes
            assertEquals("$minutes min, '$note'", enabled, ok.isEnabled)
        }
    }

    @Test
    fun emptyNotesToastAndSendNothingAndCloseCancels() {
        val screen = confirm(status, 60, "")
        // With an empty note the click only shows a toast; idling runs any queued work before
        // isFinishing is checked.
        screen.findViewById<View>(R.id.hvac_action_override_ok_button).performClick()
        assertEquals(context.getString(R.string.text_please_enter_notes), ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.isFinishing)
        // Only the override the server started with is on the list.
        assertEquals(1, overrides().size)

        screen.findViewById<View>(R.id.hvac_action_override_close_button).performClick()
        // Close sets RESULT_CANCELED and finishes at once, without a looper run.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anErrorAnswerToastsAndLeavesTheScreenOpen() {
        // Endpoint 9999 is unknown to the server, and its error message reaches the toast word for
        // word.
        val screen = confirm(HvacOverrideStatus(9999, 101, "Nowhere", 120, emptyList()), 30, "Test")
        screen.findViewById<View>(R.id.hvac_action_override_ok_button).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Unknown endpoints 9999", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun cancelRemovesThePickedOverrides() {
        val screen = launch(HvacOverrideConfirmActivity::class.java, HvacOverrideConfirmActivity.createCancelOverrideIntent(context, 101, status))
        val ok = screen.findViewById<View>(R.id.hvac_action_override_ok_button)
        ok.performClick()
        // With nothing checked, OK opens no dialog and leaves the screen open.
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(screen.isFinishing)

        // The first check box sits inside the first row of the container.
        val box = screen.findViewById<ViewGroup>(R.id.hvac_cancel_override_container).let { (it.getChildAt(0) as ViewGroup).getChildAt(0) as CheckBox }
        box.isChecked = true
        ok.performClick()
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Checking the only active override and confirming empties the server's list.
        assertEquals(emptyList<Any>(), overrides())
    }
}

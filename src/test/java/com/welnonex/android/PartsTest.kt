/*
 * Tests three parts on their own, without the stub server or a log-in: DialogManager's queue,
 * Hvac's parcel round trip and name, and FavouritesAdapter with no rows.
 */
package com.welnonex.android

import android.os.Looper
import android.os.Parcel
import android.widget.FrameLayout
import android.widget.TextView
import com.welnonex.android.api.dto.Temperature
import com.welnonex.android.api.dto.hvac.ByPassSchedule
import com.welnonex.android.api.dto.hvac.Hvac
import com.welnonex.android.api.dto.hvac.HvacAlgorithm
import com.welnonex.android.ui.adapter.FavouritesAdapter
import com.welnonex.android.ui.dialog.Dialog
import com.welnonex.android.ui.dialog.DialogManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun queuedDialogsShowOneAfterTheOther() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val manager = DialogManager()
        val first = Dialog(activity)
        val second = Dialog(activity)
        manager.addDialog(first)
        manager.addDialog(second)
        // The first dialog added shows at once; the second waits until the one before it is
        // dismissed.
        assertTrue(first.isShowing)
        assertFalse(second.isShowing)
        first.dismiss()
        // Idling the main looper before the check gives any posted dismiss handling time to run.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(second.isShowing)
    }

    @Test
    fun hvacParcelsAndNamesItself() {
        val hvac = Hvac("uuid-7", 7, 101, "site-uuid", "3", null, Temperature(2.0, "F"), null, null, 120, null, null, null, 240,
            buildingPressureAlgorithm = HvacAlgorithm(true, 0.5), periodIdOccupied = "occ", periodIdUnoccupied = "unocc",
            byPassSchedule = ByPassSchedule("08:00", "09:00"))
        val parcel = Parcel.obtain()
        parcel.writeParcelable(hvac, 0)
        // The read has to start from position 0, where the write began.
        parcel.setDataPosition(0)
        assertEquals(hvac, parcel.readParcelable<Hvac>(Hvac::class.java.classLoader))
        // With no zone name, the name is HVAC followed by the value given as 3; copying with a
        // zone name makes the zone name the name.
        assertEquals("HVAC3", hvac.name)
        assertEquals("Roof", hvac.copy(zoneName = "Roof").name)
    }

    @Test
    fun favouritesHoldNoRowsButInflateTheirLayout() {
        val adapter = FavouritesAdapter(context)
        assertEquals(0, adapter.count)
        // getView at position 0 still inflates a row although the count is 0, and it returns a
        // passed-in row unchanged, so rows are reused.
        val row = adapter.getView(0, null, FrameLayout(context))
        assertTrue(row.findViewById<TextView>(R.id.item_location) != null)
        assertEquals(row, adapter.getView(0, row, FrameLayout(context)))
    }
}

/*
 * Drives the site screen through log-in as a user would, against the stub server's data. Most
 * tests call logIn, which returns SiteActivity once the first site's hours have loaded. They then
 * click views and read texts, started intents and dialogs through Robolectric shadows. Covered are
 * the saved login and sites, site details, calling, the dates dialog and its queue, the working
 * hours screen and its refetch, commissioning files and switching sites. The helpers at the end
 * wait for the dates table and search a view tree for a RecyclerView.
 */
package com.welnonex.android

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.welnonex.android.api.dto.sitehours.SiteHours
import com.welnonex.android.api.dto.sitehours.SiteHoursExpiredEvent
import com.welnonex.android.api.events.HolidayScheduleEvent
import com.welnonex.android.api.events.SiteHoursEvent
import com.welnonex.android.db.DatabaseHelper
import com.welnonex.android.db.SiteDbProvider
import com.welnonex.android.ui.dialog.Dialog
import com.welnonex.android.ui.fragment.DatesDialogFragment
import com.welnonex.android.ui.preferences.PreferencesUtils
import com.welnonex.android.ui.sitehours.SiteHoursActivity
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SiteScreenTest : AppTest() {
    @Test
    fun logInKeepsTheSitesAndAWrongPasswordIsRefused() {
        // A wrong password leaves the login screen open, and once the answer arrives login_error
        // shows the server's refusal.
        val refused = typeLogIn("demo.qait", "wrong")
        waitFor { text(refused, R.id.login_error).isNotEmpty() }
        assertEquals("Wrong user name or password", text(refused, R.id.login_error))
        assertFalse(refused.isFinishing)

        logIn()
        // A successful log-in saves the login name through PreferencesUtils and stores the sites
        // in the database; an unknown site id gives null.
        assertEquals("demo.qait", PreferencesUtils.getUserCredentialsLogin(context))
        val db = DatabaseHelper.getInstance(context)
        assertEquals("Store 102", SiteDbProvider.getSite(db, 102)!!.name)
        assertNull(SiteDbProvider.getSite(db, 999))
    }

    @Test
    fun showsTheFirstSiteDetails() {
        val site = logIn()
        assertEquals("12 Main St\nRichmond, VA 23219", text(site, R.id.site_detail_description))
        assertEquals("Main", text(site, R.id.site_detail_phone))
        // The demo user's area unit gives sq ft, and the figure is formatted with grouping.
        assertEquals("12,346 sq ft.", text(site, R.id.square_size))
        assertEquals(View.VISIBLE, site.findViewById<View>(R.id.map_not_working).visibility)
    }

    @Test
    fun callsTheFirstNumberAfterThePermissionIsGranted() {
        val site = logIn()
        // Telephony is reported present before the click. Because CALL_PHONE is not yet granted,
        // the click only requests that permission.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        site.findViewById<View>(R.id.site_detail_phone).performClick()
        val request = shadowOf(site).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), request.requestedPermissions.toList())
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(site).nextStartedActivity.action)

        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE)
        // Granting the permission and replaying the result with the same request code makes the
        // screen place the call.
        site.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val call = shadowOf(site).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals(Uri.parse("tel:5551234567"), call.data)

        val db = DatabaseHelper.getInstance(context)
        // Every site's phone becomes text with a bar in it. The view then shows the part before
        // the bar, and a click starts no activity.
        SiteDbProvider.saveSites(db, SiteDbProvider.getSites(db).map { it.copy(phone = "Office|Ext 12") })
        site.findViewById<Spinner>(R.id.site_picker).setSelection(1)
        waitFor { text(site, R.id.site_detail_phone) == "Office" }
        site.findViewById<View>(R.id.site_detail_phone).performClick()
        assertNull(shadowOf(site).nextStartedActivity)
    }

    @Test
    fun datesDialogShowsTheDatesAndCloseShowsTheNextQueuedDialog() {
        val site = logIn()
        // Here the dates dialog has two rows: Commission, with its date and time in the device's
        // short formats, and Update.
        site.findViewById<View>(R.id.control_dates).performClick()
        val rows = datesTable()
        val dates = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(2, rows.childCount)
        val commissioned = SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2021-03-15 09:30")
        assertEquals("Commission", rowText(rows, 0, R.id.working_hours_day))
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(commissioned), rowText(rows, 0, R.id.control_date))
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(commissioned), rowText(rows, 0, R.id.control_time_text))
        assertEquals("Update", rowText(rows, 1, R.id.working_hours_day))

        // A dialog added while the dates dialog is up waits in the site's queue and shows only
        // after the negative button closes the dates dialog.
        val next = Dialog(site)
        site.dialogManager.addDialog(next)
        assertFalse(next.isShowing)
        dates.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { next.isShowing }
    }

    @Test
    fun datesDialogLeavesOutEmptyDatesAndMidnight() {
        val site = logIn()
        // With one date string and EMPTY_DATE, the table keeps one row and hides its time view.
        DatesDialogFragment.newInstance(null, null, "03/15/2022", null, null, DatesDialogFragment.EMPTY_DATE)
            .show(site.supportFragmentManager, "dates")
        val rows = datesTable()
        assertEquals(1, rows.childCount)
        assertEquals(View.GONE, rows.getChildAt(0).findViewById<View>(R.id.control_time).visibility)

        ShadowDialog.getLatestDialog().dismiss()
        // Even with every argument null, the table still has one row, the Update row.
        DatesDialogFragment.newInstance(null, null, null, null, null, null).show(site.supportFragmentManager, "no dates")
        waitFor { ShadowDialog.getLatestDialog().isShowing }
        val undated = datesTable()
        assertEquals(1, undated.childCount)
        assertEquals("Update", rowText(undated, 0, R.id.working_hours_day))
    }

    @Test
    fun workingHoursOpenWithTheLoadedHoursAndExpiryRefetches() {
        val site = logIn()
        site.findViewById<View>(R.id.working_hours).performClick()
        // Robolectric records started activities without running them, so the test waits for the
        // intent and then launches it itself.
        waitFor { shadowOf(site).peekNextStartedActivity() != null }
        val hours = launch(SiteHoursActivity::class.java, shadowOf(site).nextStartedActivity)
        val shown = text(hours, R.id.site_hours_text)
        // Holidays are shown with the current year, so that expected line is built from the
        // calendar.
        listOf("Monday 08:00 - 20:00", "Independence Day 2025-07-04 10:00 - 14:00", "Christmas Day ${Calendar.getInstance().get(Calendar.YEAR)}-12-25", "GP-3000")
            .forEach { assertTrue(shown, shown.contains(it)) }

        posted.clear()
        // An expiry event for site 101 makes the screen fetch both the hours and the holiday
        // schedule again, and both answers have to come back on the bus.
        bus.post(SiteHoursExpiredEvent(101))
        waitFor { posted.any { it is SiteHoursEvent } && posted.any { it is HolidayScheduleEvent } }
    }

    @Test
    fun workingHoursNeedHoursButNotAHolidaySchedule() {
        val site = logIn()
        val button = site.findViewById<View>(R.id.working_hours)
        // No wait is used because a post reaches the screen before it returns. Empty hours keep
        // the button disabled; any hours enable it, even with an empty holiday schedule.
        bus.post(SiteHoursEvent(101, emptyList(), null))
        assertFalse(button.isEnabled)
        bus.post(SiteHoursEvent(101, listOf(SiteHours("Sunday", "10:00", "16:00")), null))
        bus.post(HolidayScheduleEvent(101, emptyList(), null))
        assertTrue(button.isEnabled)
    }

    @Test
    fun commissioningFilesAreListedAndOpened() {
        val site = logIn()
        site.findViewById<View>(R.id.ll_commioning_file).performClick()
        waitFor { site.supportFragmentManager.findFragmentByTag("commissioning dialog") != null }
        // The dialog is found by its fragment tag, and its list by walking the decor view tree.
        val dialog = (site.supportFragmentManager.findFragmentByTag("commissioning dialog") as DialogFragment).dialog!!
        val list = findList(dialog.window!!.decorView)!!
        waitFor { list.adapter!!.itemCount == 2 }
        // Row 1 is created and bound by hand, and its click opens the file's URL in a view intent.
        val row = list.adapter!!.createViewHolder(list, 0)
        list.adapter!!.bindViewHolder(row, 1)
        assertEquals("site.plan", (row.itemView.findViewById<TextView>(R.id.item_name_file)).text)
        row.itemView.performClick()
        val view = shadowOf(site).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://files.example.com/101/site.plan.pdf", view.dataString)
    }

    @Test
    fun commissioningFilesAreClosedToUsersNotAllowed() {
        val site = logIn("viewer", "view123")
        site.findViewById<View>(R.id.ll_commioning_file).performClick()
        // Idling runs everything the click queued. The viewer cannot view commissioning files, so
        // no dialog fragment is added.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(site.supportFragmentManager.findFragmentByTag("commissioning dialog"))
    }

    @Test
    fun pickingAnotherSiteShowsItAndFetchesItsHours() {
        val site = logIn()
        posted.clear()
        site.findViewById<Spinner>(R.id.site_picker).setSelection(1)
        // Picking position 1 fetches site 102's hours, and the details switch to that site.
        waitFor { posted.any { it is SiteHoursEvent && it.siteId == 102L } }
        assertEquals("1 Airport Rd\nSandston, VA 23150", text(site, R.id.site_detail_description))
        assertEquals("804-555-0102", text(site, R.id.site_detail_phone))
        assertEquals("8,200 sq ft.", text(site, R.id.square_size))
    }

    private fun datesTable(): TableLayout {
        // The table appears only once the dialog's content is built, so this waits until it can be
        // found.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TableLayout>(R.id.dates_table) != null }
        return ShadowDialog.getLatestDialog().findViewById(R.id.dates_table)
    }

    private fun rowText(rows: TableLayout, row: Int, id: Int) = rows.getChildAt(row).findViewById<TextView>(id).text.toString()

    /**
     * Searches depth first and returns the first RecyclerView found, or null.
     */
    private fun findList(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }
}

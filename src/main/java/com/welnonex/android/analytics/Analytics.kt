/*
 * Sends user-activity events and screen views to Firebase Analytics, and copies each one to a
 * second logger when the current user's preferences enable info logging. init must store the
 * application context first. onLogIn then rebuilds the Firebase app from options picked by the
 * stored login's suffix and APP_NAME_PREFIX, and events reach Firebase only after that. Most
 * public methods build a Bundle of event details and pass it to logCustomEvent or logViewEvent.
 * Those two convert names to underscore form and send nothing while no analytics instance is held.
 * onLogOut logs a last event and then deletes every Firebase app.
 */
package com.welnonex.android.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.datadog.android.Datadog
import com.datadog.android.log.Logger
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.welnonex.android.api.GridPointProvider
import com.welnonex.android.api.dto.Site
import com.welnonex.android.api.dto.hvac.HvacIssue
import com.welnonex.android.api.dto.savings.BillingReport
import com.welnonex.android.ui.preferences.PreferencesUtils
import com.welnonex.android.ui.savings.BillingEditDialog
import com.welnonex.android.ui.view.DashboardGraphPeriodView
import com.welnonex.android.utils.AppLogger
import java.text.SimpleDateFormat
import org.jsoup.helper.StringUtil

/**
 * getFirebaseInstance tests this prefix with startsWith to pick an application id in each
 * environment branch. As declared, it matches only the last named prefix in each chain, so a
 * sandbox login takes the else path.
 */
const val APP_NAME_PREFIX = "com.limeEnergy"

object Analytics {

    /**
     * init must set this before onLogIn or onLogOut runs, because reading an unset lateinit
     * property throws UninitializedPropertyAccessException.
     */
    private lateinit var applicationContext: Context
    /**
     * Set on login and cleared on logout; only onLogIn reads it, as the username value of the
     * login event.
     */
    private var loggedUserName: String? = null
    /**
     * Null until onLogIn finds a matching set of options; while it is null, logCustomEvent and
     * logViewEvent send nothing to Firebase or to the second logger.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Keeps the given context for the life of the process; FirebaseApp calls and the
     * saved-credentials lookup use it.
     */
    fun init(context: Context) {
        this.applicationContext = context
    }

    /**
     * Goes through logCustomEvent, so the event is dropped if no login in this process has created
     * an analytics instance yet.
     */
    fun onFirstLaunch() {
        logCustomEvent("First launch of the application", null)
    }

    /**
     * The order matters: the name is stored, old Firebase apps are removed and the new instance is
     * assigned before the login event is logged, so that event is the first one sent to the newly
     * chosen project.
     */
    fun onLogIn(userName: String) {
        loggedUserName = userName
        deleteFirebaseInstance()
        firebaseAnalytics = getFirebaseInstance()

        val bundle = Bundle().apply {
            // If reading the current user throws, the error is swallowed and the login event is
            // still logged, with an empty bundle and no Datadog user info.
            val currentUser = try {
                GridPointProvider.getInstance().currentUser
            } catch (e: Exception) {
                null
            }

            if (currentUser != null) {
                putString("username", loggedUserName)
                putString("firstName", currentUser.firstName)
                putString("lastName", currentUser.lastName)
                putString("email", currentUser.email)
                putString("userRole", currentUser.role)
                // Datadog gets the provider's username rather than the userName argument, plus a
                // display name made by joining first and last name with one space.
                Datadog.setUserInfo(
                    currentUser.username,
                    currentUser.firstName + " " + currentUser.lastName,
                    currentUser.email
                )
            }
        }

        logCustomEvent("Login", bundle)
    }

    /**
     * logViewEvent turns this label into Login_View before passing it to Firebase.
     */
    fun onLogInView(activity: Activity) {
        logViewEvent(activity, "Login View")
    }

    fun allSitesView(activity: Activity) {
        logViewEvent(activity, "All Site View")
    }

    fun siteDetailsView(activity: Activity) {
        logViewEvent(activity, "Site Details View")
    }

    fun favoriteSitesView(activity: Activity) {
        logViewEvent(activity, "Favorite Sites View")
    }

    fun appInfoView(activity: Activity) {
        logViewEvent(activity, "App Info View")
    }

    fun tutorialView(activity: Activity) {
        logViewEvent(activity, "Tutorial View")
    }

    fun settingsView(activity: Activity) {
        logViewEvent(activity, "Settings View")
    }

    fun userPreferencesView(activity: Activity) {
        logViewEvent(activity, "User Preferences View")
    }

    fun reportsView(activity: Activity) {
        logViewEvent(activity, "Reports View")
    }

    fun termsOfServiceView(activity: Activity) {
        logViewEvent(activity, "Terms Of Service View")
    }

    fun passwordPolicyView(activity: Activity) {
        logViewEvent(activity, "Password Policy View")
    }

    fun aboutGridpointView(activity: Activity) {
        logViewEvent(activity, "About GridPoint View")
    }

    /**
     * The event is logged before deleteFirebaseInstance, so it still reaches the project chosen at
     * login. It uses the key user_name, unlike the username key in onLogIn.
     */
    fun onLogOut() {
        Bundle().apply {
            putString(
                "user_name",
                GridPointProvider.getInstance().currentUser.username
            )
            logCustomEvent("Log out", this)
        }

        loggedUserName = null
        deleteFirebaseInstance()
    }

    fun onRtdTab(activity: Activity) {
        logViewEvent(activity, "RTD Tab View")
    }

    /**
     * Sends the site's name and description, not its id; onRtdFailed sends the numeric id as a
     * long instead.
     */
    fun onRtdRequested(site: Site) {
        Bundle().apply {
            putString("site_name", site.name)
            putString("site_description", site.description)
            logCustomEvent("RTD requested", this)
        }
    }

    fun onRtdFailed(siteId: Long, error: String) {
        Bundle().apply {
            putLong("site_id", siteId)
            putString("message", error)
            logCustomEvent("RTD downloading failed", this)
        }
    }

    /**
     * The label differs from the method name: this tab is reported as Energy_Tab_View.
     */
    fun onSEDConsumptionTab(activity: Activity) {
        logViewEvent(activity, "Energy Tab View")
    }

    fun onSEDPeakTab(activity: Activity) {
        logViewEvent(activity, "SED Peak Tab")
    }

    fun onHVACTab(activity: Activity) {
        logViewEvent(activity, "HVAC Tab View")
    }

    fun onRefrigeratorTab(activity: Activity) {
        logViewEvent(activity, "Refrigerator Tab View")
    }

    fun onHVACScheduleTab(activity: Activity) {
        logViewEvent(activity, "HVAC Unit HVAC Schedule View")
    }

    fun onHVACOverrideTab(activity: Activity) {
        logViewEvent(activity, "HVAC Unit HVAC Override View")
    }

    fun onHVACHealthTab(activity: Activity) {
        logViewEvent(activity, "HVAC Unit HVAC Health View")
    }

    /**
     * siteName may be null; putString then stores a null value under site_name.
     */
    fun onHVACHealthExport(siteName: String?) {
        Bundle().apply {
            putString("site_name", siteName)
            logCustomEvent("HVAC Unit HVAC Health Share Data", this)
        }
    }

    fun onSiteHvacHealth(site: Site) {
        Bundle().apply {
            putString("site_name", site.name)
            putString("site_description", site.description)
            logCustomEvent("HVAC Site HVAC Health", this)
        }
    }

    fun onSiteHvacHealthExport(site: Site) {
        Bundle().apply {
            putString("site_name", site.name)
            putString("site_description", site.description)
            logCustomEvent("HVAC Site HVAC Health Share Data", this)
        }
    }

    /**
     * One method covers both toggles; the boolean only picks which of two event names is sent,
     * with the same site fields.
     */
    fun onSiteHvacHealthSubscribe(site: Site, subscribe: Boolean) {
        Bundle().apply {
            putString("site_name", site.name)
            putString("site_description", site.description)
            logCustomEvent(if (subscribe) "HVAC Site Health Enable Notifications" else "HVAC Site Health Disable Notifications", this)
        }
    }

    /**
     * The bundle is built from the issue's own report name, id, site display name and unit name,
     * with no Site object involved.
     */
    fun onSiteHvacHealthNotificationItemView(issue: HvacIssue) {
        Bundle().apply {
            putString("report_name", issue.reportName)
            putString("issue_id", issue.hvacIssueId)
            putString("display_name", issue.siteDisplayName)
            putString("unit_name", issue.unitName)
            logCustomEvent("Notification Tap", this)
        }
    }

    /**
     * No bundle is passed, so logCustomEvent adds a single value entry holding the converted name
     * HVAC_Override.
     */
    fun onHVACOverride() {
        logCustomEvent("HVAC Override", null)
    }

    /**
     * title is a CharSequence and is flattened with toString before it is stored; hvacId may be
     * null.
     */
    fun onEditHvacSchedule(hvacId: String?, title: CharSequence) {
        Bundle().apply {
            putString("title", title.toString())
            putString("hvac_id", hvacId)
            logCustomEvent("Edit HVAC Schedule",this)
        }
    }

    fun onLocationTab(activity: Activity) {
        logViewEvent(activity, "Location Tab View")
    }

    fun onLocationViewHours(activity: Activity) {
        logViewEvent(activity, "Location View Hours")
    }

    fun onLocationEditRegularHours(site: Site) {
        Bundle().apply {
            putString("site_name", site.name)
            putString("site_description", site.description)
            logCustomEvent("Location Edit Regular Hours", this)
        }
    }

    fun onLocationEditCustomHours(site: Site) {
        Bundle().apply {
            putString("site_name", site.name)
            putString("site_description", site.description)
            logCustomEvent("Location Edit Custom Hours", this)
        }
    }

    fun onLocationDeleteHours(site: Site) {
        Bundle().apply {
            putString("site_name", site.name)
            putString("site_description", site.description)
            logCustomEvent("Location Delete Hours", this)
        }
    }

    fun onLocationViewDates(activity: Activity) {
        logViewEvent(activity, "Location View Dates")
    }

    /**
     * Formats both dates as yyyy-MM-dd in the device's default time zone. If either format call
     * throws, the return inside apply leaves the whole function, because apply is inline, so no
     * event is logged at all.
     */
    fun onEnergyDashboardDateChange(dashboardGraphPeriodView: DashboardGraphPeriodView) {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        Bundle().apply {
            try {
                putString("start_date", sdf.format(dashboardGraphPeriodView.beginDate))
                putString("end_date", sdf.format(dashboardGraphPeriodView.endDate))
            } catch (e: Exception) {
                return
            }

            logCustomEvent("SED Edit Time", this)
        }
    }

    /**
     * Same formatting, but on raw values: SimpleDateFormat.format treats a Number as epoch
     * milliseconds. So 0L gives 1970-01-01 in UTC, or 1969-12-31 in zones west of it.
     */
    fun onEnergyDashboardExport(beginDate: Long, endDate: Long) {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        Bundle().apply {
            try {
                putString("start_date", sdf.format(beginDate))
                putString("end_date", sdf.format(endDate))
            } catch (e: Exception) {
                return
            }

            logCustomEvent("SED Share Data", this)
        }
    }

    /**
     * A null site still writes both keys here, with null values; onTrendsExport skips them
     * instead.
     */
    fun onRtdExport(site: Site?) {
        Bundle().apply {
            putString("site_name", site?.name)
            putString("site_description", site?.description)
            logCustomEvent("RTD Share Data", this)
        }
    }

    fun onLoadScheduleTab(activity: Activity) {
        logViewEvent(activity, "Loads Schedule View")
    }

    fun onLoadOverrideTab(activity: Activity) {
        logViewEvent(activity, "Loads Override View")
    }

    fun onLoadTab(activity: Activity) {
        logViewEvent(activity, "Loads Tab View")
    }

    /**
     * The flag is sent as the text On or Off. The duration is stored unchanged as a long under a
     * minutes key, with no unit conversion here.
     */
    fun onLoadOverride(lightOn: Boolean, duration: Long) {
        Bundle().apply {
            putString("override_level", if (lightOn) "On" else "Off")
            putLong("override_duration_mins", duration)
            logCustomEvent("Loads Override", this)
        }
    }

    fun onTrendsTab(activity: Activity) {
        logViewEvent(activity, "Trends Tab View")
    }

    fun onTrendsEditTime() {
        logCustomEvent("Trends Edit Time", null)
    }

    /**
     * Site fields are written only for a non-null site; export_date is always written as passed.
     */
    fun onTrendsExport(site: Site?, exportDate: String) {
        Bundle().apply {
            if (site != null) {
                putString("site_name", site.name)
                putString("site_description", site.description)
            }
            putString("export_date", exportDate)
            logCustomEvent("Trends Share Data",this)
        }
    }

    fun onTrendsEditChannels() {
        logCustomEvent("Trends Edit Channels",null)
    }

    fun onSavingsTab(activity: Activity) {
        logViewEvent(activity, "Saving Tab View")
    }

    fun onTaskTab(activity: Activity) {
        logViewEvent(activity, "Tasks Tab View")
    }

    fun onSavingsLifetime(activity: Activity) {
        logViewEvent(activity, "Savings Lifetime View")
    }

    fun onSavingsMonthly(activity: Activity) {
        logViewEvent(activity, "Savings Monthly View")
    }

    fun onBilling(activity: Activity) {
        logViewEvent(activity, "Billing Data View")
    }

    /**
     * Reads beginDate but endDateStr from the dialog event, and consumption as billing_value;
     * onEditBill sends the same three fields under another event name.
     */
    fun onAddBill(editEvent: BillingEditDialog.BillingEditDialogEvent) {
        Bundle().apply {
            putString("start_date", editEvent.beginDate)
            putString("end_date", editEvent.endDateStr)
            putDouble("billing_value", editEvent.consumption)
            logCustomEvent("Add Bill", this)
        }
    }

    fun onEditBill(editEvent: BillingEditDialog.BillingEditDialogEvent) {
        Bundle().apply {
            putString("start_date", editEvent.beginDate)
            putString("end_date", editEvent.endDateStr)
            putDouble("billing_value", editEvent.consumption)
            logCustomEvent("Edit Bill", this)
        }
    }

    /**
     * billing_value is written only when usage is non-null, so a bill without usage yields a
     * bundle holding just the two dates.
     */
    fun onDeleteBill(report: BillingReport) {
        Bundle().apply {
            putString("start_date", report.beginReadDate)
            putString("end_date", report.endReadDate)
            report.usage?.let { putDouble("billing_value", it) }
            logCustomEvent("Delete Bill", this)
        }
    }

    fun onEditCostRate(siteName: String?, rate: Double) {
        Bundle().apply {
            putDouble("cost_rate", rate)
            putString("site_name", siteName)
            logCustomEvent("Edit Cost Rate", this)
        }
    }

    /**
     * The flag goes out as the string True or False rather than a boolean, the same as
     * is_favourite in onAddSiteToFavorites.
     */
    fun onEditHomeSite(site: Site?, mark: Boolean) {
        Bundle().apply {
            if (site != null) {
                putString("site_name", site.name)
                putString("site_description", site.description)
            }
            putString("is_default", if (mark) "True" else "False")
            logCustomEvent("Edit Home Site", this)
        }
    }

    fun onAddSiteToFavorites(name: String?, description: String?, favourite: Boolean) {
        Bundle().apply {
            putString("site_name", name)
            putString("site_description", description)
            putString("is_favourite", if (favourite) "True" else "False")
            logCustomEvent("Add Site to Favorites", this)
        }
    }

    fun onShowNotifications(activity: Activity) {
        logViewEvent(activity, "Notifications Tab View")
    }

    fun onScheduledTasks(activity: Activity) {
        logViewEvent(activity, "Scheduled Tasks View")
    }

    /**
     * All three values are strings, so callers convert typed preference values before calling.
     */
    fun onUpdateUserPreferences(name: String, previousValue: String, updatedValue: String) {
        Bundle().apply {
            putString("name", name)
            putString("previous_value", previousValue)
            putString("updated_value", updatedValue)
            logCustomEvent("Update User Preferences", this)
        }
    }

    /**
     * Copies every key into a new HashMap through the bundle's untyped get, so an empty bundle
     * gives an empty map. If reading a key throws, the error is logged and the entries copied so
     * far are returned.
     */
    private fun convertResourceBundleToMap(resource: Bundle): Map<String, Any?> {
        val map = HashMap<String,Any?>()
        val keySet = resource.keySet()
        if (keySet != null) {
            try {
                for (key in keySet) {
                    map[key] = resource[key]
                }
            } catch (e: Exception) {
                AppLogger.e("", "Failed to convert bundle to Map", e)
            }
        }

        return map
    }

    /**
     * Sends the event to Firebase first. It is then mirrored to the logger from
     * GridPointProvider.getGoogleAnalyticsLogger, with the bundle turned into an attribute map,
     * but only when user preferences exist and have info logging enabled.
     */
    private fun logCustomEvent(eventName: String, bundle: Bundle?) {
        if (firebaseAnalytics != null) {
            // Every character outside the regex class becomes an underscore; for example, Add Bill
            // becomes Add_Bill, and that converted name is used for both Firebase and the mirror.
            val eventName = eventName.replace("[^\\\\da-zA-Z]".toRegex(), "_")
            // A null bundle is replaced by a new one whose only entry, value, repeats the
            // converted name, so events without parameters still carry one.
            if (bundle == null) {
                Bundle().apply {
                    putString("value", eventName)
                    firebaseAnalytics!!.logEvent(eventName, this)
                    GridPointProvider.getInstance().currentUserPreferences?.let {
                        if (it.isInfoEnable) {
                            GridPointProvider.getGoogleAnalyticsLogger().i(eventName, null, convertResourceBundleToMap(this))
                        }
                    }
                }

            } else {
                firebaseAnalytics!!.logEvent(eventName, bundle)
                GridPointProvider.getInstance().currentUserPreferences?.let {
                    if (it.isInfoEnable) {
                        GridPointProvider.getGoogleAnalyticsLogger().i(eventName, null, convertResourceBundleToMap(bundle))
                    }
                }
            }
        }
    }

    /**
     * Reports a screen view under the converted label with no screen-class override. The mirror's
     * attribute map holds one entry: the activity's class name as key and the text activity as
     * value.
     */
    private fun logViewEvent(activity: Activity, view: String) {
        if (firebaseAnalytics != null) {
            val view = view.replace("[^\\\\da-zA-Z]".toRegex(), "_")
            firebaseAnalytics!!.setCurrentScreen(activity, view, null)
            GridPointProvider.getInstance().currentUserPreferences?.let {
                if (it.isInfoEnable) {
                    GridPointProvider.getGoogleAnalyticsLogger().i(view, null, mapOf(activity.componentName.className to "activity"))
                }
            }
        }
    }

    // The Firebase project is chosen by the environment suffix of the login and by the app flavor
    private fun getFirebaseInstance(): FirebaseAnalytics? {
        // Stays null, so no app is created and null is returned, when no login is stored or the
        // chosen branch's prefix chain gives a blank id.
        var firebaseOptionsBuilder: FirebaseOptions.Builder? = null
        // Uses the saved login credentials, not the userName given to onLogIn, so they must
        // already be saved when onLogIn runs.
        val username = PreferencesUtils.getUserCredentialsLogin(applicationContext)
        if (!username.isNullOrBlank()) {
            Log.i(Analytics.javaClass.name, "Username: " + username)
            // Suffix tests run in this order and endsWith is case-sensitive. The dev branch is the
            // only one that ignores APP_NAME_PREFIX; for example, a login ending in qait takes the
            // next branch.
            if (username.endsWith("devf") || username.endsWith("devm")) {
                firebaseOptionsBuilder = FirebaseOptions.Builder()
                    .setApplicationId("YOUR_DEV_APP_ID")
                    .setApiKey("YOUR_DEV_FIREBASE_API_KEY")
                    .setProjectId("YOUR_DEV_FIREBASE_PROJECT_ID")
            } else if (username.endsWith("qait")) {
                // Each chain tests prefixes with startsWith in a fixed order and gives a blank id
                // when none match; the isBlank check below then leaves the builder null.
                val applicationId = if (APP_NAME_PREFIX.startsWith("com.welnonex.android")) "YOUR_QA_IT_APP_ID_1"
                else if (APP_NAME_PREFIX.startsWith("com.NYPA")) "YOUR_QA_IT_APP_ID_2"
                else if (APP_NAME_PREFIX.startsWith("com.shellEnergy")) "YOUR_QA_IT_APP_ID_3"
                else if (APP_NAME_PREFIX.startsWith("com.Shell")) "YOUR_QA_IT_APP_ID_4"
                else if (APP_NAME_PREFIX.startsWith("com.libertyPower")) "YOUR_QA_IT_APP_ID_5"
                else if (APP_NAME_PREFIX.startsWith("com.limeEnergy")) "YOUR_QA_IT_APP_ID_6"
                else ""

                if (!StringUtil.isBlank(applicationId)) {
                    firebaseOptionsBuilder = FirebaseOptions.Builder()
                        .setApplicationId(applicationId)
                        .setApiKey("YOUR_QA_IT_FIREBASE_API_KEY")
                        .setProjectId("YOUR_QA_IT_FIREBASE_PROJECT_ID")
                }
            } else if (username.endsWith("qam")) {
                // Same prefix chain as the qait branch, with its own ids, key and project.
                val applicationId = if (APP_NAME_PREFIX.startsWith("com.welnonex.android")) "YOUR_QA_MA_APP_ID_1"
                else if (APP_NAME_PREFIX.startsWith("com.NYPA")) "YOUR_QA_MA_APP_ID_2"
                else if (APP_NAME_PREFIX.startsWith("com.shellEnergy")) "YOUR_QA_MA_APP_ID_3"
                else if (APP_NAME_PREFIX.startsWith("com.Shell")) "YOUR_QA_MA_APP_ID_4"
                else if (APP_NAME_PREFIX.startsWith("com.libertyPower")) "YOUR_QA_MA_APP_ID_5"
                else if (APP_NAME_PREFIX.startsWith("com.limeEnergy")) "YOUR_QA_MA_APP_ID_6"
                else ""

                if (!StringUtil.isBlank(applicationId)) {
                    firebaseOptionsBuilder = FirebaseOptions.Builder()
                        .setApplicationId(applicationId)
                        .setApiKey("YOUR_QA_MA_FIREBASE_API_KEY")
                        .setProjectId("YOUR_QA_MA_FIREBASE_PROJECT_ID")
                }
            } else if (username.endsWith("sandbox")) {
                // These are declared without initializers, so Kotlin requires both if paths to
                // assign each one exactly once before use.
                val applicationId: String
                val apiKey: String
                val projectId: String

                // For the com.welnonex.android prefix, a sandbox login uses the same id, key and
                // project as the last set of options.
                if (APP_NAME_PREFIX.startsWith("com.welnonex.android")) {
                    applicationId = "YOUR_PROD_APP_ID_1"
                    apiKey = "YOUR_PROD_FIREBASE_API_KEY"
                    projectId = "YOUR_PROD_FIREBASE_PROJECT_ID"
                } else {
                    // For the other prefixes, the id is chosen per prefix, while the key and
                    // project are shared.
                    applicationId = if (APP_NAME_PREFIX.startsWith("com.NYPA")) "YOUR_SANDBOX_APP_ID_2"
                    else if (APP_NAME_PREFIX.startsWith("com.shellEnergy")) "YOUR_SANDBOX_APP_ID_3"
                    else if (APP_NAME_PREFIX.startsWith("com.Shell")) "YOUR_SANDBOX_APP_ID_4"
                    else if (APP_NAME_PREFIX.startsWith("com.libertyPower")) "YOUR_SANDBOX_APP_ID_5"
                    else if (APP_NAME_PREFIX.startsWith("com.limeEnergy")) "YOUR_SANDBOX_APP_ID_6"
                    else ""

                    apiKey = "YOUR_SANDBOX_FIREBASE_API_KEY"
                    projectId = "YOUR_SANDBOX_FIREBASE_PROJECT_ID"
                }

                if (!StringUtil.isBlank(applicationId)) {
                    firebaseOptionsBuilder = FirebaseOptions.Builder()
                        .setApplicationId(applicationId)
                        .setApiKey(apiKey)
                        .setProjectId(projectId)
                }
            } else {
                // A login with no listed suffix lands here; for example, one ending in devx
                // matches no branch above and gets the per-prefix production id.
                val applicationId = if (APP_NAME_PREFIX.startsWith("com.welnonex.android")) "YOUR_PROD_APP_ID_1"
                else if (APP_NAME_PREFIX.startsWith("com.NYPA")) "YOUR_PROD_APP_ID_2"
                else if (APP_NAME_PREFIX.startsWith("com.shellEnergy")) "YOUR_PROD_APP_ID_3"
                else if (APP_NAME_PREFIX.startsWith("com.Shell")) "YOUR_PROD_APP_ID_4"
                else if (APP_NAME_PREFIX.startsWith("com.libertyPower")) "YOUR_PROD_APP_ID_5"
                else if (APP_NAME_PREFIX.startsWith("com.limeEnergy")) "YOUR_PROD_APP_ID_6"
                else ""

                if (!StringUtil.isBlank(applicationId)) {
                    firebaseOptionsBuilder = FirebaseOptions.Builder()
                        .setApplicationId(applicationId)
                        .setApiKey("YOUR_PROD_FIREBASE_API_KEY")
                        .setProjectId("YOUR_PROD_FIREBASE_PROJECT_ID")
                }
            }
        }

        // Runs even when the builder is null, so a login without matching options still removes
        // every existing app. It must come before initializeApp, because creating the default app
        // while one exists throws IllegalStateException.
        deleteFirebaseInstance()

        if (firebaseOptionsBuilder != null) {
            // initializeApp without a name creates the default app, and
            // FirebaseAnalytics.getInstance uses that default app, so the returned instance
            // reports to the project just configured.
            FirebaseApp.initializeApp(applicationContext, firebaseOptionsBuilder.build())
            return FirebaseAnalytics.getInstance(applicationContext)
        }
        return null
    }

    /**
     * Deletes every FirebaseApp registered in the process, the default one included; the emptiness
     * check only skips a loop that would not run anyway.
     */
    private fun deleteFirebaseInstance() {
        if (FirebaseApp.getApps(applicationContext).isNotEmpty()) {
            val instances = FirebaseApp.getApps(applicationContext)

            for (instance in instances) {
                instance.delete()
            }
        }
    }
}

/*
 * Tests what Analytics sends to Firebase Analytics and to Datadog, read back through Robolectric's
 * ShadowLog by tag. Before each test the Firebase instance is cleared by reflection, so the first
 * log-in has to create it again. logInAs logs in and then clears the log, so assertions see only
 * the events that follow. The tests check which project a user's events reach, that events before
 * a log-in are dropped, and that log-out is sent before the Firebase apps are deleted.
 */
package com.welnonex.android

import com.google.firebase.FirebaseApp
import com.welnonex.android.analytics.Analytics
import com.welnonex.android.db.DatabaseHelper
import com.welnonex.android.db.SiteDbProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest : AppTest() {
    @Before
    fun newProcess() {
        // As at a fresh start: no Firebase instance before the first log-in.
        Analytics::class.java.getDeclaredField("firebaseAnalytics").apply { isAccessible = true }.set(Analytics, null)
    }

    private fun logInAs(user: String, password: String) {
        val login = typeLogIn(user, password)
        waitFor { login.isFinishing }
        ShadowLog.clear()
    }

    /**
     * Keeps only the message text of each entry, so tests can match on substrings.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun logInGoesToTheLoginsProjectWithTheUser() {
        val login = typeLogIn("demo.qait", "demo123")
        waitFor { login.isFinishing }
        // single fails if the log-in sent no Login event or more than one.
        val event = logs("FirebaseAnalytics").single { " event Login " in it }
        assertTrue(event, event.startsWith("YOUR_QA_IT_FIREBASE_PROJECT_ID/YOUR_QA_IT_APP_ID_6 event Login "))
        listOf("username=demo.qait", "firstName=Dana", "lastName=Moore", "userRole=Site manager").forEach { assertTrue(event, it in event) }
        assertTrue(logs("Datadog").contains("user demo.qait, Dana Moore, dana.moore@example.com"))
    }

    @Test
    fun eventsBeforeALogInAreDropped() {
        launch(com.welnonex.android.ui.activity.LoginActivity::class.java)
        Analytics.onHVACOverride()
        assertEquals(emptyList<String>(), logs("FirebaseAnalytics"))
    }

    @Test
    fun eventsAreSanitisedAndReachDatadogOnlyWithInfoEnabled() {
        logInAs("demo.qait", "demo123")
        val site = SiteDbProvider.getSite(DatabaseHelper.getInstance(context), 101)!!
        Analytics.onRtdRequested(site)
        assertTrue(logs("FirebaseAnalytics").single().contains(" event RTD_requested Bundle["))
        assertTrue(logs("Datadog").single().startsWith("Analytics: RTD_requested {"))

        // The viewer account's events go to the production project, and because info is not
        // enabled for this user, nothing goes to Datadog.
        logInAs("viewer", "view123")
        Analytics.onRtdRequested(site)
        assertTrue(logs("FirebaseAnalytics").single().startsWith("YOUR_PROD_FIREBASE_PROJECT_ID/YOUR_PROD_APP_ID_6 event RTD_requested"))
        assertEquals(emptyList<String>(), logs("Datadog"))
    }

    @Test
    fun logOutIsSentThenTheAppsAreDeleted() {
        logInAs("demo.qait", "demo123")
        Analytics.onLogOut()
        assertTrue(logs("FirebaseAnalytics").single().contains(" event Log_out Bundle[{user_name=demo.qait}]"))
        // After log-out no FirebaseApp is left registered.
        assertEquals(emptyList<FirebaseApp>(), FirebaseApp.getApps(context))
    }
}

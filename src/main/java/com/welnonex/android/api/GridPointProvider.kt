/*
 * Wraps the server's JSON-over-HTTP API in one shared instance. fetch appends a path to serverUrl,
 * sends a GET, or a POST when a body is given, and Gson turns the answer into the requested type.
 * Blocking methods such as logIn and getSites throw on failure. The Async ones run the same
 * request on a thread pool and turn the result or the error into an object posted on bus from the
 * main thread. logIn must succeed before getSites or currentUser, since both need the stored user.
 */
package com.welnonex.android.api

import android.os.Handler
import android.os.Looper
import com.datadog.android.log.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welnonex.android.api.dto.CommissioningFile
import com.welnonex.android.api.dto.FirmwareTypes
import com.welnonex.android.api.dto.HolidaySchedule
import com.welnonex.android.api.dto.Site
import com.welnonex.android.api.dto.User
import com.welnonex.android.api.dto.UserPreferences
import com.welnonex.android.api.dto.hvac.HvacOverride
import com.welnonex.android.api.dto.sitehours.Holidays
import com.welnonex.android.api.dto.sitehours.SiteHours
import com.welnonex.android.api.events.HolidayScheduleEvent
import com.welnonex.android.api.events.HvacOverrideRequestEvent
import com.welnonex.android.api.events.SiteHoursEvent
import com.welnonex.android.utils.AppLogger
import de.halfbit.tinybus.TinyBus
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * The client of the server. Blocking calls are for background threads; each Async call runs on a
 * background thread and posts its answer on the bus from the main thread.
 */
class GridPointProvider private constructor() {
    /**
     * The instance is created once when the companion loads and getInstance always returns it, so
     * serverUrl, user and bus are shared by every caller; the Logger is built on the first
     * getGoogleAnalyticsLogger call.
     */
    companion object {
        private val instance = GridPointProvider()
        private val analyticsLogger by lazy { Logger("Analytics") }

        fun getInstance() = instance

        fun getGoogleAnalyticsLogger(): Logger = analyticsLogger
    }

    /** The server's address: the setting R.string.server_url, read at start. */
    var serverUrl = ""
    /**
     * Screens register here while started; async posts to it only from the main thread.
     */
    val bus = TinyBus()
    private val gson = Gson()
    /**
     * A cached pool reuses idle threads or starts new ones, so async calls run side by side and
     * their events can arrive in any order.
     */
    private val executor = Executors.newCachedThreadPool()
    /**
     * Set only by a successful logIn; a failed login throws before the assignment and leaves any
     * earlier user in place.
     */
    private var user: User? = null

    val currentUser: User
        get() = user ?: throw IllegalStateException("Nobody is logged in")

    val currentUserPreferences: UserPreferences?
        get() = user?.preferences

    /**
     * Blocking: the credentials go as a JSON body, so this is a POST; the User is kept for later
     * calls and returned.
     */
    fun logIn(username: String, password: String): User {
        user = request<User>("login", mapOf("username" to username, "password" to password))
        return currentUser
    }

    /**
     * For username u the path is sites/u; throws IllegalStateException before any request when
     * nobody is logged in.
     */
    fun getSites(): List<Site> = request("sites/" + currentUser.username)

    fun getCommissioningFiles(siteId: Long): List<CommissioningFile> = request("commissioningFiles/$siteId")

    fun updateCannedHolidaysList(year: Int): MutableList<Holidays> = request("cannedHolidays/$year")

    /** The server keeps no hours in a cache here, so every call fetches them, whatever forceUpdate says. */
    fun getSiteHoursAsync(siteId: Long, forceUpdate: Boolean) =
        async({ request<List<SiteHours>>("hours/$siteId") }) { hours, error -> SiteHoursEvent(siteId, hours, error) }

    fun getSiteHolidayScheduleAsync(siteId: Long, forceUpdate: Boolean) =
        async({ request<List<HolidaySchedule>>("holidaySchedules/$siteId") }) { schedules, error ->
            HolidayScheduleEvent(siteId, schedules, error)
        }

    /** Posts the FirmwareTypes; a failure is only logged. */
    fun getSiteFirmwareTypesAsync(siteId: Long) =
        async({ request<FirmwareTypes>("firmwareTypes/$siteId") }) { types, _ -> types }

    /**
     * POSTs siteId, note and override as JSON; the answer body is parsed as Any and dropped, and
     * the event carries the endpoint id and the override that was sent.
     */
    fun overrideHvacAsync(endpointId: Long, note: String, override: HvacOverride, siteId: Long) =
        async({ request<Any>("endpoints/$endpointId/override", mapOf("siteId" to siteId, "note" to note, "override" to override)) }) { _, error ->
            HvacOverrideRequestEvent(endpointId, override, error)
        }

    /**
     * event maps the result, or null and the exception, to the object to post; a null from event
     * posts nothing, which is how a firmware-types failure ends up only logged.
     */
    private fun <T> async(call: () -> T, event: (T?, Exception?) -> Any?) {
        executor.execute {
            val answer = try {
                // If event itself throws here, the catch calls it a second time with that
                // exception.
                event(call(), null)
            } catch (e: Exception) {
                AppLogger.e("GridPointProvider", "Request failed", e)
                event(null, e)
            }
            if (answer != null) {
                // The post is moved to the main looper, so subscribers run on the UI thread and
                // may touch views.
                Handler(Looper.getMainLooper()).post { bus.post(answer) }
            }
        }
    }

    /**
     * The reified T lets TypeToken keep the full generic type, such as List<Site>, which Gson
     * needs to build Site elements rather than maps.
     */
    private inline fun <reified T> request(path: String, body: Any? = null): T =
        fetch(path, object : TypeToken<T>() {}.type, body)

    /** GET, or POST of body as JSON; an answer other than 200 throws with the server's message. */
    private fun <T> fetch(path: String, type: Type, body: Any?): T {
        // The path is appended as is, so serverUrl must already end with the separator the path
        // expects.
        val connection = URL(serverUrl + path).openConnection() as HttpURLConnection
        try {
            // A body switches to POST; without one the connection stays on its default GET.
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // use closes the stream once the UTF-8 JSON is written, before the status is read.
                connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
            }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                // The server's error body becomes the message when there is one, otherwise the
                // HTTP status text.
                throw IOException(connection.errorStream?.reader()?.readText() ?: connection.responseMessage)
            }
            return connection.inputStream.reader().use { gson.fromJson(it, type) }
        } finally {
            // Runs after success and after any throw, so every request releases its connection.
            connection.disconnect()
        }
    }
}

package com.welnonex.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welnonex.android.api.GridPointProvider
import com.welnonex.android.ui.activity.LoginActivity
import com.welnonex.android.ui.activity.SiteActivity
import com.welnonex.stub.GridPointServer
import de.halfbit.tinybus.Subscribe
import java.io.File
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A test of the app: the server stand-in started for it, and its screens and bus listeners closed after it. */
abstract class AppTest {
    protected lateinit var server: GridPointServer
    protected val context: App
        get() = RuntimeEnvironment.getApplication() as App
    protected val bus = GridPointProvider.getInstance().bus
    private val screens = mutableListOf<ActivityController<*>>()

    /** What the bus delivers while the test runs. */
    protected val posted = mutableListOf<Any>()
    private val listener = object {
        @Subscribe
        fun on(event: Any) {
            posted.add(event)
        }
    }

    @Before
    fun startServer() {
        server = GridPointServer(File("stubs/gridpoint-data.json"))
        GridPointProvider.getInstance().serverUrl = server.url
        bus.register(listener)
    }

    @After
    fun stopServer() {
        bus.unregister(listener)
        screens.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    protected fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { screens.add(it) }.get()

    /** Logs in on the launcher as a user does; the site screen it opens, with the first site's hours loaded. */
    protected fun logIn(user: String = "demo.qait", password: String = "demo123"): SiteActivity {
        val login = typeLogIn(user, password)
        waitFor { login.isFinishing }
        val site = launch(SiteActivity::class.java, shadowOf(login).nextStartedActivity)
        waitFor { site.findViewById<View>(R.id.working_hours).isEnabled }
        return site
    }

    protected fun typeLogIn(user: String, password: String): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.user_name).setText(user)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<View>(R.id.log_in).performClick()
        return login
    }

    protected fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Runs the main looper until the condition holds: background answers arrive through it. */
    protected fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

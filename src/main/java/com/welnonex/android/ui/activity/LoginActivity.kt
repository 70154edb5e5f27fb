/*
 * Runs login and the site download on a plain thread, then reports back on the UI thread: a
 * failure shows its message under the form, success saves the username and replaces this screen
 * with SiteActivity.
 */
package com.welnonex.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welnonex.android.R
import com.welnonex.android.analytics.Analytics
import com.welnonex.android.api.GridPointProvider
import com.welnonex.android.db.DatabaseHelper
import com.welnonex.android.db.SiteDbProvider
import com.welnonex.android.ui.preferences.PreferencesUtils

/** The launcher: logs the user in, keeps their sites and opens the site screen. */
class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        Analytics.onLogInView(this)
        findViewById<View>(R.id.log_in)!!.setOnClickListener { logIn() }
    }

    private fun logIn() {
        // The user name is trimmed; the password is sent exactly as typed.
        val userName = findViewById<EditText>(R.id.user_name)!!.text.toString().trim()
        val password = findViewById<EditText>(R.id.password)!!.text.toString()
        // Shown before the thread starts; onLoggedIn hides it on either outcome.
        showProgressDialog(R.string.Wait_please)
        Thread {
            val error = try {
                val provider = GridPointProvider.getInstance()
                provider.logIn(userName, password)
                // getSites runs only after logIn has stored the user, which it needs, and the
                // fetched list replaces what the database held.
                SiteDbProvider.saveSites(DatabaseHelper.getInstance(this), provider.getSites())
                // null marks success; an exception from either step becomes the error.
                null
            } catch (e: Exception) {
                e
            }
            // Views may only be touched on the UI thread.
            runOnUiThread { onLoggedIn(userName, error) }
        }.start()
    }

    private fun onLoggedIn(userName: String, error: Exception?) {
        hideProgressDialog()
        if (error != null) {
            findViewById<TextView>(R.id.login_error)!!.text = error.localizedMessage
            return
        }
        PreferencesUtils.setUserCredentialsLogin(this, userName)
        Analytics.onLogIn(userName)
        startActivity(Intent(this, SiteActivity::class.java))
        // finish takes login off the back stack, so Back from SiteActivity does not return here.
        finish()
    }
}

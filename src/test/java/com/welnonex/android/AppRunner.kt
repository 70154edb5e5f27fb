package com.welnonex.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.welnonex.android.ui.activity.LoginActivity
import com.welnonex.stub.GridPointServer
import java.io.File
import java.net.URL
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The start, left out of the default test run by its name:
 * `mvn -B test -Dtest=AppRunner [-Ddata=path/to/data.json]`. It starts the server stand-in on the
 * port of the server_url setting with the data file (stubs/gridpoint-data.json unless another is
 * named), launches the launcher activity, prints the texts on its screen and saves
 * target/login-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    @Test
    fun start() {
        val port = URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).port
        val server = GridPointServer(File(System.getProperty("data") ?: "stubs/gridpoint-data.json"), port)
        try {
            val root = Robolectric.buildActivity(LoginActivity::class.java).setup().get().window.decorView
            texts(root).forEach { println("screen: $it") }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/login-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: target/login-screen.png")
        } finally {
            server.stop()
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is EditText -> listOf("[${view.hint}] ${view.text}")
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

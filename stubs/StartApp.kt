// The README's start (not a test): the stand-in server, then the app from its launcher activity under Robolectric, with screenshots.
package lk.slt.selfcare.stub

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import lk.slt.selfcare.R
import lk.slt.selfcare.view.activity.ActivityHome
import lk.slt.selfcare.view.activity.ActivityLogin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Run with `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`, adding
 * `-Duser=ID -Dpassword=PASSWORD` to sign in as well.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = StubServer().start(8089)
        try {
            val app = RuntimeEnvironment.getApplication()
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            // Without a new screen for two seconds the app is taken to have settled.
            var activity = follow(launch(launcher)) { _, quietMillis -> quietMillis > 2000 }
            screenshot(activity, "target/screen.png")

            val user = System.getProperty("user")
            val password = System.getProperty("password")
            if (user != null && password != null) {
                check(activity is ActivityLogin) { "The app shows ${activity.javaClass.simpleName}, not the login screen" }
                activity.findViewById<EditText>(R.id.login_subscriberId).setText(user)
                activity.findViewById<EditText>(R.id.login_password).setText(password)
                activity.findViewById<Button>(R.id.login_button).performClick()
                activity = follow(activity) { a, quietMillis ->
                    a is ActivityHome && quietMillis > 1000 && a.findViewById<View>(R.id.home_progress).visibility != View.VISIBLE
                }
                screenshot(activity, "target/screen-home.png")
            }
        } finally {
            server.stop()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /**
     * Runs the main looper (network results arrive through it) and opens each activity the front
     * one starts, until [settled] holds or ten seconds pass; quietMillis counts from the last opening.
     */
    private fun follow(first: Activity, settled: (Activity, Long) -> Boolean): Activity {
        var activity = first
        var openedAt = System.currentTimeMillis()
        val deadline = openedAt + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(activity).nextStartedActivity
            if (next != null) {
                activity = launch(next)
                openedAt = System.currentTimeMillis()
            } else if (settled(activity, System.currentTimeMillis() - openedAt)) {
                break
            }
            Thread.sleep(50)
        }
        return activity
    }

    private fun screenshot(activity: Activity, path: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root = activity.window.decorView
        root.jumpDrawablesToCurrentState()
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(path)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT ${file.absolutePath} (${activity.javaClass.simpleName})")
    }
}

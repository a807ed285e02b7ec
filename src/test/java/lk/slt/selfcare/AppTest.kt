package lk.slt.selfcare

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import lk.slt.selfcare.stub.StubServer
import lk.slt.selfcare.view.activity.ActivityHome
import lk.slt.selfcare.view.activity.ActivityLogin
import lk.slt.selfcare.view.activity.ActivitySplash
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Runs the app as it is joined, against the stand-in server on the port BuildConfig names. Each
 * test has a new application, and with it new session state.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: StubServer
    /**
     * Every activity the test opened, so stopServer can pause them all.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startServer() {
        server = StubServer().start(PORT)
    }

    @After
    fun stopServer() {
        // Paused activities leave the bus, so none of them hears the next test's results.
        controllers.forEach { runCatching { it.pause() } }
        controllers.clear()
        server.stop()
    }

    /**
     * setup runs create, start, resume and visible, so the activity is already on the bus when it
     * is returned.
     */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup().get()

    /** Idles the main looper, where results arrive, until [done] holds; fails after ten seconds. */
    fun waitFor(what: String, done: () -> Boolean) {
        // Ten seconds. Sleeping 10 ms between idles gives network threads time to post their
        // results.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One last idle runs whatever the final result posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Waits until [from] starts an activity of [type] and opens it; [from] goes to the background
     * (and away, when it finished itself), as the platform does.
     */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        var next: Intent? = null
        waitFor("${type.simpleName} to start") { next = shadowOf(from).nextStartedActivity; next != null }
        // Fails when a different activity was started.
        assertTrue("started ${next!!.component!!.className}", next!!.component!!.className == type.name)
        val previous = controllers.first { it.get() === from }
        previous.pause().stop()
        if (from.isFinishing) previous.destroy()
        return open(type, next)
    }

    @Suppress("UNCHECKED_CAST")
    fun launch(): Activity {
        // Whatever was open before went to the background.
        controllers.forEach { runCatching { it.pause().stop() } }
        val splash = open(ActivitySplash::class.java)
        var next: Intent? = null
        waitFor("the splash to move on") { next = shadowOf(splash).nextStartedActivity; next != null }
        // A second queued start would mean the splash moved on twice.
        shadowOf(splash).nextStartedActivity.let { assertTrue("one start, not $it", it == null) }
        // The splash is the last controller added, so this takes it down fully.
        controllers.last().pause().stop().destroy()
        // The next screen is login or home, depending on the stored session.
        return open(Class.forName(next!!.component!!.className) as Class<Activity>, next)
    }

    fun signIn(user: String = USER, password: String = PASSWORD): ActivityHome {
        val login = launch() as ActivityLogin
        login.findViewById<EditText>(R.id.login_subscriberId).setText(user)
        login.findViewById<EditText>(R.id.login_password).setText(password)
        login.findViewById<Button>(R.id.login_button).performClick()
        return follow(login, ActivityHome::class.java)
    }

    fun AppCompatActivity.screen(): android.support.v4.app.Fragment? =
        supportFragmentManager.findFragmentById(R.id.home_container)

    /** Waits for an alert dialog titled [title] and returns it. */
    fun dialog(title: String): AlertDialog {
        // Matches only a showing AlertDialog, so a closed one with the same title does not count.
        waitFor("the dialog \"$title\"") { alertTitle(ShadowDialog.getLatestDialog()) == title }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun alertTitle(dialog: Dialog?): String? =
        if (dialog is AlertDialog && dialog.isShowing) dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)?.text?.toString() else null

    fun AlertDialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        // Idles so the click's listeners and the dismissal it causes run before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        const val USER = "94112345678"
        const val PASSWORD = "Kamal1234"
        /**
         * The port from the app's staging URL, so the app reaches this server.
         */
        val PORT = java.net.URI(BuildConfig.SERVER_URL_STAGING).port
    }
}

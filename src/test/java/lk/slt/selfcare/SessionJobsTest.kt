/*
 * Runs the session jobs under Robolectric against the StubServer held in server: first launch,
 * sign-in, a refused password, token expiry and refresh, an unknown session and a lost connection.
 * The tests change the server itself, through its token lifetimes or by stopping and replacing it
 * on PORT, to reach each failure. The last test starts a fresh server before it ends.
 */
package lk.slt.selfcare

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import lk.slt.selfcare.stub.StubServer
import lk.slt.selfcare.util.config.AuthenticationHelper
import lk.slt.selfcare.view.activity.ActivityHome
import lk.slt.selfcare.view.activity.ActivityLogin
import lk.slt.selfcare.view.fragment.FragmentProfile
import lk.slt.selfcare.view.fragment.FragmentUsageSummary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 1 to 4: start, login, token refresh, session expiry and lost connection. */
class SessionJobsTest : AppTest() {

    @Test
    fun startOpensLoginThenHomeOnTheFirstAllowedScreen() {
        assertTrue(launch() is ActivityLogin)
        signIn("94812223344", "Nimal1234")
        // Stored sign-in: the launcher goes straight home, on the screen the privileges allow.
        val home = launch()
        assertTrue((home as ActivityHome).screen() is FragmentProfile)
        assertEquals(View.GONE, home.findViewById<Button>(R.id.home_usage_button).visibility)
    }

    @Test
    fun loginStoresTheSessionAndWrongPasswordIsRefused() {
        // The lower-cased ID still signs in because the server matches subscriber IDs ignoring
        // case, yet the stored account is expected to carry USER exactly.
        val home = signIn(USER.lowercase(), PASSWORD)
        val app = SltApplication.instance
        assertSame(home.application, app)
        assertEquals(USER, app.getActiveAccount(home)!!.userName)
        assertEquals(listOf(app.getActiveAccount(home)), app.getAccounts(home)!!.userList)
        assertEquals("WEB FAMILY PLUS", app.getSubscriberInfo(home)!!.subscriberPackage)
        assertTrue(home.screen() is FragmentUsageSummary)

        AuthenticationHelper.logout(home)
        val login = follow(home, ActivityLogin::class.java)
        login.findViewById<EditText>(R.id.login_subscriberId).setText(USER)
        login.findViewById<EditText>(R.id.login_password).setText("Wrong1234")
        login.findViewById<Button>(R.id.login_button).performClick()
        assertTrue(dialog("Failed To Sign In").message().startsWith("Incorrect user name or password"))
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun expiredTokenIsRefreshedAndARefusedRefreshForcesLogin() {
        // Access tokens now live one second on the server, so after the 1100 ms sleep the first
        // token has expired and the profile tap needs a refresh grant.
        server.tokenLifetimeSeconds = 1
        val home = signIn()
        val first = SltApplication.instance.getAuthenticator()!!.token
        Thread.sleep(1100)
        home.findViewById<Button>(R.id.home_profile_button).performClick()
        waitFor("the refreshed token") { SltApplication.instance.getAuthenticator()!!.token != first }
        waitFor("the profile") { home.findViewById<TextView>(R.id.subscriberId)?.text == USER }

        // With a lifetime of zero, the server refuses any refresh token older than 0 ms. After the
        // next sleep, the token issued by the refresh above is about 1100 ms old and its access
        // token has expired too, so the history tap has to end on the login screen.
        server.refreshLifetimeSeconds = 0
        Thread.sleep(1100)
        home.findViewById<Button>(R.id.home_history_button).performClick()
        follow(home, ActivityLogin::class.java)
    }

    @Test
    fun unknownSessionExpiresAndLostConnectionOffersRetry() {
        val home = signIn()
        // A new server knows none of the tokens the app holds.
        server.stop()
        server = StubServer().start(PORT)
        home.findViewById<Button>(R.id.home_profile_button).performClick()
        // The server's 401 for an unknown token must surface as this dialog, and confirming it
        // must clear the authenticator and return to the login screen.
        dialog("Session expired").click(DialogInterface.BUTTON_POSITIVE)
        follow(home, ActivityLogin::class.java)
        assertEquals(null, SltApplication.instance.getAuthenticator(home))

        val again = signIn()
        server.stop()
        again.findViewById<Button>(R.id.home_profile_button).performClick()
        val noInternet = dialog("No Internet")
        noInternet.click(DialogInterface.BUTTON_POSITIVE)
        assertNotEquals(null, shadowOf(again).nextStartedActivity)
        // A server is started again on PORT, so server refers to a running one once the test ends.
        server = StubServer().start(PORT)
    }
}

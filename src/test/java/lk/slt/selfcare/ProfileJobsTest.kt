/*
 * Drives the profile section of the home screen through the test base's sign-in, waiting and
 * dialog helpers. The tests cover switching and removing saved accounts, adding a user, editing
 * contact details, and changing the portal and broadband passwords. Each test signs in and reaches
 * a profile screen with open. It then types into that screen's fields with fill, taps a button,
 * and answers the titled dialog the screen raises after checking its message. settle drains the
 * app's HTTP dispatcher, so a late response from the profile cannot land on the screen opened
 * after it.
 */
package lk.slt.selfcare

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.util.logging.Logger
import java.util.logging.SimpleFormatter
import java.util.logging.StreamHandler
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.view.activity.ActivityHome
import lk.slt.selfcare.view.activity.ActivityLogin
import lk.slt.selfcare.view.activity.ActivitySplash
import lk.slt.selfcare.view.fragment.FragmentProfile
import lk.slt.selfcare.view.fragment.FragmentProfileAccounts
import lk.slt.selfcare.view.fragment.FragmentProfileAddUser
import lk.slt.selfcare.view.fragment.FragmentProfileBroadbandPassword
import lk.slt.selfcare.view.fragment.FragmentProfileContactInfo
import lk.slt.selfcare.view.fragment.FragmentProfilePortalPassword
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Jobs 12 to 16: accounts, add user, contact info, portal and broadband passwords. */
class ProfileJobsTest : AppTest() {

    /**
     * Clicks the view with this id in the activity; the Boolean that performClick returns is
     * ignored by every caller here.
     */
    private fun ActivityHome.tap(id: Int) = findViewById<Button>(id).performClick()
    private fun ActivityHome.field(id: Int) = findViewById<EditText>(id)
    /**
     * Sets each (id, text) pair in the order given and leaves unnamed fields as they are, so a
     * retry can change one field and keep the rest.
     */
    private fun ActivityHome.fill(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> field(id).setText(text) }

    /** Waits for the app's requests in flight, so no late result reaches the next screen. */
    private fun settle() {
        // The Retrofit call factory is cast to OkHttpClient to reach its dispatcher; the cast
        // throws if the factory is of another type.
        val calls = (ApiControllerSltCore.getRetrofit().callFactory() as OkHttpClient).dispatcher()
        // Both counts are summed because a queued call has not started running yet, so counting
        // running calls alone could pass too early.
        waitFor("the requests to end") { calls.runningCallsCount() + calls.queuedCallsCount() == 0 }
    }

    /** Opens the profile, then the screen of type [type] by its [button]. */
    private fun ActivityHome.open(button: Int, type: Class<*>) {
        tap(R.id.home_profile_button)
        waitFor("the profile") { screen() is FragmentProfile }
        // The profile's own requests must finish before the next tap, or their results could
        // arrive on the screen opened next.
        settle()
        tap(button)
        // isInstance also accepts subclasses of type, and the class's simple name labels the wait.
        waitFor(type.simpleName) { type.isInstance(screen()) }
    }

    /** The account list's rows by user name. */
    private fun ActivityHome.accounts(): Map<String, View> = findViewById<RecyclerView>(R.id.accountList_recyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.associateBy { it.findViewById<TextView>(R.id.username).text.toString() }
    }

    /**
     * Checks that the dialog with this title shows exactly this text, then presses positive so the
     * next step starts from the screen beneath it.
     */
    private fun message(title: String, text: String) = dialog(title).run {
        assertEquals(text, message())
        click(BUTTON_POSITIVE)
    }

    /**
     * Stores a second account, switches to it from the first account's list, and then removes the
     * first account.
     */
    @Test
    fun accountsSwitchToAnotherAndRemoveOne() {
        // Signing in as OTHER and then out leaves OTHER stored, so the later sign-in as USER sees
        // two saved accounts.
        val first = signIn(OTHER, OTHER_PASSWORD)
        settle()
        first.tap(R.id.sign_out_button)
        follow(first, ActivityLogin::class.java)
        val home = signIn()
        home.open(R.id.changeAccount_button, FragmentProfileAccounts::class.java)
        // Rows are compared as a set of user names, so their order does not matter; associateBy
        // keeps only the last row if two rows share a name.
        waitFor("both accounts") { home.accounts().keys == setOf(OTHER, USER) }
        home.accounts()[OTHER]!!.performClick()
        dialog("Switch/Remove Account").click(BUTTON_POSITIVE)
        // A switch passes through the splash screen into a new home activity, so the steps below
        // use switched, not home.
        val switched = follow(follow(home, ActivitySplash::class.java), ActivityHome::class.java)
        waitFor("the other account's profile") { switched.findViewById<TextView>(R.id.subscriberId)?.text == OTHER }

        switched.open(R.id.changeAccount_button, FragmentProfileAccounts::class.java)
        waitFor("both accounts") { switched.accounts().size == 2 }
        // The indicator marks the active account, which is now OTHER.
        assertEquals(View.VISIBLE, switched.accounts()[OTHER]!!.findViewById<View>(R.id.indicator).visibility)
        switched.accounts()[USER]!!.performClick()
        // Negative on the first dialog chooses removal, which then asks for its own confirmation.
        dialog("Switch/Remove Account").click(BUTTON_NEGATIVE)
        dialog("Remove Account").click(BUTTON_POSITIVE)
        waitFor("the removed account to go") { switched.accounts().keys == setOf(OTHER) }
        // Removal reports through a toast rather than a dialog.
        assertEquals("Operation Successful!", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Tries an account that is already stored, then a wrong password, then valid credentials; each
     * attempt is answered by its own dialog.
     */
    @Test
    fun addUserRefusesAKnownOrWrongUserAndListsTheNewOne() {
        val home = signIn()
        home.open(R.id.changeAccount_button, FragmentProfileAccounts::class.java)
        home.tap(R.id.addUser_button)
        waitFor("the add user form") { home.screen() is FragmentProfileAddUser }
        home.fill(R.id.username to USER)
        // With a user name but no password, the add button stays disabled.
        assertFalse(home.findViewById<Button>(R.id.addUser_button).isEnabled)
        // Refills both fields before every attempt, so each attempt starts from the given pair.
        fun add(user: String, password: String) {
            home.fill(R.id.username to user, R.id.password to password)
            home.tap(R.id.addUser_button)
        }
        add(USER, PASSWORD)
        message("Failed To Add User", "This user you trying to add, has already been added.")
        add(OTHER, "Wrong1234")
        message("Failed To Add User", "Incorrect user name or password has been entered. Please try again.")
        add(OTHER, OTHER_PASSWORD)
        message("User Added", "User is added successfully to your account list")
        // The new user is listed alongside the signed-in one.
        waitFor("both accounts") { home.accounts().keys == setOf(USER, OTHER) }
    }

    /**
     * Checks that the stored details are shown, that bad values are refused with field errors, and
     * that good ones persist when the form reopens.
     */
    @Test
    fun contactInfoIsCheckedAndTheServerKeepsTheUpdate() {
        val home = signIn()
        home.open(R.id.changeInfo_button, FragmentProfileContactInfo::class.java)
        assertEquals("kamal.perera@example.lk", home.field(R.id.email).text.toString())
        assertEquals("0771234567", home.field(R.id.mobile).text.toString())
        // An email with nothing after the at sign and a six-digit mobile both fail, and each field
        // then carries an error.
        home.fill(R.id.email to "kamal@", R.id.mobile to "077123")
        home.tap(R.id.done_button)
        message("Failed To Update", "Please enter valid information for required fields. You may use the given sample formats.")
        assertNotNull(home.field(R.id.email).error)
        assertNotNull(home.field(R.id.mobile).error)

        // A nine-digit mobile without the leading zero is accepted and shown afterwards exactly as
        // typed.
        home.fill(R.id.email to "kamal@example.com", R.id.mobile to "771112222")
        home.tap(R.id.done_button)
        message("Updating Completed", "Your contact details have been updated.")
        // The form is reached again through the profile and must show the new values, not the ones
        // first loaded.
        home.open(R.id.changeInfo_button, FragmentProfileContactInfo::class.java)
        assertEquals("kamal@example.com", home.field(R.id.email).text.toString())
        assertEquals("771112222", home.field(R.id.mobile).text.toString())
    }

    /**
     * Refuses a wrong current password, then accepts the right one. It checks that the new
     * password never reaches the HTTP client's log, then signs in with it.
     */
    @Test
    fun portalPasswordRefusesAWrongOneThenLogsOutAndTheNewOneSignsIn() {
        val home = signIn()
        val log = ByteArrayOutputStream()
        // A handler on the logger named after OkHttpClient copies every record into the buffer
        // while the change runs.
        val handler = StreamHandler(log, SimpleFormatter()).also { Logger.getLogger(OkHttpClient::class.java.name).addHandler(it) }
        home.open(R.id.changePortal_button, FragmentProfilePortalPassword::class.java)
        // The new and confirm fields are filled once; the retry below replaces only the current
        // password.
        home.fill(R.id.currentPassword to "Wrong1234", R.id.newPassword to "Kamal#2025", R.id.confirmPassword to "Kamal#2025")
        home.tap(R.id.done_button)
        message("Failed To Update", "The current password is incorrect.")
        home.fill(R.id.currentPassword to PASSWORD)
        home.tap(R.id.done_button)
        message("Updating Completed", "Your portal password has been changed. Please log in again with the new password.")
        // Flushing before removal writes any buffered records into log; removal keeps the handler
        // from outliving this test.
        Logger.getLogger(OkHttpClient::class.java.name).removeHandler(handler.apply { flush() })
        assertFalse(log.toString().contains("Kamal#2025"))
        // Success returns the app to the login screen, where the new password must work.
        follow(home, ActivityLogin::class.java)
        signIn(USER, "Kamal#2025")
    }

    /**
     * Runs the same change twice: the first succeeds and returns to the profile, and the second is
     * refused.
     */
    @Test
    fun broadbandPasswordIsChangedOnTheServer() {
        val home = signIn()
        // Reopens the screen from the profile each time and uses identical current and new values.
        fun change() {
            home.open(R.id.changeBroadband_button, FragmentProfileBroadbandPassword::class.java)
            home.fill(R.id.currentPassword to "Broad1234", R.id.newPassword to "Broad#2025", R.id.confirmPassword to "Broad#2025")
            home.tap(R.id.done_button)
        }
        change()
        message("Updating Completed", "Your broadband password has been changed.")
        // Success closes the form and leaves the profile on screen.
        assertTrue(home.screen() is FragmentProfile)
        // The old password is no longer the current one.
        change()
        message("Failed To Update", "The current password is incorrect.")
    }

    /**
     * A second subscriber, used besides the default USER.
     */
    companion object {
        const val OTHER = "94812223344"
        const val OTHER_PASSWORD = "Nimal1234"
    }
}

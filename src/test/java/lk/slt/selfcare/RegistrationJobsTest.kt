/*
 * Registers new subscribers through both tabs of the registration screen, and calls the password
 * reset service directly to check what it posts on the event bus. form launches the app and goes
 * from login to registration, waiting until the wanted tab has a view. It also stores the
 * registration activity in account, which registered reads later, so form must run first in any
 * test that registers. refused and registered answer the failure and success dialogs. A success
 * must close the activity and let the new subscriber sign in.
 */
package lk.slt.selfcare

import android.content.DialogInterface.BUTTON_POSITIVE
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatCheckBox
import android.widget.Button
import android.widget.EditText
import com.squareup.otto.Subscribe
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dao.SuccessResponse
import lk.slt.selfcare.model.request.ResetPasswordRequest
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.view.activity.ActivityAccount
import lk.slt.selfcare.view.activity.ActivityLogin
import lk.slt.selfcare.view.fragment.FragmentAccountBroadband
import lk.slt.selfcare.view.fragment.FragmentAccountSLT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 5 to 7: register by account, by broadband, and the reset-password call. */
class RegistrationJobsTest : AppTest() {

    /**
     * Set by form; reading it earlier throws because it is uninitialised.
     */
    private lateinit var account: ActivityAccount

    /** Opens registration from the login screen and returns its tab of [type]. */
    private fun <T : Fragment> form(type: Class<T>): T {
        val login = launch() as ActivityLogin
        login.findViewById<Button>(R.id.login_register_button).performClick()
        account = follow(login, ActivityAccount::class.java)
        var tab: T? = null
        // A tab counts only once its view exists, since the field helpers use view!!; the first
        // such fragment of the type is taken.
        waitFor("the ${type.simpleName} tab") { tab = account.supportFragmentManager.fragments.filterIsInstance(type).firstOrNull { it.view != null }; tab != null }
        return tab!!
    }

    private fun Fragment.field(id: Int) = view!!.findViewById<EditText>(id)
    private fun Fragment.fill(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> field(id).setText(text) }
    private fun Fragment.signUp() = view!!.findViewById<Button>(R.id.sign_up_button)
    private fun Fragment.tickTerms() = view!!.findViewById<AppCompatCheckBox>(R.id.terms_checkBox).performClick()

    /**
     * Only the message's start is checked, and the full message serves as the failure text.
     */
    private fun refused(text: String) = dialog("Failed To Register").run {
        assertTrue(message(), message().startsWith(text))
        click(BUTTON_POSITIVE)
    }

    /** The success message's ok closes registration; the new subscriber then signs in. */
    private fun registered(text: String) {
        val done = dialog("Registration Completed")
        assertEquals(text, done.message())
        done.click(BUTTON_POSITIVE)
        // Registration must be finishing before the sign-in proves the new account works.
        assertTrue(account.isFinishing)
        signIn(NEW_USER, NEW_PASSWORD)
    }

    /**
     * Fills the seven fields one by one with values that are bad or do not match. Sign-up must
     * stay disabled while any field is empty and until the terms are ticked.
     */
    @Test
    fun registerByAccountChecksTheFormAndRegistersTheSubscriber() {
        val form = form(FragmentAccountSLT::class.java)
        val bad = listOf(R.id.sltAccountNumb to "0031234567", R.id.broadbandUserName to NEW_USER, R.id.nic to "90123V",
            R.id.email to "sunil@", R.id.mobile to "12345", R.id.portalPassword to "sunil123", R.id.confirmPortalPassword to "Sunil#99")
        for (field in bad) {
            assertFalse(form.signUp().isEnabled)
            form.fill(field)
        }
        assertFalse(form.signUp().isEnabled)
        form.tickTerms()
        assertTrue(form.signUp().isEnabled)
        form.signUp().performClick()
        // Local checks reject the NIC, email, mobile and both passwords, and each of those fields
        // gets an error.
        refused("Please enter valid information")
        listOf(R.id.nic, R.id.email, R.id.mobile, R.id.portalPassword, R.id.confirmPortalPassword).forEach { assertNotNull(form.field(it).error) }

        // With the flagged fields corrected, the request is sent and refused because the details
        // do not match the records.
        form.fill(R.id.nic to "991234567V", R.id.email to "sunil@example.lk", R.id.mobile to "0712223344",
            R.id.portalPassword to NEW_PASSWORD, R.id.confirmPortalPassword to NEW_PASSWORD)
        form.signUp().performClick()
        refused("The broadband user name, account number and NIC do not match our records.")
        // A different NIC, ending in lower-case v, passes and matches.
        form.fill(R.id.nic to "901234567v")
        form.signUp().performClick()
        registered("Your registration is completed.")
    }

    /**
     * Here the only local error is a confirm password that differs from the new one.
     */
    @Test
    fun registerByBroadbandRegistersTheSubscriber() {
        val form = form(FragmentAccountBroadband::class.java)
        form.fill(R.id.broadbandUserName to NEW_USER, R.id.broadbandPassword to "Sunil1234", R.id.email to "sunil@example.lk",
            R.id.mobile to "712223344", R.id.portalPassword to NEW_PASSWORD, R.id.confirmPortalPassword to "Sunil#2025")
        assertFalse(form.signUp().isEnabled)
        form.tickTerms()
        form.signUp().performClick()
        refused("Please enter valid information")
        assertNotNull(form.field(R.id.confirmPortalPassword).error)
        form.fill(R.id.confirmPortalPassword to NEW_PASSWORD)
        form.signUp().performClick()
        registered("Your registration is completed. Now you can log in with the credentials.")
    }

    @Test
    fun resetPasswordAnswersOnTheBusForAMatchingIdAndEmailOnly() {
        val heard = ArrayList<Any>()
        // The bus delivers each post to the @Subscribe method whose parameter type matches it.
        val listener = object {
            @Subscribe fun success(response: SuccessResponse) { heard.add(response) }
            @Subscribe fun failure(response: ErrorResponse) { heard.add(response) }
        }
        BusManager.register(listener)
        try {
            // The email differs from the stored one only in letter case and still succeeds.
            SltCoreApiService.requestResetPassword(ResetPasswordRequest(USER, "Kamal.Perera@example.lk"))
            // Waiting for each answer before sending the next keeps heard in send order.
            waitFor("the reset") { heard.size == 1 }
            SltCoreApiService.requestResetPassword(ResetPasswordRequest("94812223344", "kamal.perera@example.lk"))
            waitFor("the refusal") { heard.size == 2 }
        } finally {
            // Unregistering in finally runs even when a wait fails, so the listener never stays on
            // the bus.
            BusManager.unregister(listener)
        }
        (heard[0] as SuccessResponse).run {
            // Success and refusal carry the same type, 971.
            assertEquals(971, type)
            assertEquals("A temporary password has been sent to kamal.perera@example.lk.", description)
        }
        (heard[1] as ErrorResponse).run {
            assertEquals(971, type)
            assertEquals("The subscriber ID and e-mail address do not match our records.", description)
        }
    }

    /**
     * The subscriber and password that both registration tests create.
     */
    companion object {
        const val NEW_USER = "94332211009"
        const val NEW_PASSWORD = "Sunil#2024"
    }
}

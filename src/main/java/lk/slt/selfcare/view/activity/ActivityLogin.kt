/*
 * Signs a subscriber in and stores the resulting session. A click reads the trimmed ID, shows the
 * progress dialog and starts login. The AuthToken that arrives on the bus is stored as the
 * authenticator and triggers a subscriber info request. Its response saves the info, records the
 * user both as an account and as the active account, and opens home. Failures close the dialog and
 * show a message. Bus events reach this screen only while it is resumed.
 */
package lk.slt.selfcare.view.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText

import com.squareup.otto.Subscribe

import lk.slt.selfcare.R
import lk.slt.selfcare.SltApplication
import lk.slt.selfcare.model.account.User
import lk.slt.selfcare.model.authentication.AuthToken
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.model.request.LoginRequest
import lk.slt.selfcare.model.subscriberinfo.SubscriberInfo
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Assembler
import lk.slt.selfcare.util.config.AuthenticationHelper
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper
import lk.slt.selfcare.view.dialog.DialogCustomProgress

class ActivityLogin : AppCompatActivity() {

    /**
     * Kept from the click, because the token and info handlers receive no ID.
     */
    private var subscriberId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.login_button).setOnClickListener {
            // The ID is trimmed, but the password is sent exactly as typed.
            subscriberId = findViewById<EditText>(R.id.login_subscriberId).text.toString().trim()
            DialogCustomProgress.showCustomDialog(supportFragmentManager)
            AuthenticationHelper.login(LoginRequest(subscriberId, findViewById<EditText>(R.id.login_password).text.toString()))
        }
        findViewById<Button>(R.id.login_register_button).setOnClickListener {
            startActivity(Intent(this, ActivityAccount::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        BusManager.register(this)
    }

    override fun onPause() {
        BusManager.unregister(this)
        super.onPause()
    }

    @Subscribe
    fun onAuthToken(response: AuthToken) {
        // The token is converted and stored first, and only then is subscriber info requested for
        // the same ID.
        SltApplication.instance.setAuthenticator(this, Assembler.assembleAuthenticator(response))
        SltCoreApiService.requestSubscriberInfo(subscriberId)
    }

    @Subscribe
    fun onSubscriberInfo(response: SubscriberInfo) {
        DialogCustomProgress.hideCustomDialog(supportFragmentManager)
        // Upper-cased, so "ab12" and "AB12" typed at login give equal User values.
        val user = User(subscriberId.uppercase(), response.subscriberPackage)
        SltApplication.instance.setSubscriberInfo(this, response)
        SltApplication.instance.setAccount(this, user)
        SltApplication.instance.setActiveAccount(this, user)
        UiHelper.openHome(this)
    }

    @Subscribe
    fun onFailure(response: ErrorResponse) {
        DialogCustomProgress.hideCustomDialog(supportFragmentManager)
        if (response.type == Constant.RESPONSE_TYPE_POST_AUTH) {
            // 9401 makes showMessage show the failed sign-in text.
            UiHelper.showMessage(this, 9401, Message(), null)
        } else {
            // Other failures show the server's own message and description under their code.
            UiHelper.showMessage(this, response.code, Message(response.message, response.description), null)
        }
    }
}

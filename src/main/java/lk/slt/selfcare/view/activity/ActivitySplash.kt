/*
 * Decides where the app goes at start. onCreate sets the application context and client ids. start
 * then checks the network: with no connection it shows a retry/exit message, otherwise it asks
 * AuthenticationHelper to check the stored session. Success leads to loadSubscriber, which opens
 * home at once when the stored subscriber info belongs to the active account, and fetches the info
 * first otherwise. Login opens on failure, a forced login, a missing account or any error that is
 * not a network error. Positive on the message retries and negative finishes.
 */
package lk.slt.selfcare.view.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.squareup.otto.Subscribe

import lk.slt.selfcare.R
import lk.slt.selfcare.SltApplication
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.subscriberinfo.SubscriberInfo
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.AuthenticationHelper
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper
import lk.slt.selfcare.util.listener.AuthenticatorCallback
import lk.slt.selfcare.util.listener.MessageCallback

class ActivitySplash : AppCompatActivity(), AuthenticatorCallback, MessageCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        SltApplication.instance.appContext = applicationContext
        SltApplication.instance.initClientIds(this)
        AuthenticationHelper.init(this)
        start()
    }

    override fun onResume() {
        super.onResume()
        BusManager.register(this)
    }

    override fun onPause() {
        BusManager.unregister(this)
        super.onPause()
    }

    private fun start() {
        if (UiHelper.isNetworkAvailable(this)) {
            AuthenticationHelper.checkAuthentication()
        } else {
            UiHelper.showNoInternetMessage(this, this)
        }
    }

    // The callbacks below can arrive on an OkHttp thread (token refresh).
    override fun onAuthenticationSuccess() {
        runOnUiThread { loadSubscriber() }
    }

    override fun onAuthenticationFailed() {
        runOnUiThread { UiHelper.openLogin(this) }
    }

    override fun onForceLogin() {
        runOnUiThread { UiHelper.openLogin(this) }
    }

    /**
     * The stored subscriber info is used only when it belongs to the active account, which differs
     * after an account switch.
     */
    private fun loadSubscriber() {
        // Without an active account login opens; the elvis return also ends the method there.
        val account = SltApplication.instance.getActiveAccount(this) ?: return UiHelper.openLogin(this)
        val info = SltApplication.instance.getSubscriberInfo(this)
        // Compared ignoring case: a stored subscriberId "94ab" matches the userName "94AB", which
        // login stores upper-cased.
        if (info != null && info.subscriberId.equals(account.userName, true)) {
            UiHelper.openHome(this)
        } else {
            SltCoreApiService.requestSubscriberInfo(account.userName)
        }
    }

    @Subscribe
    fun onSubscriberInfo(response: SubscriberInfo) {
        SltApplication.instance.setSubscriberInfo(this, response)
        UiHelper.openHome(this)
    }

    @Subscribe
    fun onFailure(response: ErrorResponse) {
        // Only a network failure offers a retry; every other error falls back to login.
        if (response.type == Constant.RESPONSE_TYPE_NO_INTERNET) {
            UiHelper.showNoInternetMessage(this, this)
        } else {
            UiHelper.openLogin(this)
        }
    }

    override fun onMessagePositiveClick(actionId: Int) {
        start()
    }

    override fun onMessageNegativeClick(actionId: Int) {
        finish()
    }

    /**
     * Closing the message without a button does nothing, so the splash stays on screen.
     */
    override fun onMessageDismissal(actionId: Int) {
    }
}

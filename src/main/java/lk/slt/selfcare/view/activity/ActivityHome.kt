/*
 * Hosts the signed-in home screen: feature buttons plus one container that shows a single screen
 * fragment at a time. onCreate hides each button whose privilege flag is not true. On a fresh
 * start it also shows the fragment that getAuthorizedFragment names. Every switch goes through
 * onSwitch. It reuses the fragment cached under the tag, or creates and caches one, and then
 * replaces the container's content. Fragments call back through BaseListener to switch screens,
 * drive the shared progress bar, open the web viewer or restart the app.
 */
package lk.slt.selfcare.view.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import lk.slt.selfcare.R
import lk.slt.selfcare.SltApplication
import lk.slt.selfcare.util.config.AuthenticationHelper
import lk.slt.selfcare.util.config.UiHelper
import lk.slt.selfcare.util.listener.AuthenticatorCallback
import lk.slt.selfcare.view.fragment.FragmentAddData
import lk.slt.selfcare.view.fragment.FragmentBase
import lk.slt.selfcare.view.fragment.FragmentProfile
import lk.slt.selfcare.view.fragment.FragmentProfileAccounts
import lk.slt.selfcare.view.fragment.FragmentProfileAddUser
import lk.slt.selfcare.view.fragment.FragmentProfileBroadbandPassword
import lk.slt.selfcare.view.fragment.FragmentProfileContactInfo
import lk.slt.selfcare.view.fragment.FragmentProfilePortalPassword
import lk.slt.selfcare.view.fragment.FragmentProtocolHistory
import lk.slt.selfcare.view.fragment.FragmentPurchaseHistory
import lk.slt.selfcare.view.fragment.FragmentUsageDaily
import lk.slt.selfcare.view.fragment.FragmentUsageMonthly
import lk.slt.selfcare.view.fragment.FragmentUsageSummary

class ActivityHome : AppCompatActivity(), FragmentBase.BaseListener, FragmentUsageDaily.OnInteractionListener,
    AuthenticatorCallback {

    /**
     * One instance per tag, so a screen that keeps its data shows it again without fetching.
     */
    private val fragments = HashMap<String, Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        AuthenticationHelper.init(this)
        // Loads the subscriber info into the cache that getAuthorizedFragment reads.
        val privileges = SltApplication.instance.getSubscriberInfo(this)!!.priviledges
        setupButton(R.id.home_usage_button, privileges.usage, FragmentUsageSummary.TAG)
        setupButton(R.id.home_profile_button, privileges.profile, FragmentProfile.TAG)
        setupButton(R.id.home_history_button, privileges.purchaseHistory, FragmentPurchaseHistory.TAG)
        setupButton(R.id.home_addData_button, privileges.vodPurchase, FragmentAddData.TAG)
        // A recreated activity gets its shown fragment back from the FragmentManager, so only a
        // fresh start picks the first screen. The cache map starts empty either way.
        if (savedInstanceState == null) {
            onSwitch(SltApplication.instance.getAuthorizedFragment())
        }
    }

    private fun setupButton(id: Int, allowed: Boolean?, tag: String) {
        val button = findViewById<Button>(id)
        // A null or false privilege hides the button, and GONE also frees its space in the layout.
        button.visibility = if (allowed == true) View.VISIBLE else View.GONE
        button.setOnClickListener { onSwitch(tag) }
    }

    override fun onSwitch(tag: String) {
        // The cached instance wins. Otherwise the tag picks a new instance, which also() stores
        // under that tag. An unknown tag returns before any transaction.
        val fragment = fragments[tag] ?: when (tag) {
            FragmentUsageSummary.TAG -> FragmentUsageSummary.newInstance()
            FragmentUsageMonthly.TAG -> FragmentUsageMonthly.newInstance()
            FragmentProtocolHistory.TAG -> FragmentProtocolHistory.newInstance()
            FragmentProfile.TAG -> FragmentProfile.newInstance()
            FragmentProfileAccounts.TAG -> FragmentProfileAccounts.newInstance()
            FragmentProfileAddUser.TAG -> FragmentProfileAddUser.newInstance()
            FragmentProfileContactInfo.TAG -> FragmentProfileContactInfo.newInstance()
            FragmentProfilePortalPassword.TAG -> FragmentProfilePortalPassword.newInstance()
            FragmentProfileBroadbandPassword.TAG -> FragmentProfileBroadbandPassword.newInstance()
            FragmentPurchaseHistory.TAG -> FragmentPurchaseHistory.newInstance()
            FragmentAddData.TAG -> FragmentAddData.newInstance()
            else -> return
        }.also { fragments[tag] = it }
        // replace removes whatever the container showed, and nothing is added to the back stack.
        // commit runs asynchronously and throws if called after the activity saved its state.
        supportFragmentManager.beginTransaction().replace(R.id.home_container, fragment, tag).commit()
    }

    override fun loadProtocolHistory(date: String) {
        // Overwrites the cached protocol history instance so the new date is used. onSwitch then
        // finds this one in the map instead of creating a dateless one.
        fragments[FragmentProtocolHistory.TAG] = FragmentProtocolHistory.newInstance(date)
        onSwitch(FragmentProtocolHistory.TAG)
    }

    override fun onRequestProgress(show: Boolean) {
        // One progress bar shared by all fragments; false hides it entirely.
        findViewById<ProgressBar>(R.id.home_progress).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onRequestWebViewer(title: String, url: String) {
        UiHelper.openWebViewer(this, title, url)
    }

    override fun onRestartApp() {
        UiHelper.restartApplication(this)
    }

    /**
     * Success and failure leave the home screen as it is; only a forced login leaves it.
     */
    override fun onAuthenticationSuccess() {
    }

    override fun onAuthenticationFailed() {
    }

    override fun onForceLogin() {
        // Posted to the UI thread because, as in ActivitySplash, this callback may arrive on
        // another thread.
        runOnUiThread { UiHelper.openLogin(this) }
    }
}

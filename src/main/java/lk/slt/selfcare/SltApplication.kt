/*
 * Holds app-wide session state: the subscriber info, authenticator, stored account list and active
 * account each sit in a nullable field that acts as an in-memory cache over
 * SharedPreferenceHelper. Getters load from preferences only while the field is null, and setters
 * write both the field and preferences, so the two stay in step as long as changes go through
 * these methods. Construction picks the build's environment, initialises both network services
 * with it, and starts a timer that raises a refresh flag every few minutes. The companion exposes
 * the instance recorded in onCreate for code that has no Context at hand.
 */
package lk.slt.selfcare

import android.app.Application
import android.content.Context

import java.util.Timer
import java.util.TimerTask

import lk.slt.selfcare.model.account.User
import lk.slt.selfcare.model.account.UserList
import lk.slt.selfcare.model.authentication.Authenticator
import lk.slt.selfcare.model.subscriberinfo.SubscriberInfo
import lk.slt.selfcare.net.service.SltAuthenticationService
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.util.Environment
import lk.slt.selfcare.util.config.SharedPreferenceHelper
import lk.slt.selfcare.view.fragment.FragmentAddData
import lk.slt.selfcare.view.fragment.FragmentProfile
import lk.slt.selfcare.view.fragment.FragmentPurchaseHistory
import lk.slt.selfcare.view.fragment.FragmentUsageSummary

class SltApplication : Application() {

    var environment: Environment = Environment.STAGING
        private set
    var clientIdStaging: String = "xxx"
        private set
    var clientIdProd: String = "xxx"
        private set
    private var subscriberInfo: SubscriberInfo? = null
    private var authenticator: Authenticator? = null
    private var accountList: UserList? = null
    private var activeAccount: User? = null
    private val timer = Timer()
    /**
     * Starts true so the first check after launch asks for a refresh; the timer sets it back to
     * true each period, and nothing in this class clears it.
     */
    var hasRequestedRefresh = true

    var appContext: Context? = null

    /**
     * Runs at construction, before onCreate, so the environment and both services are set up
     * before any component starts; the services get the build's environment, not the STAGING
     * default.
     */
    init {
        setEnvironment()
        SltCoreApiService.init(environment)
        SltAuthenticationService.init(environment)
        // The task runs on the Timer's own background thread, with its first run and its period
        // both USAGE_REFRESH_TIME.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                hasRequestedRefresh = true
            }

        }, USAGE_REFRESH_TIME, USAGE_REFRESH_TIME)
    }

    override fun onCreate() {
        super.onCreate()
        sInstance = this
    }

    fun setEnvironment() {
        this.environment = BuildConfig.environment
    }

    fun initClientIds(context: Context) {
        this.clientIdStaging = context.getString(R.string.parse_client_id_staging)
        this.clientIdProd = context.getString(R.string.parse_client_id_production)
    }

    fun setSubscriberInfo(context: Context, subscriberInfo: SubscriberInfo) {
        this.subscriberInfo = subscriberInfo
        SharedPreferenceHelper.setSubscriberInfo(context, subscriberInfo)
    }

    fun getSubscriberInfo(context: Context): SubscriberInfo? {
        if (subscriberInfo == null) {
            subscriberInfo = SharedPreferenceHelper.getSubscriberInfo(context)
        }
        return subscriberInfo
    }

    /**
     * With no context passed, this dereferences appContext with !!, so appContext must be set
     * first or the call throws.
     */
    fun setAuthenticator(context: Context = appContext!!, authenticator: Authenticator) {
        this.authenticator = authenticator
        SharedPreferenceHelper.setAuthenticator(context, authenticator)
    }

    /**
     * A null context, which is the default while appContext is unset, skips the preference load
     * and returns whatever is cached, possibly null.
     */
    fun getAuthenticator(context: Context? = appContext): Authenticator? {
        if (authenticator == null && context != null) {
            authenticator = SharedPreferenceHelper.getAuthenticator(context)
        }
        return authenticator
    }

    fun removeAuthenticator(context: Context) {
        authenticator = null
        SharedPreferenceHelper.removeAuthenticator(context)
    }

    fun getAccounts(context: Context): UserList? {
        if (accountList == null) {
            accountList = SharedPreferenceHelper.getAllAccounts(context)
        }

        return accountList
    }

    fun setAccount(context: Context, user: User) {
        SharedPreferenceHelper.setNewAccount(context, user)
        // Re-reads the whole list after saving so the cache reflects what storage now holds.
        accountList = SharedPreferenceHelper.getAllAccounts(context)
    }

    fun removeAccount(context: Context, user: User) {
        // The helper's return value becomes the cache, so the stored and in-memory lists match
        // after removal.
        accountList = SharedPreferenceHelper.removeAccount(context, user)
    }

    fun isAccountAvailable(context: Context, user: User): Boolean {
        if (accountList == null) {
            accountList = SharedPreferenceHelper.getAllAccounts(context)
        }
        return accountList!!.userList.contains(user)
    }

    fun getActiveAccount(context: Context): User? {
        if (activeAccount == null) {
            activeAccount = SharedPreferenceHelper.getActiveAccount(context)
        }
        return activeAccount
    }

    fun isAccountActive(context: Context, user: User): Boolean {
        if (activeAccount == null) {
            activeAccount = SharedPreferenceHelper.getActiveAccount(context)
        }
        // Uses ==, that is equals, not identity, to decide whether the user is the active one.
        return activeAccount == user
    }

    fun setActiveAccount(context: Context, user: User) {
        this.activeAccount = user
        SharedPreferenceHelper.setActiveAccount(context, user)
    }

    fun removeActiveAccount(context: Context) {
        this.activeAccount = null
        SharedPreferenceHelper.removeActiveAccount(context)
    }

    /**
     * Picks the first screen the subscriber may see, in fixed priority: usage, profile, purchase
     * history, then add-data. Comparing with == true treats a null flag as not granted; for
     * example usage null and profile true gives FragmentProfile.TAG. Subscriber info must be
     * cached or stored, as the !! throws otherwise.
     */
    fun getAuthorizedFragment(): String {
        val privilege = getSubscriberInfo(this)!!.priviledges
        return when {
            privilege.usage == true -> FragmentUsageSummary.TAG
            privilege.profile == true -> FragmentProfile.TAG
            privilege.purchaseHistory == true -> FragmentPurchaseHistory.TAG
            privilege.vodPurchase == true -> FragmentAddData.TAG
            else -> ""
        }
    }

    companion object {
        /**
         * The instance the platform creates for the manifest, set in onCreate; created here only
         * when asked for before that.
         */
        private var sInstance: SltApplication? = null

        /**
         * Constructing an instance here also runs the init block, which schedules its own refresh
         * timer.
         */
        val instance: SltApplication
            get() {
                if (sInstance == null) {
                    sInstance = SltApplication()
                }

                return sInstance!!
            }

        private val TAG = SltApplication::class.java.simpleName
        /**
         * 300000 ms, used both as the timer's first delay and as its period.
         */
        private const val USAGE_REFRESH_TIME = 60 * 5 * 1000.toLong() /*5 minutes*/
    }
}

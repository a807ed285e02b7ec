/*
 * Common base for screen fragments. It links each fragment to the host activity's BaseListener,
 * subscribes it to the bus while resumed, and handles the error responses that all requests share.
 * handleBaseErrorResponses always clears both progress indicators, then shows one message for no
 * internet, a timeout or a 401. Subclasses call it first and add their own cases. Message buttons
 * come back through the MessageCallback methods, where actionId 583 logs out and 585 restarts or
 * closes the app. It also offers subscriber info requests, device details, input validators and a
 * text-change helper.
 */
package lk.slt.selfcare.view.fragment

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import lk.slt.selfcare.SltApplication
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.AuthenticationHelper
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper
import lk.slt.selfcare.util.listener.MessageCallback
import lk.slt.selfcare.view.dialog.DialogCustomProgress

open class FragmentBase : Fragment(), MessageCallback {

    /**
     * Set only when the host implements BaseListener and cleared on detach, so every call uses ?.
     * and does nothing while detached.
     */
    var baseListener: BaseListener? = null

    /**
     * Gives an empty string when the setting is null; requireContext throws if the fragment is not
     * attached.
     */
    val deviceId: String
        get() = Settings.Secure.getString(requireContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    val deviceModel: String
        get() = Build.MODEL ?: ""

    val deviceName: String
        get() = Build.DEVICE ?: ""

    // Support Fragment 28 has no requireView().
    fun requireView(): View {
        return view ?: throw IllegalStateException("Fragment $this has no view")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseListener) {
            baseListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        baseListener = null
    }

    // Only the shown screen receives results from the bus.
    override fun onResume() {
        super.onResume()
        BusManager.register(this)
    }

    override fun onPause() {
        BusManager.unregister(this)
        super.onPause()
    }

    open fun handleBaseErrorResponses(response: ErrorResponse) {
        // Hides both the dialog spinner and the activity's progress bar, whichever one the failed
        // request showed.
        DialogCustomProgress.hideCustomDialog(requireActivity().supportFragmentManager)
        baseListener?.onRequestProgress(false)

        // The first matching case wins, so a response that is no-internet by type and 401 by code
        // shows only the no-internet message. Other errors show nothing here and are left to the
        // subclass.
        when {
            response.type == Constant.RESPONSE_TYPE_NO_INTERNET || response.code == Constant.STATUS_CODE_NO_INTERNET -> {
                // showMessage turns this into the retry/exit message 585; not forced, so parallel
                // requests failing together show it once.
                UiHelper.showMessage(
                    requireContext(), Constant.STATUS_CODE_NO_INTERNET,
                    Message(response.message, response.description), this
                )
            }
            // Shown with no callback, so its buttons and dismissal trigger nothing.
            response.type == Constant.RESPONSE_TYPE_CONNECTION_TIMEOUT || response.code == Constant.STATUS_CODE_CONNECTION_TIMEOUT -> {
                UiHelper.showMessage(requireContext(), response.code, Message(response.message, response.description), null)
            }
            // A 401 from the token endpoint means wrong credentials, not an expired session.
            response.code == 401 && response.type != Constant.RESPONSE_TYPE_POST_AUTH -> {
                UiHelper.showMessage(requireContext(), 401, Message(response.message, response.description), this)
            }
        }
    }

    override fun onMessagePositiveClick(actionId: Int) {
        when (actionId) {
            // 583 logs out on the positive button and, below, on a dismissal without a button; its
            // negative button does nothing.
            583 -> logout()
            585 -> baseListener?.onRestartApp()
        }
    }

    override fun onMessageNegativeClick(actionId: Int) {
        when (actionId) {
            // 585's negative button closes the host activity; once detached, activity is null and
            // nothing happens.
            585 -> activity?.finish()
        }
    }

    override fun onMessageDismissal(actionId: Int) {
        when (actionId) {
            583 -> logout()
        }
    }

    private fun logout() {
        activity?.let { AuthenticationHelper.logout(it) }
    }

    fun syncSubscriber() {
        // Requires an active account; the !! throws when there is none.
        syncSubscriber(SltApplication.instance.getActiveAccount(requireContext())!!.userName)
    }

    // The progress dialog is hidden by the caller's SubscriberInfo subscriber or by
    // handleBaseErrorResponses.
    fun syncSubscriber(userName: String) {
        DialogCustomProgress.showCustomDialog(requireActivity().supportFragmentManager)
        SltCoreApiService.requestSubscriberInfo(userName)
    }

    /**
     * The same request without the progress dialog; the result still arrives on the bus.
     */
    fun silentSyncSubscriber() {
        SltCoreApiService.requestSubscriberInfo(SltApplication.instance.getActiveAccount(requireContext())!!.userName)
    }

    fun isValidEmail(email: String): Boolean {
        return UiHelper.isValidEmail(email)
    }

    fun isValidMobile(mobile: String): Boolean {
        return UiHelper.isValidMobile(mobile)
    }

    fun isValidPassword(password: String): Boolean {
        return UiHelper.isValidPassword(password)
    }

    fun isValidNic(nic: String): Boolean {
        return UiHelper.isValidNic(nic)
    }

    /**
     * Usable only inside subclasses. It adds a watcher that passes the field's whole new text to
     * the lambda after every change.
     */
    fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                afterTextChanged.invoke(editable.toString())
            }
        })
    }

    /**
     * Implemented by the host activity; onAttach picks it up only through the is check.
     */
    interface BaseListener {
        fun onRequestProgress(show: Boolean)
        fun onSwitch(tag: String)
        fun onRequestWebViewer(title: String, url: String)
        fun onRestartApp()
    }
}

/*
 * Shows the active subscriber's profile (id, package, billing day), sends the other profile
 * buttons to their screens through baseListener.onSwitch, and lets the user turn the detailed
 * reports (protocol) facility on or off. The reports button checks the privileges in the cached
 * SubscriberInfo. It then shows a Message dialog with action id 572 or 573 and this fragment as
 * callback. The click callbacks either open the payment web page or send a request through
 * SltCoreApiService. Results come back through Otto @Subscribe methods: a success stores its text
 * in message and starts syncSubscriber, and the sync result saves the new SubscriberInfo, redraws
 * the screen and shows the stored text.
 */
package lk.slt.selfcare.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.squareup.otto.Subscribe

import lk.slt.selfcare.R
import lk.slt.selfcare.SltApplication
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dao.SuccessResponse
import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.model.request.SubscribeProtocolRequest
import lk.slt.selfcare.model.subscriberinfo.SubscriberInfo
import lk.slt.selfcare.net.api.ApiEndpoints
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.util.config.AuthenticationHelper
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper
import lk.slt.selfcare.view.dialog.DialogCustomProgress

class FragmentProfile : FragmentBase() {

    /**
     * Holds the host only when it implements OnFragmentInteractionListener; it is set in onAttach
     * and cleared in onDetach.
     */
    private var listener: OnFragmentInteractionListener? = null

    /**
     * Success text kept between a subscribe or unsubscribe response and the subscriber sync that
     * follows it; null means nothing is waiting to be shown.
     */
    private var message: Message? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * updateUI runs before silentSyncSubscriber so the cached data is drawn at once; it needs
     * cached SubscriberInfo, or the !! calls in it throw.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateUI()
        silentSyncSubscriber()

        requireView().findViewById<Button>(R.id.changeAccount_button).setOnClickListener {
            baseListener?.onSwitch(FragmentProfileAccounts.TAG)
        }

        requireView().findViewById<Button>(R.id.changeInfo_button).setOnClickListener {
            baseListener?.onSwitch(FragmentProfileContactInfo.TAG)
        }
        requireView().findViewById<Button>(R.id.changePortal_button).setOnClickListener {
            baseListener?.onSwitch(FragmentProfilePortalPassword.TAG)
        }
        requireView().findViewById<Button>(R.id.changeBroadband_button).setOnClickListener {
            baseListener?.onSwitch(FragmentProfileBroadbandPassword.TAG)
        }
        // Decision table: reports on and purchase allowed gives the 573 unsubscribe dialog;
        // reports off and purchase allowed gives the three-button 572 purchase dialog; without
        // purchaseProtocolReport either way, a permission notice with a null callback is shown, so
        // no action follows.
        requireView().findViewById<Button>(R.id.protocolSummary_button).setOnClickListener {
            if (SltApplication.instance.getSubscriberInfo(context!!)!!.priviledges.protocolReport) {
                //enabled, to unsubscribe

                if (SltApplication.instance.getSubscriberInfo(context!!)!!.priviledges.purchaseProtocolReport) {

                    // Passing this as the callback routes the dialog's button clicks back to
                    // onMessagePositiveClick and onMessageNegativeClick with the action id given
                    // here.
                    UiHelper.showMessage(
                        context!!, -1,
                        Message(
                            "Disable Detailed Reports",
                            "Do you want to unsubscribe the detailed reports facility?",
                            573,
                            "yes",
                            "no"
                        ), this
                    )

                } else {
                    //not enough privileges
                    UiHelper.showMessage(
                        context!!, -1,
                        Message(
                            "Insufficient permissions",
                            "You don't have the privilege to use this feature. Please contact SLT for more information."
                        ), null
                    )
                }
            } else {
                // disabled, ask user to enable
                if (SltApplication.instance.getSubscriberInfo(context!!)!!.priviledges.purchaseProtocolReport) {
                    // enabling is allowed, pull a dialog
                    UiHelper.showMessage(
                        context!!, -1,
                        Message(
                            "Enable Detailed Reports",
                            "Do you want to purchase the detailed reports facility?",
                            572,
                            "pay now",
                            "add to bill",
                            "cancel"
                        ), this
                    )
                } else {
                    //not enough privileges
                    UiHelper.showMessage(
                        context!!, -1,
                        Message(
                            "Insufficient permissions",
                            "You don't have the privilege to use this feature. Please contact SLT for more information."
                        ), null
                    )
                }
            }
        }

        requireView().findViewById<Button>(R.id.sign_out_button).setOnClickListener {
            AuthenticationHelper.logout(activity!!)
        }
    }

    /**
     * For 572 the positive callback opens the payment page, and for 573 it sends the unsubscribe
     * request; other ids only reach the base handling.
     */
    override fun onMessagePositiveClick(actionId: Int) {
        super.onMessagePositiveClick(actionId)
        when (actionId) {
            572 -> {
                openPaymentGateway()
            }
            573 -> {
                requestUnSubscribe()
            }
        }
    }

    /**
     * Only 572 reacts to the negative callback, by adding the facility to the bill; a negative
     * click on 573 does nothing here.
     */
    override fun onMessageNegativeClick(actionId: Int) {
        super.onMessageNegativeClick(actionId)
        when (actionId) {
            572 -> {
                requestAddToBill()
            }
        }
    }

    private fun updateUI() {
        setProtocolSummaryText()
        setBasicInfo()
    }

    /**
     * Fills the URL template resource with the payment base URL, the active username, the constant
     * "1" and the device fields, then hands it to the web viewer; no bus event is waited for on
     * this path.
     */
    private fun openPaymentGateway() {
        val url = String.format(
            getString(R.string.fragmentProfile_purchaseProtocolUrl),
            ApiEndpoints.getBaseUrlPayment(),
            SltApplication.instance.getActiveAccount(context!!)!!.userName,
            "1",
            deviceId,
            deviceModel,
            deviceName
        )
        baseListener?.onRequestWebViewer(getString(R.string.fragmentProfile_purchaseProtocolTitle), url)
    }

    private fun requestAddToBill() {
        // The progress dialog opened here is closed in onSubscriberSyncSuccess, which runs after
        // the success response has started a sync.
        DialogCustomProgress.showCustomDialog(activity!!.supportFragmentManager)
        SltCoreApiService.requestSubscribeProtocol(
            SubscribeProtocolRequest(
                SltApplication.instance.getActiveAccount(context!!)!!.userName,
                "1",
                deviceId,
                deviceModel,
                deviceName
            )
        )

    }

    /**
     * Sends the same SubscribeProtocolRequest fields as requestAddToBill, but to the unsubscribe
     * call.
     */
    private fun requestUnSubscribe() {
        DialogCustomProgress.showCustomDialog(activity!!.supportFragmentManager)
        SltCoreApiService.requestUnsubscribeProtocol(
            SubscribeProtocolRequest(
                SltApplication.instance.getActiveAccount(context!!)!!.userName,
                "1",
                deviceId,
                deviceModel,
                deviceName
            )
        )
    }

    /**
     * The label follows the current protocolReport flag, so the one button switches between enable
     * and disable after each sync.
     */
    private fun setProtocolSummaryText() {
        if (SltApplication.instance.getSubscriberInfo(context!!)!!.priviledges.protocolReport) {
            requireView().findViewById<Button>(R.id.protocolSummary_button).text =
                getString(R.string.fragmentProfile_disableProtocolSummary_button)
        } else {
            requireView().findViewById<Button>(R.id.protocolSummary_button).text =
                getString(R.string.fragmentProfile_enableProtocolSummary_button)
        }
    }

    private fun setBasicInfo() {

        // The safe calls leave the text null, which shows as empty, when there is no active
        // account.
        requireView().findViewById<TextView>(R.id.subscriberId).text =
            SltApplication.instance.getActiveAccount(context!!)?.userName
        requireView().findViewById<TextView>(R.id.subscribedPackage).text =
            SltApplication.instance.getActiveAccount(context!!)?.subscriberPackage

        // billingDate is converted to an Int for the day-of-month suffix; a missing or non-numeric
        // value gives null, and the line is then left empty.
        val billDate =
            SltApplication.instance.getSubscriberInfo(context!!)?.billingDate?.toIntOrNull()

        // For billingDate "5", billDate is 5, and the template is filled with "5" and
        // getDayOfMonthSuffix(5); for a missing or non-numeric date the text is "".
        requireView().findViewById<TextView>(R.id.billingDate).text =
            if (billDate == null) "" else String.format(
                context?.getString(R.string.fragmentProfile_billDate).toString(),
                billDate.toString(),
                UiHelper.getDayOfMonthSuffix(billDate)
            )
    }

    /**
     * Both protocol response types keep the server message for later; syncSubscriber sits outside
     * the when, so a SuccessResponse of any type also starts a sync.
     */
    @Subscribe
    fun onSubscribeProtocolSuccess(response: SuccessResponse) {
        when (response.type) {
            Constant.RESPONSE_TYPE_POST_SUBSCRIBE_PROTOCOL -> {
                message = Message(
                    response.message,
                    response.description
                )
            }
            Constant.RESPONSE_TYPE_POST_UN_SUBSCRIBE_PROTOCOL -> {
                message = Message(
                    response.message,
                    response.description
                )
            }
        }
        //sync subscriber data
        syncSubscriber()
    }

    @Subscribe
    fun onSubscriberSyncSuccess(response: SubscriberInfo) {
        // Closes the progress dialog opened by a subscribe or unsubscribe request before the saved
        // data is redrawn.
        DialogCustomProgress.hideCustomDialog(activity!!.supportFragmentManager)
        baseListener?.onRequestProgress(false)

        // Saves the fresh info before updateUI, which reads it back from SltApplication.
        SltApplication.instance.setSubscriberInfo(context!!, response)
        updateUI()
        // The pending message is shown with code 200 and then cleared, so each success text
        // appears only once.
        if (message != null) {
            UiHelper.showMessage(context!!, 200, message!!, null)
            message = null
        }
    }

    /**
     * Every ErrorResponse received here goes through the shared error handling below.
     */
    @Subscribe
    fun onFailure(response: ErrorResponse) {
        handleBaseErrorResponses(response)
    }

    /**
     * After the base handling, the three request types seen here each show the server's code,
     * message and description in a dialog; other types get only the base handling.
     */
    override fun handleBaseErrorResponses(response: ErrorResponse) {
        super.handleBaseErrorResponses(response)
        when (response.type) {
            Constant.RESPONSE_TYPE_POST_SUBSCRIBE_PROTOCOL -> {
                UiHelper.showMessage(
                    context!!,
                    response.code,
                    Message(
                        response.message,
                        response.description
                    ),
                    null
                )
            }
            Constant.RESPONSE_TYPE_POST_UN_SUBSCRIBE_PROTOCOL -> {
                UiHelper.showMessage(
                    context!!,
                    response.code,
                    Message(
                        response.message,
                        response.description
                    ),
                    null
                )
            }
            Constant.RESPONSE_TYPE_GET_SUBSCRIBER_INFO -> {
                UiHelper.showMessage(
                    context!!,
                    response.code,
                    Message(
                        response.message,
                        response.description
                    ),
                    null
                )
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener

    companion object {

        /**
         * Simple class name used as the screen key; the buttons above pass such keys to
         * baseListener.onSwitch.
         */
        val TAG: String = FragmentProfile::class.java.simpleName

        /**
         * Takes no arguments, so the new fragment carries no Bundle and reads everything from
         * SltApplication.
         */
        @JvmStatic
        fun newInstance() =
            FragmentProfile()
    }
}

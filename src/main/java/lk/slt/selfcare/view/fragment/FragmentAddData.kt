/*
 * Lets a subscriber choose an extra data package and buy it either through a web payment page or
 * by adding it to the bill. When the view is created, package details are requested once and
 * cached, and the @Subscribe handlers turn them into package buttons in a main row and a sub row.
 * Pressing pay or bill records the choice in requestedMethod and first fetches a usage summary.
 * onUsageSummarySuccess then checks the extra-GB count and either opens the payment URL or shows a
 * confirmation, whose positive click with action 586 posts the add-to-bill request. The current
 * selection is held both in each DataPackageButton's isActive flag and in selectedDataPackage.
 */
package lk.slt.selfcare.view.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView

import com.squareup.otto.Subscribe

import lk.slt.selfcare.R
import lk.slt.selfcare.SltApplication
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dao.SuccessResponse
import lk.slt.selfcare.model.datapackage.PackageDetails
import lk.slt.selfcare.model.dto.DataPackageDTO
import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.model.request.AddToBillRequest
import lk.slt.selfcare.model.usage_summary.UsageSummary
import lk.slt.selfcare.net.api.ApiEndpoints
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.util.component.DataPackageButton
import lk.slt.selfcare.util.config.Assembler
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper
import lk.slt.selfcare.view.dialog.DialogCustomProgress

class FragmentAddData : FragmentBase() {

    /**
     * Cached package details. When this is already set, onViewCreated rebuilds the buttons from it
     * instead of requesting the details again.
     */
    private var packageDetails: PackageDetails? = null
    /**
     * The package chosen by the last button click, or null until one is made. It is read for the
     * payment URL, the add-to-bill request and the confirmation title.
     */
    private var selectedDataPackage: DataPackageDTO? = null
    /**
     * Stays -1 until pay or bill is pressed. It must be set before the usage summary request so
     * that onUsageSummarySuccess knows which path to continue; -1 matches neither branch.
     */
    private var requestedMethod: Int = -1

    /**
     * Set only in onAttach, when the host implements the interface, and cleared in onDetach.
     */
    private var listener: OnFragmentInteractionListener? = null

    interface OnFragmentInteractionListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both buttons go through the same eligibility check; only the remembered method differs.
        requireView().findViewById<Button>(R.id.pay_button).setOnClickListener {
            requestedMethod = PAY_NOW
            checkEligibilityThenProceed()
        }
        requireView().findViewById<Button>(R.id.bill_button).setOnClickListener {
            requestedMethod = ADD_TO_BILL
            checkEligibilityThenProceed()
        }

        // Progress shown here is hidden by onPackageDetailsSuccess.
        if (packageDetails == null) {
            baseListener?.onRequestProgress(true)
            SltCoreApiService.requestPackageDetails(SltApplication.instance.getSubscriberInfo(context!!)!!.subscriberPackage)
        } else {
            // Rebuilds only when the main row has no children, so existing buttons are not
            // duplicated.
            if (requireView().findViewById<LinearLayout>(R.id.mainContent).childCount == 0) {
                updateUI(Assembler.assemblePackageList(packageDetails!!))
            }
        }
    }

    /**
     * The usage summary for the active account's user name arrives in onUsageSummarySuccess, or in
     * onFailure with RESPONSE_TYPE_GET_USAGE_SUMMARY. The progress dialog stays up until one of
     * them runs.
     */
    private fun checkEligibilityThenProceed() {
        DialogCustomProgress.showCustomDialog(activity!!.supportFragmentManager)
        SltCoreApiService.requestUsageSummary(SltApplication.instance.getActiveAccount(context!!)!!.userName)
    }

    /**
     * The format arguments go in the order payment base URL, user name, vodId, device id, model,
     * name, and they must match the placeholders in the string resource.
     */
    private fun openPaymentGateway() {
        SltApplication.instance.hasRequestedRefresh = true
        val purchaseExtraDataUrl = String.format(getString(R.string.fragmentAddData_purchaseExtraDataUrl), ApiEndpoints.getBaseUrlPayment(),
                SltApplication.instance.getActiveAccount(context!!)!!.userName,
                selectedDataPackage?.vodId,
                deviceId,
                deviceModel,
                deviceName
        )
        baseListener?.onRequestWebViewer(getString(R.string.fragmentAddData_payNowTitle), purchaseExtraDataUrl)
    }

    /**
     * Called only from onMessagePositiveClick with action 586. Device name comes before model
     * here, following AddToBillRequest's constructor rather than the URL's order.
     */
    private fun requestAddToBill() {
        DialogCustomProgress.showCustomDialog(activity!!.supportFragmentManager)
        SltApplication.instance.hasRequestedRefresh = true
        SltCoreApiService.requestAddToBill(AddToBillRequest(
                SltApplication.instance.getActiveAccount(context!!)!!.userName,
                selectedDataPackage?.vodId!!.toString(),
                deviceId,
                deviceName,
                deviceModel
        ))
    }
    /**
     * Enabled buttons get green (bill) and yellow (pay) tints; disabled ones get the matching
     * disabled tints.
     */
    private fun changeButtonStatus(isValid: Boolean) {
        if (isValid) {
            requireView().findViewById<Button>(R.id.bill_button).isEnabled = true
            requireView().findViewById<Button>(R.id.bill_button).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.button_bg_green))
            requireView().findViewById<Button>(R.id.pay_button).isEnabled = true
            requireView().findViewById<Button>(R.id.pay_button).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.button_bg_yellow))
        } else {
            requireView().findViewById<Button>(R.id.bill_button).isEnabled = false
            requireView().findViewById<Button>(R.id.bill_button).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.button_bg_green_disable))
            requireView().findViewById<Button>(R.id.pay_button).isEnabled = false
            requireView().findViewById<Button>(R.id.pay_button).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.button_bg_yellow_disable))
        }
    }

    /**
     * Both rows are cleared only for a non-empty list, so an empty response leaves the old buttons
     * in place. Types other than the three handled below are dropped.
     */
    private fun updateUI(response: List<DataPackageDTO>) {
        if (response.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.mainContent).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.subContent).removeAllViews()
        }

        // 767 and 768 are main packages, 769 are the volumes shown under package 768
        for (item in response) {
            when (item.type) {
                Constant.PACKAGE_TYPE_STANDARD -> {
                    requireView().findViewById<LinearLayout>(R.id.mainContent).addView(setPackageView(item, R.layout.item_add_data_main_package))
                }
                Constant.PACKAGE_TYPE_SPECIAL -> {
                    requireView().findViewById<LinearLayout>(R.id.mainContent).addView(setPackageView(item, R.layout.item_add_data_main_package))
                }
                Constant.PACKAGE_TYPE_BEYOND -> {
                    requireView().findViewById<LinearLayout>(R.id.subContent).addView(setPackageView(item, R.layout.item_add_data_sub_package))
                }
            }
        }
    }

    /**
     * Inflated without a parent, so the layout root's layout_ attributes are not applied and
     * addView uses default params. If wiring the button throws, the view is still returned,
     * possibly without a click handler.
     */
    private fun setPackageView(item: DataPackageDTO, layoutId: Int): View {
        val view = LayoutInflater.from(context!!).inflate(layoutId, null, false)

        try {
            val button = view.findViewById<DataPackageButton>(R.id.package_button)
            button.dataPackage = item
            button.text = item.title
            button.setOnClickListener {
                // A special click reveals the sub row and scrolls down and across to the active
                // sub button. It then clears the main row and picks up any previously active
                // sub-package; with none, pay and bill are disabled. The special button is tinted
                // active at the end, but its isActive flag stays false.
                if (button.dataPackage!!.type == Constant.PACKAGE_TYPE_SPECIAL) {
                    requireView().findViewById<LinearLayout>(R.id.subContent).visibility = View.VISIBLE
                    requireView().findViewById<ScrollView>(R.id.main_scrollView).smoothScrollBy(0, requireView().findViewById<ScrollView>(R.id.main_scrollView).maxScrollAmount)
                    requireView().findViewById<HorizontalScrollView>(R.id.sub_scrollView).smoothScrollTo(getSubScrollX(), 0)
                    inactivateAllMainViews()
                    val selectedPackage = getSelectedSubView()
                    if (selectedPackage == null) {
                        changeButtonStatus(false)
                    } else {
                        selectedDataPackage = selectedPackage
                    }
                } else {
                    // A standard click hides the sub row and clears only the main row. Sub buttons
                    // keep their isActive flag, so pressing special again restores the earlier sub
                    // selection. A sub (beyond) click clears the active buttons in both rows.
                    if (button.dataPackage!!.type == Constant.PACKAGE_TYPE_STANDARD) {
                        requireView().findViewById<LinearLayout>(R.id.subContent).visibility = View.GONE
                        inactivateAllMainViews()
                    } else {
                        inactivateMainAndSubViews()
                    }

                    button.isActive = true
                    selectedDataPackage = button.dataPackage

                    changeButtonStatus(true)
                }
                setColorTint(button, true)
            }
        } catch (e: Exception) { }
        return view
    }

    /**
     * Scans the sub row from last to first and returns index times measured width for the first
     * active button, which assumes equal widths. For example, active index 3 with width 200 gives
     * 600; with no active button the result is 0.
     */
    private fun getSubScrollX(): Int {
        for (i in requireView().findViewById<LinearLayout>(R.id.subContent).childCount - 1 downTo 0) {
            val button = requireView().findViewById<LinearLayout>(R.id.subContent).getChildAt(i).findViewById<DataPackageButton>(R.id.package_button)
            if (button.isActive) {
                return i * button.measuredWidth
            }
        }
        return 0
    }

    /**
     * Green with white text marks the selection; white with blue text is the idle look.
     */
    private fun setColorTint(button: DataPackageButton, isActive: Boolean) {
        if (isActive) {
            button.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.button_bg_green)
            button.setTextColor(ContextCompat.getColor(context!!, R.color.text_white))
        } else {
            button.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.app_white)
            button.setTextColor(ContextCompat.getColor(context!!, R.color.text_blue))
        }
    }

    /**
     * Resets only buttons flagged active in either row.
     */
    private fun inactivateMainAndSubViews() {

        for (i in requireView().findViewById<LinearLayout>(R.id.mainContent).childCount - 1 downTo 0) {
            val button = requireView().findViewById<LinearLayout>(R.id.mainContent).getChildAt(i).findViewById<DataPackageButton>(R.id.package_button)
            if (button.isActive) {
                setColorTint(button, false)
                button.isActive = false
            }
        }
        for (i in requireView().findViewById<LinearLayout>(R.id.subContent).childCount - 1 downTo 0) {
            val button = requireView().findViewById<LinearLayout>(R.id.subContent).getChildAt(i).findViewById<DataPackageButton>(R.id.package_button)
            if (button.isActive) {
                setColorTint(button, false)
                button.isActive = false
            }
        }
    }

    /**
     * Resets every main button whatever its flag, which also clears the green tint of a special
     * button, since that button never gets isActive.
     */
    private fun inactivateAllMainViews() {
        for (i in requireView().findViewById<LinearLayout>(R.id.mainContent).childCount - 1 downTo 0) {
            val button = requireView().findViewById<LinearLayout>(R.id.mainContent).getChildAt(i).findViewById<DataPackageButton>(R.id.package_button)
            setColorTint(button, false)
            button.isActive = false
        }
    }
    /**
     * Resets the tint and flag of every sub button.
     */
    private fun inactivateAllSubViews() {
        for (i in requireView().findViewById<LinearLayout>(R.id.subContent).childCount - 1 downTo 0) {
            val button = requireView().findViewById<LinearLayout>(R.id.subContent).getChildAt(i).findViewById<DataPackageButton>(R.id.package_button)
            setColorTint(button, false)
            button.isActive = false
        }
    }

    /**
     * Returns the package of the highest-index active sub button. It returns null when none is
     * active or when the scan throws.
     */
    private fun getSelectedSubView(): DataPackageDTO? {
        try {
            for (i in requireView().findViewById<LinearLayout>(R.id.subContent).childCount - 1 downTo 0) {
                val button = requireView().findViewById<LinearLayout>(R.id.subContent).getChildAt(i).findViewById<DataPackageButton>(R.id.package_button)
                if (button.isActive) {
                    return button.dataPackage
                }
            }
        } catch (e: Exception) { }
        return null
    }

    /**
     * Hides the progress started in onViewCreated, caches the response and builds the buttons from
     * it.
     */
    @Subscribe
    fun onPackageDetailsSuccess(response: PackageDetails) {
        baseListener?.onRequestProgress(false)
        packageDetails = response
        updateUI(Assembler.assemblePackageList(response))

    }

    /**
     * Eligibility means fewer than 5 entries in extragb: 4 entries proceed, 5 are refused. Any
     * exception in the block ends with the same maximum-purchase message as the refusal.
     */
    @Subscribe
    fun onUsageSummarySuccess(response: UsageSummary) {
        baseListener?.onRequestProgress(false)
        DialogCustomProgress.hideCustomDialog(activity!!.supportFragmentManager)
        try {
            val isEligible = response.extragb.size < 5
            if (isEligible) {
                when {
                    requestedMethod == ADD_TO_BILL -> {
                        // The dialog is titled with the selected volume and carries action 586,
                        // with this fragment as the callback, so confirming reaches
                        // onMessagePositiveClick.
                        UiHelper.showMessage(context!!, -1, Message(selectedDataPackage?.selectedVolume!!, "Payment Method : Post\n\n(Also note that government taxes and levies will be added to the price above.)\n\nBy Confirming this purchase you’re agreeing to the general terms & conditions.", 586, "confirm", "cancel"), this)
                    }
                    // Pay now skips confirmation and goes straight to the web payment page.
                    requestedMethod == PAY_NOW -> {
                        DialogCustomProgress.hideCustomDialog(activity!!.supportFragmentManager)
                        openPaymentGateway()
                    }
                }
            } else {
                DialogCustomProgress.hideCustomDialog(activity!!.supportFragmentManager)
                UiHelper.showMessage(context!!, -1, Message("Failed To Add Data", "You have purchased maximum number of Extra-GBs."), null)
            }
        } catch (e: Exception) {
            DialogCustomProgress.hideCustomDialog(activity!!.supportFragmentManager)
            UiHelper.showMessage(context!!, -1, Message("Failed To Add Data", "You have purchased maximum number of Extra-GBs."), null)
        }
    }

    /**
     * The server's response code is passed on to showMessage together with a fixed success text.
     */
    @Subscribe
    fun onAddToBillSuccess(response: SuccessResponse) {
        DialogCustomProgress.hideCustomDialog(activity!!.supportFragmentManager)
        baseListener?.onRequestProgress(false)

        UiHelper.showMessage(context!!, response.code, Message("Added To Bill", "Your Extra-GB has been successfully added to the bill"), null)
    }

    @Subscribe
    fun onFailure(response: ErrorResponse) {
        handleBaseErrorResponses(response)
    }

    /**
     * Base handling runs first. A usage summary failure is shown as the maximum-purchase message,
     * while package-detail and add-to-bill failures show the server's message and description;
     * other types get only the base handling.
     */
    override fun handleBaseErrorResponses(response: ErrorResponse) {
        super.handleBaseErrorResponses(response)
        when (response.type) {
            Constant.RESPONSE_TYPE_GET_USAGE_SUMMARY -> {
                UiHelper.showMessage(context!!, -1, Message("Failed To Add Data", "You have purchased maximum number of Extra-GBs."), null)
            }
            Constant.RESPONSE_TYPE_GET_PACKAGE_DETAILS -> {
                UiHelper.showMessage(context!!, response.code, Message(response.message, response.description), null)
            }
            Constant.RESPONSE_TYPE_POST_ADD_TO_BILL -> {
                UiHelper.showMessage(context!!, response.code, Message(response.message, response.description), null)
            }
        }
    }

    /**
     * 586 matches the action id of the confirmation built in onUsageSummarySuccess; other ids are
     * left to the base class.
     */
    override fun onMessagePositiveClick(actionId: Int) {
        super.onMessagePositiveClick(actionId)
        // confirmation of adding the extra GB to the bill
        if (actionId == 586) {
            requestAddToBill()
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

    companion object {
        val TAG: String = FragmentAddData::class.java.simpleName

        /**
         * Values kept in requestedMethod; they are only compared with each other.
         */
        const val ADD_TO_BILL = 112
        const val PAY_NOW = 113

        /**
         * Takes no arguments, so the fragment gets no arguments bundle.
         */
        @JvmStatic
        fun newInstance(): FragmentAddData {
            return FragmentAddData()
        }
    }

}

/*
 * Collects broadband account credentials, contact details and a portal password to register a
 * self-care account. Each of the six text fields and the terms checkbox reruns an emptiness check
 * that enables or disables the sign-up button. Pressing the button runs a stricter format check,
 * then shows a progress dialog and sends the request through SltCoreApiService. The result arrives
 * later through the Otto @Subscribe methods, which act only on the register-by-broadband response
 * type. Confirming the success message leaves the screen with a back press.
 */
package lk.slt.selfcare.view.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatCheckBox
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.squareup.otto.Subscribe

import lk.slt.selfcare.R
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dao.SuccessResponse
import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.model.request.RegByBroadbandRequest
import lk.slt.selfcare.net.api.ApiEndpoints
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper
import lk.slt.selfcare.view.dialog.DialogCustomProgress

class FragmentAccountBroadband : FragmentBase() {

    companion object {
        val TAG: String = FragmentAccountBroadband::class.java.simpleName

        @JvmStatic
        fun newInstance() = FragmentAccountBroadband()

    }

    /**
     * Set only while attached, and only when the host implements the interface; otherwise it stays
     * null.
     */
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account_broadband, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button state changes only after an edit or a checkbox click, so until then it keeps
        // whatever state the layout gives it.
        view.findViewById<EditText>(R.id.broadbandUserName).validate()
        view.findViewById<EditText>(R.id.broadbandPassword).validate()
        view.findViewById<EditText>(R.id.email).validate()
        view.findViewById<EditText>(R.id.mobile).validate()
        view.findViewById<EditText>(R.id.portalPassword).validate()
        view.findViewById<EditText>(R.id.confirmPortalPassword).validate()

        // The checkbox has no text watcher, so its click listener reruns the same emptiness check.
        view.findViewById<AppCompatCheckBox>(R.id.terms_checkBox).setOnClickListener {
            changeButtonStatus(preValidateForm())
        }

        view.findViewById<TextView>(R.id.terms).setOnClickListener {
            UiHelper.openWebViewer(activity!!, getString(R.string.activityAccount_termsAndConditions_title), ApiEndpoints.urlTermsAndConditions)
        }

        view.findViewById<Button>(R.id.sign_up_button).setOnClickListener {
            if (postValidateForm()) {
                DialogCustomProgress.showCustomDialog(activity!!.supportFragmentManager)
                // The arguments are positional: username, email, broadband password, mobile,
                // portal password. Reordering them puts values in the wrong request fields. The
                // confirm password is not sent because postValidateForm has already required it to
                // match.
                SltCoreApiService.requestRegisterByAccount(RegByBroadbandRequest(view.findViewById<EditText>(R.id.broadbandUserName).text.toString(),
                        view.findViewById<EditText>(R.id.email).text.toString(),
                        view.findViewById<EditText>(R.id.broadbandPassword).text.toString(),
                        view.findViewById<EditText>(R.id.mobile).text.toString(),
                        view.findViewById<EditText>(R.id.portalPassword).text.toString()))
            } else {
                // By this point postValidateForm has already set an inline error on each bad
                // field; this dialog adds only a general notice.
                UiHelper.showMessage(context!!, -1, Message("Failed To Register", "Please enter valid information for required fields. You may use the given sample formats."), null)
            }
        }
    }

    @Subscribe
    fun onRegisterationSuccess(response: SuccessResponse) {
        // Other success events on the bus carry different types and are ignored here, so the
        // progress dialog stays until this request answers.
        if (response.type == Constant.RESPONSE_TYPE_POST_REGISTER_BY_BROADBAND) {
            DialogCustomProgress.hideCustomDialog(activity!!.supportFragmentManager)
            // Passing this as the listener routes the positive click to onMessagePositiveClick.
            // The server description gets a fixed sentence appended.
            UiHelper.showMessage(context!!, response.code, Message(response.message, response.description + " Now you can log in with the credentials.", 584), this)
        }
    }

    @Subscribe
    fun onFailure(response: ErrorResponse) {
        handleBaseErrorResponses(response)
    }

    /**
     * The base handling runs for every error. The extra message appears only for this request's
     * type.
     */
    override fun handleBaseErrorResponses(response: ErrorResponse) {
        super.handleBaseErrorResponses(response)
        if (response.type == Constant.RESPONSE_TYPE_POST_REGISTER_BY_BROADBAND) {
            UiHelper.showMessage(context!!, response.code, Message(response.message, response.description), null)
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

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction()
    }

    /**
     * Only the success dialog passes this fragment as its listener; the error dialogs pass null.
     * So in this class a positive click follows a successful registration.
     */
    override fun onMessagePositiveClick(actionId: Int) {
        super.onMessagePositiveClick(actionId)
        if (activity != null) {
            activity!!.onBackPressed()
        }
    }

    /**
     * Checks only that every field is non-empty and the terms box is ticked. It does not stop at
     * the first failure. For example, all six fields filled but the box unticked gives false,
     * which disables the button. It uses view!!, so call it only while the view exists.
     */
    private fun preValidateForm(): Boolean {
        var status = true

        if (view!!.findViewById<EditText>(R.id.broadbandUserName).text.toString().isEmpty()) {
            status = false
        }
        if (view!!.findViewById<EditText>(R.id.broadbandPassword).text.toString().isEmpty()) {
            status = false
        }
        if (view!!.findViewById<EditText>(R.id.email).text.toString().isEmpty()) {
            status = false
        }
        if (view!!.findViewById<EditText>(R.id.mobile).text.toString().isEmpty()) {
            status = false
        }
        if (view!!.findViewById<EditText>(R.id.portalPassword).text.toString().isEmpty()) {
            status = false
        }
        if (view!!.findViewById<EditText>(R.id.confirmPortalPassword).text.toString().isEmpty()) {
            status = false
        }
        if (view!!.findViewById<AppCompatCheckBox>(R.id.terms_checkBox).isChecked.not()) {
            status = false
        }

        return status
    }

    /**
     * Every check runs even after one fails, so each bad field gets its own inline error at once.
     * The username and broadband password are checked only for emptiness, in preValidateForm. For
     * example, "#Pass888" with the confirmation "#Pass88" marks the confirm field and returns
     * false.
     */
    private fun postValidateForm(): Boolean {
        var status = true

        if (isValidEmail(requireView().findViewById<EditText>(R.id.email).text.toString()).not()) {
            requireView().findViewById<EditText>(R.id.email).error = "Correct format is, email@gmail.com"
            status = false
        }
        if (isValidMobile(requireView().findViewById<EditText>(R.id.mobile).text.toString()).not()) {
            requireView().findViewById<EditText>(R.id.mobile).error = "Correct formats are, 0791234567 / 791234567"
            status = false
        }
        if (isValidPassword(requireView().findViewById<EditText>(R.id.portalPassword).text.toString()).not()) {
            requireView().findViewById<EditText>(R.id.portalPassword).error = "Minimum 8 including special characters, capital/simple letters and numbers. e.g. #Pass888"
            status = false
        }
        if (requireView().findViewById<EditText>(R.id.portalPassword).text.toString() != requireView().findViewById<EditText>(R.id.confirmPortalPassword).text.toString()) {
            requireView().findViewById<EditText>(R.id.confirmPortalPassword).error = "Password does not match the confirm password"
            status = false
        }

        return status
    }

    // Re-checks the form and updates the sign up button whenever the text changes
    private fun EditText.validate() {
        this.afterTextChanged {
            changeButtonStatus(preValidateForm())
        }
    }

    /**
     * The enabled flag and the background tint always change together, so a disabled button always
     * shows the disabled colour.
     */
    private fun changeButtonStatus(status: Boolean) {
        if (status) {
            view!!.findViewById<Button>(R.id.sign_up_button).isEnabled = true
            view!!.findViewById<Button>(R.id.sign_up_button).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.button_bg_green))
        } else {
            view!!.findViewById<Button>(R.id.sign_up_button).isEnabled = false
            view!!.findViewById<Button>(R.id.sign_up_button).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.button_bg_green_disable))
        }
    }

}

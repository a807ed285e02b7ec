/*
 * Runs the sign-up form that registers a user by account number, with seven text fields and a
 * terms checkbox. Each edit and each checkbox click reruns an emptiness check that enables and
 * recolours the sign-up button. A click on the button runs format checks. If they pass, it shows a
 * progress dialog and sends a RegByAccountRequest through SltCoreApiService; if not, it shows a
 * generic failure message. The outcome comes back through Otto @Subscribe handlers, which show the
 * server message for the register-by-account response type, and confirming the success message
 * backs out of the screen.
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
import lk.slt.selfcare.model.request.RegByAccountRequest
import lk.slt.selfcare.net.api.ApiEndpoints
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper
import lk.slt.selfcare.view.dialog.DialogCustomProgress

/**
 * Form state is read straight from the views each time it is needed, so no field values are cached
 * in the fragment.
 */
class FragmentAccountSLT : FragmentBase() {

    /**
     * Set in onAttach only when the host implements OnFragmentInteractionListener, and cleared in
     * onDetach, so it stays null for other hosts.
     */
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account_slt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every text field gets a watcher so that any edit re-evaluates whether the button may be
        // enabled.
        validate(requireView().findViewById(R.id.sltAccountNumb))
        validate(requireView().findViewById(R.id.broadbandUserName))
        validate(requireView().findViewById(R.id.nic))
        validate(requireView().findViewById(R.id.email))
        validate(requireView().findViewById(R.id.mobile))
        validate(requireView().findViewById(R.id.portalPassword))
        validate(requireView().findViewById(R.id.confirmPortalPassword))

        // A checkbox fires no text watcher, so ticking or unticking it needs its own listener to
        // refresh the button state.
        requireView().findViewById<AppCompatCheckBox>(R.id.terms_checkBox).setOnClickListener {
            changeButtonStatus(preValidateForm())
        }

        requireView().findViewById<TextView>(R.id.terms).setOnClickListener {
            UiHelper.openWebViewer(
                activity!!, getString(R.string.activityAccount_termsAndConditions_title),
                ApiEndpoints.urlTermsAndConditions
            )
        }

        requireView().findViewById<Button>(R.id.sign_up_button).setOnClickListener {

            // Format checks run only at submit time, after preValidateForm has already made sure
            // no field is empty.
            if (postValidateForm()) {
                DialogCustomProgress.showCustomDialog(activity!!.supportFragmentManager)
                // The username comes before the account number here, so keep this order in line
                // with the RegByAccountRequest constructor parameters.
                SltCoreApiService.requestRegisterByAccount(
                    RegByAccountRequest(
                        requireView().findViewById<EditText>(R.id.broadbandUserName).text.toString(),
                        requireView().findViewById<EditText>(R.id.sltAccountNumb).text.toString(),
                        requireView().findViewById<EditText>(R.id.nic).text.toString(),
                        requireView().findViewById<EditText>(R.id.portalPassword).text.toString(),
                        requireView().findViewById<EditText>(R.id.email).text.toString(),
                        requireView().findViewById<EditText>(R.id.mobile).text.toString()
                    )
                )
            } else {
                // Code -1 and a null listener are passed here, while the success path passes this
                // fragment to receive the dialog's positive click.
                UiHelper.showMessage(
                    context!!, -1,
                    Message(
                        "Failed To Register",
                        "Please enter valid information for required fields. You may use the given sample formats."
                    ), null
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

    /**
     * The progress dialog is hidden before the response type is checked, so any SuccessResponse
     * delivered to this subscriber closes it.
     */
    @Subscribe
    fun onRegisterationSuccess(response: SuccessResponse) {

        DialogCustomProgress.hideCustomDialog(activity!!.supportFragmentManager)
        when (response.type) {

            Constant.RESPONSE_TYPE_POST_REGISTER_BY_ACCOUNT -> {
                // Passing this routes the positive click to onMessagePositiveClick, which leaves
                // the screen after a successful registration.
                UiHelper.showMessage(
                    context!!, response.code,
                    Message(response.message, response.description, 584), this
                )
            }

        }
    }

    @Subscribe
    fun onFailure(response: ErrorResponse) {
        // Delegating to the overridable method lets FragmentBase handle shared error cases before
        // the type-specific message below.
        handleBaseErrorResponses(response)
    }

    override fun handleBaseErrorResponses(response: ErrorResponse) {
        super.handleBaseErrorResponses(response)

        // Only the register-by-account type shows a message here, and all other error types are
        // left to the base handling.
        when (response.type) {
            Constant.RESPONSE_TYPE_POST_REGISTER_BY_ACCOUNT -> {
                UiHelper.showMessage(
                    context!!, response.code,
                    Message(response.message, response.description), null
                )
            }
        }
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction()
    }

    /**
     * Every positive click triggers a back press, whatever actionId is.
     */
    override fun onMessagePositiveClick(actionId: Int) {
        super.onMessagePositiveClick(actionId)

        activity?.onBackPressed()
    }

    /**
     * Returns true only when all seven fields are non-empty and the terms box is ticked, and no
     * formats are checked. For example, if every field is filled but the box is unticked, it
     * returns false and the button stays disabled.
     */
    private fun preValidateForm(): Boolean {
        var isValidated = false
        if (requireView().findViewById<EditText>(R.id.sltAccountNumb).text.toString().isNotEmpty()) {
            if (requireView().findViewById<EditText>(R.id.broadbandUserName).text.toString().isNotEmpty()) {
                if (requireView().findViewById<EditText>(R.id.nic).text.toString().isNotEmpty()) {
                    if (requireView().findViewById<EditText>(R.id.email).text.toString().isNotEmpty()) {
                        if (requireView().findViewById<EditText>(R.id.mobile).text.toString().isNotEmpty()) {
                            if (requireView().findViewById<EditText>(R.id.portalPassword).text.toString().isNotEmpty()) {
                                if (requireView().findViewById<EditText>(R.id.confirmPortalPassword).text.toString()
                                        .isNotEmpty()
                                ) {
                                    if (requireView().findViewById<AppCompatCheckBox>(R.id.terms_checkBox).isChecked) {
                                        isValidated = true
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return isValidated
    }

    /**
     * Starts true, and each failed check clears it and sets an inline error. Every check runs
     * without stopping early, so all bad fields are flagged at once. If the mobile check fails and
     * the passwords differ, both fields get errors and the method returns false.
     */
    private fun postValidateForm(): Boolean {
        var isValidated = true
        if (!isValidNic(requireView().findViewById<EditText>(R.id.nic).text.toString())) {
            isValidated = false
            requireView().findViewById<EditText>(R.id.nic)
                .error = "Correct formats are, 123456789V / 191234506789"
        }

        if (!isValidEmail(requireView().findViewById<EditText>(R.id.email).text.toString())) {
            isValidated = false
            requireView().findViewById<EditText>(R.id.email)
                .error = "Correct format is, email@gmail.com"
        }

        if (!isValidMobile(requireView().findViewById<EditText>(R.id.mobile).text.toString())) {
            isValidated = false
            requireView().findViewById<EditText>(R.id.mobile)
                .error = "Correct formats are, 0791234567 / 791234567"
        }

        if (!isValidPassword(requireView().findViewById<EditText>(R.id.portalPassword).text.toString())) {
            isValidated = false
            requireView().findViewById<EditText>(R.id.portalPassword)
                .error = "Minimum 8 including special characters, capital/simple letters and numbers. e.g. #Pass888"
        }

        // The confirm field is compared by exact string equality and is not run through
        // isValidPassword itself.
        if (requireView().findViewById<EditText>(R.id.portalPassword).text.toString()
            != requireView().findViewById<EditText>(R.id.confirmPortalPassword).text.toString()
        ) {
            isValidated = false
            requireView().findViewById<EditText>(R.id.confirmPortalPassword)
                .error = "Password does not match the confirm password"
        }

        return isValidated
    }

    /**
     * The callback runs after every text change, so the button state always reflects the latest
     * input.
     */
    private fun validate(editText: EditText) {
        editText.afterTextChanged {
            changeButtonStatus(preValidateForm())
        }
    }

    /**
     * Sets the enabled flag and the tint together so that the button's look always matches whether
     * it can be clicked.
     */
    private fun changeButtonStatus(isValid: Boolean) {
        if (isValid) {
            requireView().findViewById<Button>(R.id.sign_up_button).isEnabled = isValid
            requireView().findViewById<Button>(R.id.sign_up_button).backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.button_bg_green))
        } else {
            requireView().findViewById<Button>(R.id.sign_up_button).isEnabled = isValid
            requireView().findViewById<Button>(R.id.sign_up_button).backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.button_bg_green_disable))
        }
    }

    companion object {
        /**
         * Holds the class's simple name, for use as a tag.
         */
        val TAG: String = FragmentAccountSLT::class.java.simpleName

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment FragmentAccountSLT.
         */
        @JvmStatic
        fun newInstance(): FragmentAccountSLT {
            return FragmentAccountSLT()
        }
    }
}

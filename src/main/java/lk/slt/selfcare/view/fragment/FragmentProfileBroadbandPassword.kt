/*
 * Lets the user change their broadband password. Three fields are watched as the user types, and
 * the done button is enabled only while all three are non-empty. Pressing the button, or the done
 * action on the confirm field, runs a stricter check that marks each failing field with an error.
 * If that check passes, it shows a progress dialog and sends the account's user name with the
 * current and new passwords to the core API service. Results arrive through Otto subscriptions
 * that act only on responses of the broadband-password type. A success message carries action 578,
 * whose positive click or dismissal switches back to the profile screen.
 */
package lk.slt.selfcare.view.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText

import com.squareup.otto.Subscribe

import lk.slt.selfcare.R
import lk.slt.selfcare.SltApplication
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dao.SuccessResponse
import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.model.request.UpdatePasswordRequest
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper
import lk.slt.selfcare.view.dialog.DialogCustomProgress

/**
 * This fragment opens to update user broadband password
 */

class FragmentProfileBroadbandPassword : FragmentBase() {

    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_broadband_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the button always runs the full check in updateBroadbandPassword; the emptiness
        // check only decides whether the button is enabled.
        requireView().findViewById<Button>(R.id.done_button).setOnClickListener { updateBroadbandPassword() }
        // Each field re-runs preValidateForm after every edit, so the button's enabled state and
        // tint follow the form as the user types.
        validate(requireView().findViewById<EditText>(R.id.currentPassword))
        validate(requireView().findViewById<EditText>(R.id.newPassword))
        validate(requireView().findViewById<EditText>(R.id.confirmPassword))

        requireView().findViewById<EditText>(R.id.confirmPassword).setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            // Either the keyboard's done action or IME_NULL submits the form, and returning true
            // marks the event as consumed.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                handled = true
                updateBroadbandPassword()
            }
            handled
        }
    }

    @Subscribe
    fun onUpdatePasswordSuccess(response: SuccessResponse) {
        // 973: broadband password update request
        if (response.type == Constant.RESPONSE_TYPE_POST_BROADBAND_PASSWORD) {

            // Closes the progress dialog that updateBroadbandPassword opened before sending the
            // request.
            DialogCustomProgress.hideCustomDialog(activity!!.supportFragmentManager)
            // Passing 578 and this fragment as the callback ties the message to
            // onMessagePositiveClick and onMessageDismissal, which navigate back to the profile
            // screen.
            UiHelper.showMessage(context!!, response.code, Message(response.message, response.description, 578), this)
        }
    }

    @Subscribe
    fun onFailure(response: ErrorResponse) {
        handleBaseErrorResponses(response)
    }

    override fun handleBaseErrorResponses(response: ErrorResponse) {
        // Shared error handling in the base class runs for every error first. Only errors of this
        // request type also get a message here, and its null callback means it triggers no
        // navigation.
        super.handleBaseErrorResponses(response)

        if (response.type == Constant.RESPONSE_TYPE_POST_BROADBAND_PASSWORD) {

            UiHelper.showMessage(context!!, response.code, Message(response.message, response.description), null)
        }
    }

    override fun onMessagePositiveClick(actionId: Int) {
        super.onMessagePositiveClick(actionId)

        // Only the success message uses 578, so a successful update is the only case that leaves
        // this screen this way.
        if (actionId == 578) {
            baseListener?.onSwitch(FragmentProfile.TAG)
        }
    }

    override fun onMessageDismissal(actionId: Int) {
        // Unlike onMessagePositiveClick, this override does not call super, yet still navigates
        // back for 578.
        if (actionId == 578) {
            baseListener?.onSwitch(FragmentProfile.TAG)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement the interface leaves listener null.
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    interface OnFragmentInteractionListener

    private fun updateBroadbandPassword() {

        if (postValidateForm()) {

            DialogCustomProgress.showCustomDialog(activity!!.supportFragmentManager)

            // The double-bang operators throw if there is no active account or its user name is
            // null.
            val userName = SltApplication.instance.getActiveAccount(context!!)?.userName!!
            val currentPassword = requireView().findViewById<EditText>(R.id.currentPassword).text.toString()
            val newPassword = requireView().findViewById<EditText>(R.id.newPassword).text.toString()

            SltCoreApiService.requestUpdateBroadbandPassword(UpdatePasswordRequest(userName, currentPassword, newPassword))

        } else {
            // Enter all the required fields with the valid format.
            UiHelper.showMessage(context!!, -1, Message("Failed To Update", "Please enter valid information for required fields. You may use the given sample formats."), null)
        }
    }

    /**
     * This is only an emptiness check. For example, "abc", "", "x" returns false because the
     * second field is blank.
     */
    private fun preValidateForm(): Boolean {

        var valid = true

        if (requireView().findViewById<EditText>(R.id.currentPassword).text.toString().isEmpty()) {
            valid = false
        }

        if (requireView().findViewById<EditText>(R.id.newPassword).text.toString().isEmpty()) {
            valid = false
        }

        if (requireView().findViewById<EditText>(R.id.confirmPassword).text.toString().isEmpty()) {
            valid = false
        }

        return valid
    }

    /**
     * Every check runs instead of stopping at the first failure, so each failing field shows its
     * own error. A later error on newPassword replaces an earlier one.
     */
    private fun postValidateForm(): Boolean {

        var valid = true

        if (requireView().findViewById<EditText>(R.id.currentPassword).text.toString().isEmpty()) {
            requireView().findViewById<EditText>(R.id.currentPassword).error = "This is a required field."
            valid = false
        }

        if (!isValidPassword(requireView().findViewById<EditText>(R.id.newPassword).text.toString())) {
            requireView().findViewById<EditText>(R.id.newPassword).error = "Minimum 8 including special characters, capital/simple letters and numbers. e.g. #Pass888"
            valid = false
        }

        if (!isValidPassword(requireView().findViewById<EditText>(R.id.newPassword).text.toString())) {
            requireView().findViewById<EditText>(R.id.newPassword).error = "Minimum 8 including special characters, capital/simple letters and numbers. e.g. #Pass888"
            valid = false
        }

        // The mismatch error goes on the confirm field, not the new-password field.
        if (requireView().findViewById<EditText>(R.id.newPassword).text.toString() != (requireView().findViewById<EditText>(R.id.confirmPassword).text.toString())) {
            requireView().findViewById<EditText>(R.id.confirmPassword).error = "Password does not match the confirm password"
            valid = false
        }

        // With current, new and confirm all set to "#Pass888", the match check passes but this one
        // fails. newPassword then shows the "different" message.
        if ((requireView().findViewById<EditText>(R.id.newPassword).text.toString()) == requireView().findViewById<EditText>(R.id.currentPassword).text.toString()) {
            requireView().findViewById<EditText>(R.id.newPassword).error = "Your new password should be different from current password"
            valid = false
        }

        return valid
    }

    /**
     * Hooks the field's text-change callback so that any edit to it re-evaluates all three fields.
     */
    private fun validate(editText: EditText) {
        editText.afterTextChanged {
            changeButtonStatus(preValidateForm())
        }
    }

    /**
     * The enabled state and the green or disabled tint are always switched together, so the
     * button's look matches whether it can be pressed.
     */
    private fun changeButtonStatus(isValid: Boolean) {
        if (isValid) {
            requireView().findViewById<Button>(R.id.done_button).isEnabled = true
            requireView().findViewById<Button>(R.id.done_button).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.button_bg_green))
        } else {
            requireView().findViewById<Button>(R.id.done_button).isEnabled = false
            requireView().findViewById<Button>(R.id.done_button).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.button_bg_green_disable))
        }
    }

    companion object {
        val TAG: String = FragmentProfileBroadbandPassword::class.java.simpleName

        @JvmStatic
        fun newInstance() =
                FragmentProfileBroadbandPassword()
    }
}

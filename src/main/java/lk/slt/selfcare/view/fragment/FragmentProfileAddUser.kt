/*
 * Lets the user add another account to the app by signing in with its username and password, then
 * checking it against the stored account list. The work runs through event-bus callbacks: addUser
 * starts a login, onLoginSuccess asks for the subscriber's details, and onSubscriberSyncSuccess
 * stores the account unless it is already there. Failures from either request come in through
 * onFailure and are turned into messages. Tapping OK on the success message, which carries action
 * id 582, switches to the accounts screen.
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
import lk.slt.selfcare.model.account.User
import lk.slt.selfcare.model.authentication.AuthToken
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.model.request.LoginRequest
import lk.slt.selfcare.model.subscriberinfo.SubscriberInfo
import lk.slt.selfcare.util.config.AuthenticationHelper
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper
import lk.slt.selfcare.view.dialog.DialogCustomProgress

class FragmentProfileAddUser : FragmentBase() {

    /**
     * Set only when the host context implements OnFragmentInteractionListener, and cleared in
     * onDetach so the fragment keeps no reference to a detached activity.
     */
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_add_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both fields get the watcher, so an edit in either one re-checks whether both are
        // non-empty and enables or disables the add button.
        requireView().findViewById<EditText>(R.id.username).validate()
        requireView().findViewById<EditText>(R.id.password).validate()

        requireView().findViewById<Button>(R.id.addUser_button).setOnClickListener {
            addUser()
        }

        // IME_ACTION_DONE and IME_NULL (a hardware enter key) submit the form the same way as the
        // button; returning true consumes the key event.
        requireView().findViewById<EditText>(R.id.password).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                addUser()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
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

    @Subscribe
    fun onLoginSuccess(response: AuthToken) {
        // The username is read from the field when the token arrives, so the sync uses the field's
        // text at that moment.
        syncSubscriber("${requireView().findViewById<EditText>(R.id.username).text}")
    }

    @Subscribe
    fun onFailure(response: ErrorResponse) {
        handleBaseErrorResponses(response)
    }

    /**
     * A POST_AUTH failure shows a fixed wrong-credentials message with code 8401 instead of the
     * server's description. A subscriber-info failure passes on the server's code and description.
     * Any other type gets only the base handling.
     */
    override fun handleBaseErrorResponses(response: ErrorResponse) {
        super.handleBaseErrorResponses(response)
        when (response.type) {
            Constant.RESPONSE_TYPE_POST_AUTH -> {
                UiHelper.showMessage(requireContext(), 8401, Message("Failed To Add User", "Incorrect user name or password has been entered. Please try again."), null)
            }
            Constant.RESPONSE_TYPE_GET_SUBSCRIBER_INFO -> {
                UiHelper.showMessage(requireContext(), response.code, Message("Failed To Add User", response.description), null)
            }
        }
    }

    @Subscribe
    fun onSubscriberSyncSuccess(response: SubscriberInfo) {
        DialogCustomProgress.hideCustomDialog(requireActivity().supportFragmentManager)
        // The subscriber info is saved before the duplicate check, so it is written even when the
        // account turns out to be already added.
        SltApplication.instance.setSubscriberInfo(requireContext(), response)
        // The subscriber id is upper-cased before the check and before saving, so "ab123" is
        // stored as "AB123".
        val user = User(response.subscriberId.uppercase(), response.subscriberPackage)
        if (SltApplication.instance.isAccountAvailable(requireContext(), user)) {
            UiHelper.showMessage(requireContext(), -1, Message("Failed To Add User", "This user you trying to add, has already been added."), null)
        } else {
            SltApplication.instance.setAccount(requireContext(), user)
            // Only this message passes 582 with this fragment as the listener;
            // onMessagePositiveClick matches that id.
            UiHelper.showMessage(requireContext(), -1, Message("User Added", "User is added successfully to your account list", 582), this)
        }
    }

    override fun onMessagePositiveClick(actionId: Int) {
        super.onMessagePositiveClick(actionId)
        if (actionId == 582) {
            baseListener?.onSwitch(FragmentProfileAccounts.TAG)
        }
    }

    private fun addUser() {
        if (postValidateForm()) {
            // This progress dialog is hidden in onSubscriberSyncSuccess.
            DialogCustomProgress.showCustomDialog(requireActivity().supportFragmentManager)
            AuthenticationHelper.login(LoginRequest(requireView().findViewById<EditText>(R.id.username).text.toString(), requireView().findViewById<EditText>(R.id.password).text.toString()))
        } else {
            UiHelper.showMessage(requireContext(), -1, Message("Failed To Add User", "Please enter valid information for required fields. You may use the given sample formats."), null)
        }
    }

    /**
     * Used only for the button state, so it sets no field errors, unlike postValidateForm.
     */
    private fun validateForm(): Boolean {
        return requireView().findViewById<EditText>(R.id.username).text.toString().isNotEmpty() && requireView().findViewById<EditText>(R.id.password).text.toString().isNotEmpty()
    }

    /**
     * Both checks always run, so if both fields are empty each one gets its own error in a single
     * attempt.
     */
    private fun postValidateForm(): Boolean {
        var status = true
        if (requireView().findViewById<EditText>(R.id.username).text.toString().isEmpty()) {
            requireView().findViewById<EditText>(R.id.username).error = "This is a required field."
            status = false
        }
        if (requireView().findViewById<EditText>(R.id.password).text.toString().isEmpty()) {
            requireView().findViewById<EditText>(R.id.password).error = "This is a required field."
            status = false
        }
        return status
    }

    // Re-evaluates the add button state whenever the field's text changes
    private fun EditText.validate() {
        this.afterTextChanged {
            changeButtonStatus(validateForm())
        }
    }

    private fun changeButtonStatus(isValid: Boolean) {
        // Enabled and tint change together, so the button's colour shows whether it can be
        // pressed.
        if (isValid) {
            requireView().findViewById<Button>(R.id.addUser_button).isEnabled = true
            requireView().findViewById<Button>(R.id.addUser_button).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.button_bg_green))
        } else {
            requireView().findViewById<Button>(R.id.addUser_button).isEnabled = false
            requireView().findViewById<Button>(R.id.addUser_button).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.button_bg_green_disable))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = FragmentProfileAddUser()

        /**
         * The class's simple name, used to identify this screen, in the same way
         * FragmentProfileAccounts.TAG is passed to onSwitch.
         */
        val TAG = FragmentProfileAddUser::class.java.simpleName
    }
}

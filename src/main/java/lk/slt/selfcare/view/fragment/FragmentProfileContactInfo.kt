/*
 * Shows the subscriber's email and mobile number for editing and sends the edited values as a
 * contact update. The fields are prefilled from the stored subscriber info. The done button is
 * enabled only while both fields are non-empty, and formats are checked only on submit. A progress
 * dialog is shown before the update request and hidden only after the subscriber info is synced
 * again. The Otto-subscribed handlers chain these steps: update success, then resync, then store
 * the new info and show a message whose positive click returns to the profile screen.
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
import lk.slt.selfcare.model.request.UpdateContactRequest
import lk.slt.selfcare.model.subscriberinfo.SubscriberInfo
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper
import lk.slt.selfcare.view.dialog.DialogCustomProgress

class FragmentProfileContactInfo : FragmentBase() {

    private var listener: OnFragmentInteractionListener? = null
    /**
     * Default text for the completion message, replaced by the server's message once the update
     * succeeds and shown only after the resync finishes.
     */
    private var message: Message = Message("Updating Completed")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_contact_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.done_button).setOnClickListener {
            updateContactInfo()
        }
        // Both prefills use getSubscriberInfo with a non-null assertion, so opening this screen
        // with no stored subscriber info throws.
        view.findViewById<EditText>(R.id.email).setText(SltApplication.instance.getSubscriberInfo(context!!)!!.email)
        view.findViewById<EditText>(R.id.mobile).setText(SltApplication.instance.getSubscriberInfo(context!!)!!.phone)
        validate(view.findViewById<EditText>(R.id.email))
        validate(view.findViewById<EditText>(R.id.mobile))

        // Pressing the keyboard's done action, or an action reported as IME_NULL, submits the same
        // way as the button; returning true marks the action as handled.
        view.findViewById<EditText>(R.id.mobile).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                updateContactInfo()
                true
            } else {
                false
            }
        }
    }

    /**
     * Keeps the server's message and description for later display, then syncs the subscriber so
     * the stored copy picks up the new email and mobile.
     */
    @Subscribe
    fun onUpdateContactSuccess(response: SuccessResponse) {
        message = Message(response.message, response.description)
        syncSubscriber()
    }

    /**
     * The progress dialog shown in updateContactInfo is hidden here rather than on update success,
     * so it stays up across both the update and the resync.
     */
    @Subscribe
    fun onSubscriberSyncSuccess(response: SubscriberInfo) {
        DialogCustomProgress.hideCustomDialog(activity!!.supportFragmentManager)
        SltApplication.instance.setSubscriberInfo(context!!, response)
        // Tags the message with 576 so that onMessagePositiveClick can recognise it and navigate
        // back to the profile.
        message.actionId = 576
        UiHelper.showMessage(context!!, -1, message, this)
    }

    @Subscribe
    fun onFailure(response: ErrorResponse) {
        handleBaseErrorResponses(response)
    }

    /**
     * Base handling runs first. Only the subscriber-info and update-contact response types
     * additionally show the server's message with its code, and other types get the base handling
     * alone.
     */
    override fun handleBaseErrorResponses(response: ErrorResponse) {
        super.handleBaseErrorResponses(response)
        when (response.type) {
            Constant.RESPONSE_TYPE_GET_SUBSCRIBER_INFO -> {
                UiHelper.showMessage(context!!, response.code, Message(response.message, response.description), null)
            }
            Constant.RESPONSE_TYPE_POST_UPDATE_CONTACT -> {
                UiHelper.showMessage(context!!, response.code, Message(response.message, response.description), null)
            }
        }
    }

    override fun onMessagePositiveClick(actionId: Int) {
        super.onMessagePositiveClick(actionId)
        // Only the message tagged 576 by onSubscriberSyncSuccess switches to FragmentProfile,
        // while any other id gets only the base behaviour.
        if (actionId == 576) {
            baseListener?.onSwitch(FragmentProfile.TAG)
        }
    }

    /**
     * postValidateForm also marks each invalid field with an error before this branch is chosen.
     */
    private fun updateContactInfo() {
        if (postValidateForm()) {
            DialogCustomProgress.showCustomDialog(activity!!.supportFragmentManager)
            // The request pairs the active account's userName with the current field text, and the
            // non-null assertion throws if no active account or userName is stored.
            SltCoreApiService.requestUpdateContact(
                    UpdateContactRequest(
                            SltApplication.instance.getActiveAccount(context!!)?.userName!!,
                            view!!.findViewById<EditText>(R.id.email).text.toString(),
                            view!!.findViewById<EditText>(R.id.mobile).text.toString()
                    )
            );
        } else {
            // Shown in addition to the per-field errors set by postValidateForm.
            UiHelper.showMessage(
                context!!, -1,
                Message(
                    "Failed To Update",
                    "Please enter valid information for required fields. You may use the given sample formats."
                ), null
            )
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
    }

    /**
     * Checks only that both fields are non-empty, and this result drives the done button state.
     * For example, "a" and "1" pass here but can still fail postValidateForm.
     */
    private fun preValidateForm(): Boolean {
        return view!!.findViewById<EditText>(R.id.email).text.toString().isNotEmpty() &&
                view!!.findViewById<EditText>(R.id.mobile).text.toString().isNotEmpty()
    }

    private fun validate(editText: EditText) {
        editText.afterTextChanged {
            changeButtonStatus(preValidateForm())
        }
    }

    /**
     * Each check is computed into its own variable before they are combined, so both fields get
     * their error text even when the first one fails. For example, a bad email and a bad mobile
     * produce two marked fields and a false result.
     */
    private fun postValidateForm(): Boolean {
        val isEmailValid = if (!isValidEmail(view!!.findViewById<EditText>(R.id.email).text.toString())) {
            view!!.findViewById<EditText>(R.id.email).error = "Correct format is, email@gmail.com"
            false
        } else {
            true
        }
        val isMobileValid =
            if (!isValidMobile(view!!.findViewById<EditText>(R.id.mobile).text.toString())) {
                view!!.findViewById<EditText>(R.id.mobile).error = "Correct formats are, 0791234567 / 791234567"
                false
            } else {
                true
            }

        return isEmailValid && isMobileValid
    }

    /**
     * The enabled state and the background tint change together, so a disabled button always shows
     * the disabled green colour.
     */
    private fun changeButtonStatus(isValid: Boolean) {
        if (isValid) {
            view!!.findViewById<Button>(R.id.done_button).isEnabled = true
            view!!.findViewById<Button>(R.id.done_button).backgroundTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.button_bg_green
                        )
                    )
        } else {
            view!!.findViewById<Button>(R.id.done_button).isEnabled = false
            view!!.findViewById<Button>(R.id.done_button).backgroundTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.button_bg_green_disable
                        )
                    )
        }
    }

    companion object {
        val TAG: String = FragmentProfileContactInfo::class.java.simpleName

        @JvmStatic fun newInstance() =
            FragmentProfileContactInfo()
    }
}

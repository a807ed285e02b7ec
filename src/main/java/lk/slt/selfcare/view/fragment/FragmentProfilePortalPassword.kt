/*
 * A fragment screen where the signed-in user changes their portal password. Text watchers on the
 * three fields enable or disable the done button as fields become empty or filled. Pressing done,
 * or the keyboard action on the confirm field, runs a stricter check, shows a progress dialog and
 * sends an update request built from the active account's user name. Replies arrive on Otto
 * `@Subscribe` handlers: a portal-password success shows a message tagged 577, and closing that
 * message either way logs the user out, while a matching error shows a message with no callback.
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
import lk.slt.selfcare.util.config.AuthenticationHelper
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper
import lk.slt.selfcare.view.dialog.DialogCustomProgress

class FragmentProfilePortalPassword : FragmentBase() {
    private var listener: OnFragmentInteractionListener? = null

    companion object {

        @JvmStatic
        fun newInstance() = FragmentProfilePortalPassword()

        val TAG: String = FragmentProfilePortalPassword::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_portal_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button and the keyboard action both go through `updatePortalPassword`, so the full
        // validation runs before any request is sent.
        view.findViewById<Button>(R.id.done_button).setOnClickListener {
            updatePortalPassword()
        }

        // Each watcher rechecks all three fields, not just the edited one, so the button state
        // always reflects the whole form after any edit.
        validate(view.findViewById<EditText>(R.id.currentPassword))
        validate(view.findViewById<EditText>(R.id.newPassword))
        validate(view.findViewById<EditText>(R.id.confirmPassword))

        view.findViewById<EditText>(R.id.confirmPassword).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                // `IME_NULL` covers a hardware Enter key. Returning true consumes the event so the
                // keyboard does not also handle it.
                EditorInfo.IME_ACTION_DONE, EditorInfo.IME_NULL -> {
                    updatePortalPassword()

                    true
                }
                else -> false
            }
        }
    }

    @Subscribe
    fun onUpdatePasswordSuccess(response: SuccessResponse){
        // The bus delivers every `SuccessResponse` to this subscriber, so the type check keeps
        // only replies to the portal-password request.
        if(response.type == Constant.RESPONSE_TYPE_POST_PORTAL_PASSWORD){
            DialogCustomProgress.hideCustomDialog(activity!!.supportFragmentManager)

            // Action id 577 links this message to `onMessagePositiveClick` and
            // `onMessageDismissal`, which log the user out after a successful change.
            val message = Message(response.message, response.description, 577)
            UiHelper.showMessage(context!!, response.code, message, this)
        }
    }

    @Subscribe
    fun onFailure(response: ErrorResponse) {
        handleBaseErrorResponses(response)
    }

    /**
     * The base class handles common errors first. Only the portal-password type adds a message
     * here, and its null callback means closing it causes no logout.
     */
    override fun handleBaseErrorResponses(response: ErrorResponse) {
        super.handleBaseErrorResponses(response)
        var message: Message? = null

        when(response.type){
            Constant.RESPONSE_TYPE_POST_PORTAL_PASSWORD -> message = Message(response.message, response.description)
        }
        if(message != null) {
            UiHelper.showMessage(context!!, response.code, message, null)
        }
    }

    /**
     * Only 577 is acted on. Unlike dismissal, this path also calls the base implementation first.
     */
    override fun onMessagePositiveClick(actionId: Int) {
        super.onMessagePositiveClick(actionId)
        when(actionId){
            577 ->{
                AuthenticationHelper.logout(activity!!)
            }
        }
    }
    override fun onMessageDismissal(actionId: Int) {
        when(actionId){
            577 ->{
                AuthenticationHelper.logout(activity!!)
            }
        }
    }

    /**
     * The listener is set only when the host implements the empty interface; otherwise it stays
     * null. `onDetach` clears it.
     */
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

    private fun updatePortalPassword(){
        if(postValidateForm()){
            DialogCustomProgress.showCustomDialog(activity!!.supportFragmentManager)
            // The `!!` throws if there is no active account or its user name is null.
            val userName = SltApplication.instance.getActiveAccount(context!!)?.userName!!
            SltCoreApiService.requestUpdatePortalPassword(
                    UpdatePasswordRequest(userName, view!!.findViewById<EditText>(R.id.currentPassword).text.toString(), view!!.findViewById<EditText>(R.id.newPassword).text.toString())
            )
        }else {
            val message = Message("Failed To Update", "Please enter valid information for required fields. You may use the given sample formats.")
            UiHelper.showMessage(context!!, -1, message, null)
        }
    }

    /**
     * This only checks that the fields are non-empty. It drives the button state, while
     * `postValidateForm` gates the request.
     */
    private fun preValidateForm(): Boolean {
        return (view!!.findViewById<EditText>(R.id.currentPassword).text.toString().isNotEmpty() && view!!.findViewById<EditText>(R.id.newPassword).text.toString().isNotEmpty() && view!!.findViewById<EditText>(R.id.confirmPassword).text.toString().isNotEmpty())
    }

    /**
     * Every check runs without returning early, so each failing field gets its error. For example,
     * current "abc", new "abc" and confirm "abd" fail three checks. The final check overwrites any
     * error already set on the new-password field, so it shows the "should be different" text.
     */
    private fun postValidateForm(): Boolean {
        var condition = true

        if(view!!.findViewById<EditText>(R.id.currentPassword).text.toString().isEmpty()){
            view!!.findViewById<EditText>(R.id.currentPassword).error = "This is a required field."
            condition = false
        }

        // `isValidPassword` is defined outside this class; the error text describes the expected
        // format.
        if(!isValidPassword(view!!.findViewById<EditText>(R.id.newPassword).text.toString())){
            view!!.findViewById<EditText>(R.id.newPassword).error = "Minimum 8 including special characters, capital/simple letters and numbers. e.g. #Pass888"
            condition = false
        }

        if(view!!.findViewById<EditText>(R.id.newPassword).text.toString() != view!!.findViewById<EditText>(R.id.confirmPassword).text.toString()){
            view!!.findViewById<EditText>(R.id.confirmPassword).error = "Password does not match the confirm password"
            condition = false
        }

        if(view!!.findViewById<EditText>(R.id.newPassword).text.toString() == view!!.findViewById<EditText>(R.id.currentPassword).text.toString()){
            view!!.findViewById<EditText>(R.id.newPassword).error = "Your new password should be different from current password"
            condition = false
        }

        return condition
    }

    /**
     * `afterTextChanged` is an extension on `EditText` that is not defined in this class; here it
     * re-evaluates the button after each edit.
     */
    private fun validate(editText: EditText) {
        editText.afterTextChanged {
            changeButtonStatus(preValidateForm())
        }
    }

    /**
     * The enabled flag and the background tint change together, so a disabled button always shows
     * the disabled green.
     */
    private fun changeButtonStatus(isValid: Boolean){

        if(isValid){
            view!!.findViewById<Button>(R.id.done_button).isEnabled = true
            view!!.findViewById<Button>(R.id.done_button).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.button_bg_green))
        } else {
            view!!.findViewById<Button>(R.id.done_button).isEnabled = false
            view!!.findViewById<Button>(R.id.done_button).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.button_bg_green_disable))
        }
    }
}

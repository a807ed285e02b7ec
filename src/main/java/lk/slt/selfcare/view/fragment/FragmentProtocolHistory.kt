/*
 * Shows a user's protocol usage for one date in a paged view, requesting it on the first view
 * creation and reusing the built adapter on later ones. onViewCreated either asks
 * SltCoreApiService for the active account's history or reattaches the kept adapter and redraws
 * the title. Replies arrive through the Otto @Subscribe handlers: a non-empty ProtocolHistory is
 * assembled into a DetailReportDTO and shown by updateUI, while an empty reply leads back to the
 * monthly usage fragment. An error reply first gets the base handling, and a protocol-history
 * error adds a message whose positive action also leads back there.
 */
package lk.slt.selfcare.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.squareup.otto.Subscribe

import lk.slt.selfcare.R
import lk.slt.selfcare.SltApplication
import lk.slt.selfcare.adapter.AdapterProtocolHistoryPager
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dto.DetailReportDTO
import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.model.protocolhistory.ProtocolHistory
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.util.component.CustomViewPager
import lk.slt.selfcare.util.config.Assembler
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper

/**
 * The fragment based view that contains the user protocol informations.
 */
class FragmentProtocolHistory : FragmentBase() {
    /**
     * this interface must implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener
    /**
     * Set by newInstance(String) before the first request, then replaced in updateUI by the date
     * the reply carries, so a recreated view's title shows the server's date.
     */
    private var requestedDate: String = ""
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Stays null until a valid reply arrives; onViewCreated uses this null check to choose between
     * a new request and reusing the existing pages.
     */
    private var protocolHistoryAdapter: AdapterProtocolHistoryPager?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_protocol_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment object can outlive its view, so a second onViewCreated skips the network
        // call and rebinds the adapter to the new ViewPager.
        if(protocolHistoryAdapter == null){
            baseListener?.onRequestProgress(true);
            // An empty requestedDate, as left by the no-argument newInstance(), is passed
            // unchanged. The reply arrives later through onProtocolHistoryResponse or onFailure,
            // not as a return value.
            SltCoreApiService.requestProtocolHistory(SltApplication.instance.getActiveAccount(context!!)!!.userName,requestedDate)

        }else{
            val viewPager = requireView().findViewById<CustomViewPager>(R.id.usage_viewPager)
            viewPager.adapter = protocolHistoryAdapter
            val titleTextView = requireView().findViewById<TextView>(R.id.title_textView)
            titleTextView.text = String.format(context?.getString(R.string.fragmentProtocolHistory_header).toString(), requestedDate)



        }
    }

    /**
     * Turns the progress indicator off, then keeps both the adapter and the date in fields so the
     * else branch of onViewCreated can rebuild the same screen.
     */
    private fun updateUI(response: DetailReportDTO) {
        baseListener?.onRequestProgress(false)

        protocolHistoryAdapter = AdapterProtocolHistoryPager(response.protocols,context!!)
        val viewPager = requireView().findViewById<CustomViewPager>(R.id.usage_viewPager)
        viewPager.adapter = protocolHistoryAdapter
        requestedDate =  response.date
        val titleTextView = requireView().findViewById<TextView>(R.id.title_textView)
        titleTextView.text = String.format(context?.getString(R.string.fragmentProtocolHistory_header).toString(), response.date)


    }

    /**
     * Rejects the reply only when download, upload and total are all empty; for example, an empty
     * download and upload with a non-empty total still counts as valid.
     */
    private fun isResponseValid(response: ProtocolHistory): Boolean {
        return !(response.download.isEmpty() && response.upload.isEmpty() && response.total.isEmpty())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is only kept when the host implements the interface; otherwise it stays
        // null.
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    @Subscribe
    @Throws(Throwable::class)
    fun onProtocolHistoryResponse(response: ProtocolHistory) {
        if (isResponseValid(response)) {
            updateUI(Assembler.assembleProtocolHistory(response))
        } else {
            // Progress is stopped before the toast and the switch, because updateUI is not reached
            // on this path.
            baseListener?.onRequestProgress(false)
            Toast.makeText(context,"The requested content is not available!",Toast.LENGTH_LONG).show()
            baseListener?.onSwitch(FragmentUsageMonthly.TAG);
        }
    }

    @Subscribe
    fun onFailure(response: ErrorResponse) {
        handleBaseErrorResponses(response)
    }

    override fun handleBaseErrorResponses(response: ErrorResponse) {
        // The base handling runs first for every error; the protocol-history message is only added
        // for this request's error type.
        super.handleBaseErrorResponses(response)

        // Error type 868 is shown as a message whose positive action (579) returns to the monthly usage view
        if (response.type == Constant.RESPONSE_TYPE_GET_PROTOCOL_HISTORY) {
            UiHelper.showMessage(
                context!!,
                response.code,
                Message(response.message, response.description, 579),
                this
            )
        }
    }

    override fun onMessagePositiveClick(actionId: Int) {
        super.onMessagePositiveClick(actionId)
        // Matches the action id passed in handleBaseErrorResponses; any other id gets only the
        // base handling.
        if (actionId == 579) {
            baseListener?.onSwitch(FragmentUsageMonthly.TAG);
        }
    }

    companion object {
        val TAG: String = FragmentProtocolHistory::class.java.simpleName
        @JvmStatic
        fun newInstance() =
            FragmentProtocolHistory()
        /**
         * apply sets the plain field directly on the new instance, so this date is what
         * onViewCreated sends with the first request.
         */
        fun newInstance(requestedDate: String) =
            FragmentProtocolHistory().apply {
                this.requestedDate=requestedDate
            }
    }
}

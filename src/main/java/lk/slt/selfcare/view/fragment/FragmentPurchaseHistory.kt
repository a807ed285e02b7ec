/*
 * Shows the active account's purchases for a chosen date range as a list. On first view it asks
 * the service for the allowed history period. The bus then delivers TimePeriod to
 * onTimePeriodSuccess, which stores both bounds and requests purchases for the whole period.
 * PurchaseDetails arrives at onPurchaseHistorySuccess, which assembles and renders the list. The
 * from and to buttons open a calendar, and a picked date replaces one bound and requests history
 * again. timePeriod, fromTime and toTime are shared by these paths; updateUI and onDateSelected
 * dereference them with !!, so they throw unless the time period has arrived first.
 */
package lk.slt.selfcare.view.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.squareup.otto.Subscribe

import java.util.Date

import lk.slt.selfcare.R
import lk.slt.selfcare.SltApplication
import lk.slt.selfcare.adapter.AdapterPurchasedDataList
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.model.dto.PurchaseVolume
import lk.slt.selfcare.model.purchasehistory.PurchaseDetails
import lk.slt.selfcare.model.purchasehistory.TimePeriod
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.util.config.Assembler
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.Messenger
import lk.slt.selfcare.util.config.UiHelper
import lk.slt.selfcare.util.listener.CalendarCallback

class FragmentPurchaseHistory : FragmentBase(), CalendarCallback {

    private var listener: OnFragmentInteractionListener? = null

    private var mPurchasesListAdapter: AdapterPurchasedDataList? = null
    /**
     * Holds the last assembled list. When it is non-null, onViewCreated renders it again instead
     * of starting a new request, so a recreated view keeps its data.
     */
    private var mPurchases: List<PurchaseVolume>? = null
    /**
     * Set only in onTimePeriodSuccess. Its dateformat formats both bounds, for requests and for
     * the button labels.
     */
    private var timePeriod: TimePeriod? = null
    /**
     * The range bounds start as the period's start and end dates, then each is replaced by the
     * date picked from its button.
     */
    private var fromTime: Date? = null
    private var toTime: Date? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_purchase_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.purchasedList_recyclerView)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        // Only the first load goes to the network, and it starts with the time period because
        // every purchase request needs its dates and format.
        if (mPurchases == null) {
            baseListener?.onRequestProgress(true)
            SltCoreApiService.requestHistoryTimePeriod()
        } else {
            updateUI(mPurchases!!)
        }

        requireView().findViewById<Button>(R.id.from_button).setOnClickListener {
            try {
                activateButton(requireView().findViewById<Button>(R.id.from_button))
                // The from picker gets the current from date, the period and the to date. The
                // catch makes the click do nothing further while the context or timePeriod is
                // null, for example before the time period has arrived.
                Messenger.showCalendar(context!!, fromTime, timePeriod!!, ACTION_REQUEST_FROM_DATE, this, toTime)
            } catch (e: NullPointerException) {
            }
        }


        requireView().findViewById<Button>(R.id.to_button).setOnClickListener {
            try {
                activateButton(requireView().findViewById<Button>(R.id.to_button))
                // This mirrors the from button: the to date is the current value and the from date
                // is passed by name.
                Messenger.showCalendar(context!!, toTime, timePeriod!!, ACTION_REQUEST_TO_DATE, this, fromTime = fromTime)
            } catch (e: NullPointerException) {

            }
        }
    }

    @Subscribe
    fun onTimePeriodSuccess(response: TimePeriod) {
        timePeriod = response

        // The dates are parsed with the format the server supplies, and the same pattern formats
        // them back for later requests.
        fromTime = UiHelper.parseDate(response.startdate, response.dateformat)
        toTime = UiHelper.parseDate(response.enddate, response.dateformat)

        // The first request sends the response's raw date strings unchanged, covering the whole
        // allowed period.
        requestPurchaseHistory(response.startdate, response.enddate)
    }

    @Subscribe
    fun onPurchaseHistorySuccess(response: PurchaseDetails) {
        baseListener?.onRequestProgress(false)

        // The list is stored before rendering so that a later view recreation can reuse it.
        mPurchases = Assembler.assemblePurchaseHistoryList(response)
        updateUI(mPurchases!!)
    }

    @Subscribe
    fun onFailure(response: ErrorResponse) {
        handleBaseErrorResponses(response)
    }

    override fun handleBaseErrorResponses(response: ErrorResponse) {
        super.handleBaseErrorResponses(response)
        // Both request types show the server's message and description. Other types get only the
        // base handling.
        when (response.type) {
            Constant.RESPONSE_TYPE_GET_PURCHASE_DETAILS -> UiHelper.showMessage(context!!, response.code, Message(response.message, response.description), null)
            Constant.RESPONSE_TYPE_GET_HISTORY_TIME_PERIOD -> UiHelper.showMessage(context!!, response.code, Message(response.message, response.description), null)
        }
    }

    /**
     * Only the bound for the returned action changes, and both are then formatted and sent. For
     * example, picking a new from date keeps the current to date.
     */
    override fun onDateSelected(date: Date, actionId: Int) {
        resetButtonColors()
        when (actionId) {
            ACTION_REQUEST_FROM_DATE -> {
                fromTime = date
                requestPurchaseHistory(UiHelper.formatDate(fromTime!!, timePeriod!!.dateformat), UiHelper.formatDate(toTime!!, timePeriod!!.dateformat))
            }

            ACTION_REQUEST_TO_DATE -> {
                toTime = date
                requestPurchaseHistory(UiHelper.formatDate(fromTime!!, timePeriod!!.dateformat), UiHelper.formatDate(toTime!!, timePeriod!!.dateformat))
            }
        }
    }

    override fun onDatePickerCanceled() {
        resetButtonColors()
    }

    /**
     * An empty list shows the no-data text and hides the list, and a non-empty list does the
     * reverse.
     */
    private fun updateUI(purchases: List<PurchaseVolume>) {
        if (purchases.isEmpty()) {
            requireView().findViewById<TextView>(R.id.noData_textView).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.purchasedList_recyclerView).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.noData_textView).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.purchasedList_recyclerView).visibility = View.VISIBLE
        }

        // A new adapter is built on every call, and its item clicks do nothing.
        mPurchasesListAdapter = AdapterPurchasedDataList(purchases) { _ -> }
        requireView().findViewById<RecyclerView>(R.id.purchasedList_recyclerView)?.adapter = mPurchasesListAdapter

        val periodStart = UiHelper.formatDate(fromTime!!, timePeriod!!.dateformat)
        val periodEnd = UiHelper.formatDate(toTime!!, timePeriod!!.dateformat)

        // The string resources are used as format patterns, with the formatted date inserted.
        requireView().findViewById<Button>(R.id.from_button).text = context?.getString(R.string.fragmentPurchaseHistory_from).toString().format(periodStart)
        requireView().findViewById<Button>(R.id.to_button).text = context?.getString(R.string.fragmentPurchaseHistory_to).toString().format(periodEnd)
    }

    private fun resetButtonColors() {
        // Any exception is swallowed, so a reset that runs without a view or context changes
        // nothing.
        try {
            requireView().findViewById<Button>(R.id.from_button).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.app_white))
            requireView().findViewById<Button>(R.id.to_button).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.app_white))
            requireView().findViewById<Button>(R.id.from_button).setTextColor(ContextCompat.getColor(context!!, R.color.text_blue))
            requireView().findViewById<Button>(R.id.to_button).setTextColor(ContextCompat.getColor(context!!, R.color.text_blue))
        } catch (e: Exception) {

        }
    }

    /**
     * The green background and white text mark the button whose calendar is open, until
     * resetButtonColors runs on a pick or a cancel.
     */
    private fun activateButton(button: Button) {
        button.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.button_bg_green))
        button.setTextColor(ContextCompat.getColor(context!!, R.color.text_white))
    }

    private fun requestPurchaseHistory(startDate: String, endDate: String) {
        baseListener?.onRequestProgress(true)
        // This needs an attached context and an active account with a user name, or it throws. The
        // result comes back through onPurchaseHistorySuccess or onFailure.
        SltCoreApiService.requestPurchaseHistory(SltApplication.instance.getActiveAccount(context!!)?.userName!!, startDate, endDate)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is kept only when the host implements the interface; otherwise it stays
        // null.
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
        val TAG: String = FragmentPurchaseHistory::class.java.simpleName
        /**
         * These action ids go to the calendar and come back in onDateSelected to tell which bound
         * was picked.
         */
        const val ACTION_REQUEST_FROM_DATE = 115
        const val ACTION_REQUEST_TO_DATE = 116

        @JvmStatic
        fun newInstance(): FragmentPurchaseHistory {
            return FragmentPurchaseHistory()
        }
    }

}

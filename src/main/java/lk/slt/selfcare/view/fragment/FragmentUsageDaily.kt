/*
 * Shows the per-day usage entries passed to newInstance as a list, or a no-data text when that
 * list is empty. The list is set on the instance before it is attached. onViewCreated then picks
 * which of the two views to show and builds the list adapter. The adapter's click callback either
 * asks the host activity for that date's protocol history or shows a permission message. A
 * positive answer to that message switches to the profile screen through baseListener.
 */
package lk.slt.selfcare.view.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import lk.slt.selfcare.R
import lk.slt.selfcare.SltApplication
import lk.slt.selfcare.adapter.AdapterDailyUsageList
import lk.slt.selfcare.model.dto.DailyUsageDTO
import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.util.config.UiHelper

class FragmentUsageDaily : FragmentBase() {
    companion object {
        val TAG = FragmentUsageDaily::class.java.simpleName

        /**
         * The list is assigned straight to the field rather than put in an arguments bundle, so it
         * lives only on this instance; retainInstance in onCreate is what keeps it across
         * rotation.
         */
        @JvmStatic fun newInstance(dailyUsagesList: List<DailyUsageDTO>) : FragmentUsageDaily {
            val daily = FragmentUsageDaily()
            daily.dailyUsagesList = dailyUsagesList
            return daily
        }
    }

    private lateinit var mDailyUsageListAdapter: AdapterDailyUsageList
    /**
     * Defaults to empty, so an instance built without newInstance shows the no-data text.
     */
    private var dailyUsagesList: List<DailyUsageDTO> = emptyList()

    private var listener: OnInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Retain data across orientation changes.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_usage_daily, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A non-empty list hides the no-data text and shows the list; an empty one does the
        // reverse.
        if (dailyUsagesList.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.noData_textView).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.dailyUsageList_recyclerView).visibility = View.VISIBLE
            mDailyUsageListAdapter = AdapterDailyUsageList(dailyUsagesList) {
                 // Clicks on entries flagged as errors do nothing.
                 if (!it.isError) {
                    // Both !! assume a context is attached and subscriber info is stored; if
                    // either is null, the click throws.
                    val subscriberInfo = SltApplication.instance.getSubscriberInfo(context!!)!!
                    // With the protocolReport privilege, the clicked date goes to the host
                    // activity. If the host does not implement OnInteractionListener, listener is
                    // null and nothing happens. Without the privilege, a message tagged 574 is
                    // shown, and onMessagePositiveClick matches that tag.
                    if (subscriberInfo.priviledges.protocolReport) listener?.loadProtocolHistory(it.date)
                    else UiHelper.showMessage(context!!, -1, Message("Insufficient Permissions", "Detailed report facility is currently disabled. Do you want to navigate to Profile screen and enable it?", 574, "yes", "no"), this@FragmentUsageDaily)
                }
            }
            requireView().findViewById<RecyclerView>(R.id.dailyUsageList_recyclerView)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.dailyUsageList_recyclerView)?.adapter = mDailyUsageListAdapter
        } else {
            requireView().findViewById<TextView>(R.id.noData_textView).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.dailyUsageList_recyclerView).visibility = View.GONE

        }
    }

    /**
     * Only action 574, from the permission message, switches to the profile screen; any other id
     * gets just the base handling.
     */
    override fun onMessagePositiveClick(actionId: Int) {
        super.onMessagePositiveClick(actionId)
        when (actionId) {
            574 -> baseListener?.onSwitch(FragmentProfile.TAG)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is kept only when the host context implements the interface.
        if (context is OnInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnInteractionListener {
        fun loadProtocolHistory(date: String)
    }
}

/*
 * Shows daily usage for the current billing period and two earlier ones as three tabs in a
 * ViewPager. onViewCreated sends three detail-usage requests. The Otto @Subscribe handlers then
 * receive the responses, and each one puts a FragmentUsageDaily into its slot of the fragments
 * array. updateUI builds the pager adapter only once all three slots are filled, so the progress
 * indicator stays on until the last response arrives, in whatever order they come. An error from
 * the current-period request shows a message, and a positive answer to it switches to the usage
 * summary screen.
 */
package lk.slt.selfcare.view.fragment

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.squareup.otto.Subscribe

import lk.slt.selfcare.R
import lk.slt.selfcare.SltApplication
import lk.slt.selfcare.adapter.AdapterAccountPager
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.detailusage.DetailUsageCurrent
import lk.slt.selfcare.model.detailusage.DetailUsageHolder
import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.util.config.Assembler
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper

class FragmentUsageMonthly : FragmentBase() {

    companion object {
        val TAG = FragmentUsageMonthly::class.java.simpleName

        @JvmStatic
        fun newInstance(): FragmentUsageMonthly = FragmentUsageMonthly()
    }

    private var listener: OnFragmentInteractionListener? = null

    private lateinit var mAccountsPagerAdapter: AdapterAccountPager

    /**
     * These are the labels for tabs 1 and 2; they are replaced only when the current-period
     * response names both periods.
     */
    private var mPrevious1Text = "PREVIOUS"
    private var mPrevious2Text = "PREVIOUS"

    /**
     * Slot 0 holds the current period, and slots 1 and 2 hold the previous ones. Each starts as a
     * plain Fragment placeholder, and isAllFragmentsAvailable counts a slot as filled only after
     * it has been replaced by a FragmentUsageDaily.
     */
    private val fragments: Array<Fragment> = Array(3, { _ -> Fragment() })


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Retain data across orientation changes.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_usage_monthly, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Links the pager and the tabs both ways: swiping moves the tab indicator, and tapping a
        // tab moves the pager.
        requireView().findViewById<ViewPager>(R.id.container).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById<TabLayout>(R.id.fragmentMonthlyUsage_tabLayout)))
        requireView().findViewById<TabLayout>(R.id.fragmentMonthlyUsage_tabLayout).addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(requireView().findViewById<ViewPager>(R.id.container)))

        //Prevents double requests when rotating
        if (!::mAccountsPagerAdapter.isInitialized) {
            // This progress indicator is turned off only in updateUI, once all three slots are
            // filled.
            baseListener?.onRequestProgress(true)
            val userName = SltApplication.instance.getActiveAccount(context!!)!!.userName
            val billingDate = SltApplication.instance.getSubscriberInfo(context!!)!!.billingDate
            // The untyped request is for the current period and arrives as DetailUsageCurrent. The
            // two requests tagged with previous-period constants are told apart by the same
            // constants in onDetailUsagePreviousResponse.
            SltCoreApiService.requestDetailUsage(userName, billingDate)
            SltCoreApiService.requestDetailUsage(Constant.RESPONSE_TYPE_GET_DETAIL_USAGE_PREVIOUS_1, userName, billingDate)
            SltCoreApiService.requestDetailUsage(Constant.RESPONSE_TYPE_GET_DETAIL_USAGE_PREVIOUS_2, userName, billingDate)
        } else {
            updateUI()
        }
    }

    @Subscribe
    fun onDetailUsageCurrentResponse(response: DetailUsageCurrent) {
        val dto = Assembler.assembleDetailUsage(response)
        // Both labels are replaced together or not at all, so if one is empty, both tabs keep
        // "PREVIOUS".
        if (dto.previous_1.isNotEmpty() && dto.previous_2.isNotEmpty()) {
            mPrevious1Text = dto.previous_1
            mPrevious2Text = dto.previous_2
        }
        fragments[0] = FragmentUsageDaily.newInstance(dto.dailyUsages)
        updateUI()

    }

    @Subscribe
    fun onDetailUsagePreviousResponse(response: DetailUsageHolder) {
        when (response.type) {
            // A response whose type matches neither constant leaves the array unchanged, but
            // updateUI still runs.
            Constant.RESPONSE_TYPE_GET_DETAIL_USAGE_PREVIOUS_1 -> fragments[1] = FragmentUsageDaily.newInstance(Assembler.assembleDetailUsage(response.usageDetails).dailyUsages)
            Constant.RESPONSE_TYPE_GET_DETAIL_USAGE_PREVIOUS_2 -> fragments[2] = FragmentUsageDaily.newInstance(Assembler.assembleDetailUsage(response.usageDetails).dailyUsages)
        }
        updateUI()
    }

    @Subscribe
    fun onFailure(response: ErrorResponse) {
        handleBaseErrorResponses(response)
    }

    override fun handleBaseErrorResponses(response: ErrorResponse) {
        super.handleBaseErrorResponses(response)
        // Base handling runs for every error, but the message appears only for the current-period
        // request type. Its tag, 580, is the one onMessagePositiveClick checks.
        if (response.type == Constant.RESPONSE_TYPE_GET_DETAIL_USAGE) UiHelper.showMessage(context!!, response.code, Message(response.message, response.description, 580), this)
    }

    override fun onMessagePositiveClick(actionId: Int) {
        super.onMessagePositiveClick(actionId)
        if (actionId == 580) baseListener?.onSwitch(FragmentUsageSummary.TAG)
    }

    /**
     * Example: responses arrive in the order previous 2, current, previous 1. The first two calls
     * find a placeholder and return; the third builds the adapter. Any later call builds a fresh
     * adapter from the same array.
     */
    private fun updateUI() {
        if (isAllFragmentsAvailable()) {
            baseListener?.onRequestProgress(false)
            updatePreviousTexts()
            mAccountsPagerAdapter = AdapterAccountPager(fragments, childFragmentManager)
            requireView().findViewById<ViewPager>(R.id.container).adapter = mAccountsPagerAdapter
        }
    }

    private fun updatePreviousTexts() {
        try {
            // getTabAt with !! throws if the layout has fewer than three tabs; the catch then
            // leaves the labels as they were.
            requireView().findViewById<TabLayout>(R.id.fragmentMonthlyUsage_tabLayout).getTabAt(1)!!.text = mPrevious1Text
            requireView().findViewById<TabLayout>(R.id.fragmentMonthlyUsage_tabLayout).getTabAt(2)!!.text = mPrevious2Text
        } catch(e: Exception) {
        }
    }

    private fun isAllFragmentsAvailable(): Boolean {
        fragments.forEach {
            // Returns false at the first slot still holding a placeholder.
            if (it !is FragmentUsageDaily) return false
        }
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is kept only when the host context implements the interface.
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    fun onTabSelected() {
        TabLayout.ViewPagerOnTabSelectedListener(requireView().findViewById<ViewPager>(R.id.container))
    }

    interface OnFragmentInteractionListener {
        fun onPageChange()
    }
}

/*
 * Shows the active account's usage summary: a pager of usage volumes, the reported date and the
 * speed status. onViewCreated draws any summary kept from an earlier view. It then requests a new
 * one when none is kept or the application flagged a refresh, clearing the flag and showing the
 * progress bar. The response arrives on the bus, where Assembler turns it into a UsageSummaryDTO
 * that is kept and drawn. Failures go through the base handling, plus a message of their own for
 * usage summary errors.
 */
package lk.slt.selfcare.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.squareup.otto.Subscribe

import lk.slt.selfcare.R
import lk.slt.selfcare.SltApplication
import lk.slt.selfcare.adapter.AdapterUsageSummaryVolumePager
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.model.dto.UsageSummaryDTO
import lk.slt.selfcare.model.usage_summary.UsageSummary
import lk.slt.selfcare.net.service.SltCoreApiService
import lk.slt.selfcare.util.component.CustomViewPager
import lk.slt.selfcare.util.config.Assembler
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper

class FragmentUsageSummary : FragmentBase() {

    /**
     * Outlives the view, so a recreated view shows it without fetching again.
     */
    private var usageSummary: UsageSummaryDTO? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_usage_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.monthlyUsage_button).setOnClickListener {
            baseListener?.onSwitch(FragmentUsageMonthly.TAG)
        }
        usageSummary?.let { updateUI(it) }
        // Example: coming back with a kept summary and no flag shows it without a request. The
        // flag is cleared before the request, so one flag leads to one fetch.
        if (usageSummary == null || SltApplication.instance.hasRequestedRefresh) {
            SltApplication.instance.hasRequestedRefresh = false
            baseListener?.onRequestProgress(true)
            SltCoreApiService.requestUsageSummary(SltApplication.instance.getActiveAccount(requireContext())!!.userName)
        }
    }

    /**
     * Needs the view. It is called from onViewCreated and from the bus handler, which only runs
     * while resumed, when the view exists.
     */
    private fun updateUI(summary: UsageSummaryDTO) {
        requireView().findViewById<CustomViewPager>(R.id.usage_viewPager).adapter =
            AdapterUsageSummaryVolumePager(summary.usages, requireContext())
        requireView().findViewById<TextView>(R.id.reportedDate_textView).text =
            getString(R.string.fragmentUsageSummary_reportedDate, summary.reportedDate)
        requireView().findViewById<TextView>(R.id.speedStatus_textView).text = summary.speedStatus
    }

    @Subscribe
    fun onUsageSummaryResponse(response: UsageSummary) {
        baseListener?.onRequestProgress(false)
        val summary = Assembler.assembleUsageSummary(response)
        usageSummary = summary
        updateUI(summary)
    }

    @Subscribe
    fun onFailure(response: ErrorResponse) {
        handleBaseErrorResponses(response)
    }

    override fun handleBaseErrorResponses(response: ErrorResponse) {
        super.handleBaseErrorResponses(response)
        // Errors typed as usage summary failures get their own message after the shared handling;
        // all others get only the base handling.
        if (response.type == Constant.RESPONSE_TYPE_GET_USAGE_SUMMARY) {
            UiHelper.showMessage(requireContext(), response.code, Message(response.message, response.description), null)
        }
    }

    companion object {
        /**
         * The simple class name, used both as the fragment tag and as ActivityHome's cache key.
         */
        val TAG: String = FragmentUsageSummary::class.java.simpleName

        @JvmStatic
        fun newInstance() = FragmentUsageSummary()
    }
}

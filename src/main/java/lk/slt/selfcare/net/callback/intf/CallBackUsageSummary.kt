/*
 * Listener for ContUsageSumary.Callback: it gets the parsed UsageSummary on success or an
 * ErrorResponse on failure.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.usage_summary.UsageSummary

interface CallBackUsageSummary {

    fun onUsageSummarySuccess(usageSummary: UsageSummary)

    fun onUsageSummaryError(error: ErrorResponse)

}

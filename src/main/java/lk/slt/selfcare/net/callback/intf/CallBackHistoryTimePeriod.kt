/*
 * Listener pair for history time-period results: a TimePeriod on success, an ErrorResponse on
 * error.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.purchasehistory.TimePeriod

interface CallBackHistoryTimePeriod {

    fun onHistoryTimePeriodSuccess(timePeriod: TimePeriod)

    fun onHistoryTimePeriodError(error: ErrorResponse)

}

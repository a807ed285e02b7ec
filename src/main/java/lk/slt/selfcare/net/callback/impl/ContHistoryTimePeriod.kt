/*
 * Handles the reply to the purchase-history time-period request, handing the TimePeriod body to a
 * CallBackHistoryTimePeriod listener or, when the listener is null, posting it on BusManager.
 * onResponse and onFailure only classify the outcome, while handleSuccess and handleError pick the
 * destination, so changing where results go means editing just those two methods. HTTP failures
 * are converted with the history-time-period response type and the message "Service Not
 * Available".
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.purchasehistory.TimePeriod
import lk.slt.selfcare.net.callback.intf.CallBackHistoryTimePeriod
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant
import retrofit2.Call
import retrofit2.Response

class ContHistoryTimePeriod {

    class Callback(private var callback: CallBackHistoryTimePeriod?) : retrofit2.Callback<TimePeriod> {
        override fun onResponse(call: Call<TimePeriod>, response: Response<TimePeriod>) {
            if (response.isSuccessful) {
                handleSuccess(response, callback)
            } else {
                // For example, a 500 reply skips handleSuccess and reaches the listener's
                // onHistoryTimePeriodError, or the bus, as an ErrorResponse.
                handleError(ApiControllerSltCore.getErrorResponse(response, Constant.RESPONSE_TYPE_GET_HISTORY_TIME_PERIOD, "Service Not Available"), callback)
            }
        }

        override fun onFailure(call: Call<TimePeriod>, t: Throwable) {
            if (t is SocketTimeoutException) {
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            } else {
                handleError(ErrorResponse.noInternetErrorResponse, callback)
            }
        }

        private fun handleSuccess(response: Response<TimePeriod>, callback: CallBackHistoryTimePeriod?) {
            if (callback != null) {
                callback.onHistoryTimePeriodSuccess(response.body()!!)
            } else {
                BusManager.post(response.body()!!)
            }
        }

        private fun handleError(error: ErrorResponse, callback: CallBackHistoryTimePeriod?) {
            if (callback != null) {
                callback.onHistoryTimePeriodError(error)
            } else {
                BusManager.post(error)
            }
        }
    }
}

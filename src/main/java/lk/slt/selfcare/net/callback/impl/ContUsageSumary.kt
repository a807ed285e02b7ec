/*
 * Routes the result of a usage-summary request to a caller-supplied listener or, without one, to
 * BusManager. Retrofit's onResponse and onFailure both funnel into handleSuccess or handleError,
 * which post to the bus whenever the stored callback is null.
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.usage_summary.UsageSummary
import lk.slt.selfcare.net.callback.intf.CallBackUsageSummary
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant
import retrofit2.Call
import retrofit2.Response

class ContUsageSumary {

    /**
     * A null callback makes all outcomes go through BusManager.
     */
    class Callback(private var callback: CallBackUsageSummary?) : retrofit2.Callback<UsageSummary> {

        override fun onResponse(call: Call<UsageSummary>, response: Response<UsageSummary>) {
            // HTTP 2xx counts as success. Any other status, such as a 403, becomes an
            // ErrorResponse built with the usage-summary type constant and a default message.
            if (response.isSuccessful) {
                handleSuccess(response, callback)
            } else {
                handleError(ApiControllerSltCore.getErrorResponse(response, Constant.RESPONSE_TYPE_GET_USAGE_SUMMARY, "Service Not Available"), callback)
            }
        }

        override fun onFailure(call: Call<UsageSummary>, t: Throwable) {
            // Timeouts get their own error; every other throwable is reported as no internet.
            if (t is SocketTimeoutException) {
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            } else {
                handleError(ErrorResponse.noInternetErrorResponse, callback)
            }
        }

        private fun handleSuccess(response: Response<UsageSummary>, callback: CallBackUsageSummary?) {
            if (callback != null) {
                // A successful response must carry a body, since !! throws on null. Both targets
                // receive the same body object.
                callback.onUsageSummarySuccess(response.body()!!)
            } else {
                BusManager.post(response.body()!!)
            }
        }

        private fun handleError(error: ErrorResponse, callback: CallBackUsageSummary?) {
            if (callback != null) {
                callback.onUsageSummaryError(error)
            } else {
                BusManager.post(error)
            }
        }

    }

}

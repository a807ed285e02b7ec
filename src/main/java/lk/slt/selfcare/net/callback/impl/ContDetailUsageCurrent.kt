/*
 * Routes the current-period detail usage reply to a CallBackDetailUsageCurrent listener, or to
 * BusManager when the listener is null. On success, both branches pass the DetailUsageCurrent body
 * through unchanged. Failed HTTP replies are converted by ApiControllerSltCore using the
 * detail-usage response type and the message "Service Not Available". Network failures are split
 * into timeout and no-internet errors.
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.detailusage.DetailUsageCurrent
import lk.slt.selfcare.net.callback.intf.CallBackDetailUsageCurrent
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant
import retrofit2.Call
import retrofit2.Response

class ContDetailUsageCurrent {

    class Callback(private var callback: CallBackDetailUsageCurrent?) : retrofit2.Callback<DetailUsageCurrent> {
        override fun onResponse(call: Call<DetailUsageCurrent>, response: Response<DetailUsageCurrent>) {
            if (response.isSuccessful) {
                handleSuccess(response, callback)
            } else {
                handleError(ApiControllerSltCore.getErrorResponse(response, Constant.RESPONSE_TYPE_GET_DETAIL_USAGE, "Service Not Available"), callback)
            }
        }

        /**
         * Only SocketTimeoutException maps to the timeout error. Connection refusals, unknown
         * hosts and body parsing errors all map to the no-internet error.
         */
        override fun onFailure(call: Call<DetailUsageCurrent>, t: Throwable) {
            if (t is SocketTimeoutException) {
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            } else {
                handleError(ErrorResponse.noInternetErrorResponse, callback)
            }
        }

        private fun handleSuccess(response: Response<DetailUsageCurrent>, callback: CallBackDetailUsageCurrent?) {
            if (callback != null) {
                callback.onDetailUsageSuccess(response.body()!!)
            } else {
                BusManager.post(response.body()!!)
            }
        }

        private fun handleError(error: ErrorResponse, callback: CallBackDetailUsageCurrent?) {
            if (callback != null) {
                callback.onDetailUsageError(error)
            } else {
                BusManager.post(error)
            }
        }
    }
}

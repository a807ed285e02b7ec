/*
 * Handles the reply to the broadband password update, sending results to a
 * CallBackBroadbandPassword listener if one was given and otherwise posting them on BusManager.
 * onResponse splits on the HTTP status and onFailure on the exception type, and both end in
 * handleSuccess or handleError. HTTP errors and bus successes are built with the
 * broadband-password response type.
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException
import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.net.callback.intf.CallBackBroadbandPassword
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant
import retrofit2.Call
import retrofit2.Response

class ContBroadbandPassword {

    class Callback(private var callback: CallBackBroadbandPassword?) : retrofit2.Callback<BasicResponse> {
        override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
            if (response.isSuccessful) {
                handleSuccess(response, callback)
            } else {
                // A non-2xx reply, such as 401, is converted by ApiControllerSltCore with "Failed
                // To Update" passed as its message.
                handleError(ApiControllerSltCore.getErrorResponse(response, Constant.RESPONSE_TYPE_POST_BROADBAND_PASSWORD, "Failed To Update"), callback)
            }
        }

        override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
            if (t is SocketTimeoutException) {
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            } else {
                handleError(ErrorResponse.noInternetErrorResponse, callback)
            }
        }

        /**
         * The listener receives the raw BasicResponse. Only the bus branch wraps it through
         * getSuccessResponse with the fixed message "Updating Completed".
         */
        private fun handleSuccess(response: Response<BasicResponse>, callback: CallBackBroadbandPassword?) {
            if (callback != null) {
                callback.onBroadbandPasswordSuccess(response.body()!!)
            } else {
                BusManager.post(ApiControllerSltCore.getSuccessResponse(response, Constant.RESPONSE_TYPE_POST_BROADBAND_PASSWORD, "Updating Completed"))
            }
        }

        private fun handleError(error: ErrorResponse, callback: CallBackBroadbandPassword?) {
            if (callback != null) {
                callback.onBroadbandPasswordError(error)
            } else {
                BusManager.post(error)
            }
        }
    }
}

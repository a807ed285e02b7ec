/*
 * Sends the outcome of a register-by-broadband request to a CallBackRegByBroadband, or to
 * BusManager when the callback is null. onResponse and onFailure decide between success and error,
 * and handleSuccess and handleError decide the receiver.
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException

import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.net.callback.intf.CallBackRegByBroadband
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant

import retrofit2.Call
import retrofit2.Response

class ContRegByBroadband {

    class Callback(
        private var callback: CallBackRegByBroadband?
    ) : retrofit2.Callback<BasicResponse> {

        override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
            // Failed statuses carry the register-by-broadband type constant and "Failed To
            // Register", the same text that account registration uses; only the type constant
            // differs.
            if (response.isSuccessful) handleSuccess(response, callback)
            else handleError(
                ApiControllerSltCore.getErrorResponse(
                    response, Constant.RESPONSE_TYPE_POST_REGISTER_BY_BROADBAND, "Failed To Register"
                ), callback
            )
        }

        override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
            // Timeouts and every other failure get separate fixed ErrorResponse values.
            if (t is SocketTimeoutException)
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            else
                handleError(ErrorResponse.noInternetErrorResponse, callback)
        }

        private fun handleSuccess(
            response: Response<BasicResponse>,
            callback: CallBackRegByBroadband?
        ) {
            if (callback != null) {
                callback.onRegByBroadbandSuccess(response.body()!!)
            } else {
                // Bus subscribers get the getSuccessResponse result built with "Registration
                // Completed", not the BasicResponse body that the listener receives in
                // onRegByBroadbandSuccess.
                BusManager.post(
                    ApiControllerSltCore.getSuccessResponse(
                        response, Constant.RESPONSE_TYPE_POST_REGISTER_BY_BROADBAND, "Registration Completed"
                    )
                )
            }
        }

        private fun handleError(
            error: ErrorResponse,
            callback: CallBackRegByBroadband?
        ) {
            if (callback != null) {
                // Both failure sources arrive here, so the listener's error method covers HTTP
                // errors and network failures alike.
                callback.onRegByBroadbandError(error)
            } else {
                BusManager.post(error)
            }
        }

    }

}

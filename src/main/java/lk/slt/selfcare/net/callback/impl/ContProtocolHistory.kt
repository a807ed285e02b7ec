/*
 * Hands the outcome of a Retrofit ProtocolHistory request to a CallBackProtocolHistory if one was
 * passed in, or posts it through BusManager if not. onResponse separates 2xx from other statuses,
 * and onFailure separates timeouts from other throwables. Every branch ends in handleSuccess or
 * handleError.
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException

import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.protocolhistory.ProtocolHistory
import lk.slt.selfcare.net.callback.intf.CallBackProtocolHistory
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant

import retrofit2.Call
import retrofit2.Response

class ContProtocolHistory {

    class Callback(
        private var callback: CallBackProtocolHistory?
    ) : retrofit2.Callback<ProtocolHistory> {

        override fun onResponse(
            call: Call<ProtocolHistory>,
            response: Response<ProtocolHistory>
        ) {
            // For a failed status, the ErrorResponse is built with the protocol-history type
            // constant and "Service Not Available".
            if (response.isSuccessful) handleSuccess(response, callback)
            else handleError(
                ApiControllerSltCore.getErrorResponse(
                    response, Constant.RESPONSE_TYPE_GET_PROTOCOL_HISTORY, "Service Not Available"
                ), callback
            )
        }

        override fun onFailure(call: Call<ProtocolHistory>, t: Throwable) {
            // SocketTimeoutException gives the timeout response; an unknown host or any other
            // Throwable gives the no-internet one.
            if (t is SocketTimeoutException)
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            else
                handleError(ErrorResponse.noInternetErrorResponse, callback)
        }

        private fun handleSuccess(
            response: Response<ProtocolHistory>,
            callback: CallBackProtocolHistory?
        ) {
            if (callback != null) {
                // The bus receives the same ProtocolHistory object the listener would, and a null
                // body throws at !! on both paths.
                callback.onProtocolHistorySuccess(response.body()!!)
            } else {
                BusManager.post(response.body()!!)
            }
        }

        private fun handleError(
            error: ErrorResponse,
            callback: CallBackProtocolHistory?
        ) {
            if (callback != null) {
                callback.onProtocolHistoryError(error)
            } else {
                BusManager.post(error)
            }
        }

    }

}

/*
 * Handles the reply to the add-to-bill post, routing it to a supplied CallBackAddToBill listener
 * or, when none is given, onto the BusManager event bus. Retrofit calls onResponse for any HTTP
 * reply and onFailure when no usable reply arrives. Both paths funnel into handleSuccess or
 * handleError, which make the same listener-or-bus choice. On the bus path, success is wrapped by
 * ApiControllerSltCore.getSuccessResponse with the add-to-bill response type, while the listener
 * gets the raw BasicResponse.
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException
import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.net.callback.intf.CallBackAddToBill
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant
import retrofit2.Call
import retrofit2.Response

class ContAddToBill {

    class Callback(private var callback: CallBackAddToBill?) : retrofit2.Callback<BasicResponse> {
        override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
            // isSuccessful covers HTTP 200 to 299. A 400 reply, for example, becomes an
            // ErrorResponse built with the add-to-bill type and the "Failed To Add Data" message.
            if (response.isSuccessful) {
                handleSuccess(response, callback)
            } else {
                handleError(ApiControllerSltCore.getErrorResponse(response, Constant.RESPONSE_TYPE_POST_ADD_TO_BILL, "Failed To Add Data"), callback)
            }
        }

        override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
            if (t is SocketTimeoutException) {
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            } else {
                handleError(ErrorResponse.noInternetErrorResponse, callback)
            }
        }

        private fun handleSuccess(response: Response<BasicResponse>, callback: CallBackAddToBill?) {

            if (callback != null) {
                callback.onAddToBillSuccess(response.body()!!)
            } else {
                BusManager.post(ApiControllerSltCore.getSuccessResponse(response, Constant.RESPONSE_TYPE_POST_ADD_TO_BILL, "Added To Bill"))
            }
        }

        private fun handleError(error: ErrorResponse, callback: CallBackAddToBill?) {

            if (callback != null) {
                callback.onAddToBillError(error)
            } else {
                BusManager.post(error)
            }
        }
    }
}

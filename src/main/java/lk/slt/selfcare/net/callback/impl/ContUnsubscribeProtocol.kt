/*
 * Delivers the outcome of an unsubscribe-protocol request to a listener or, when none was given,
 * to BusManager. Retrofit's onResponse and onFailure both end in handleSuccess or handleError,
 * which make that choice the same way.
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException
import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.net.callback.intf.CallBackUnsubscribeProtocol
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant
import retrofit2.Call
import retrofit2.Response

class ContUnsubscribeProtocol {

    /**
     * A null callback sends all results to BusManager.
     */
    class Callback(private var callback: CallBackUnsubscribeProtocol?) : retrofit2.Callback<BasicResponse> {

        override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
            if (response.isSuccessful) {
                handleSuccess(response, callback)
            } else {
                // Non-2xx statuses land here, with the unsubscribe type constant and a default
                // message passed to getErrorResponse.
                handleError(ApiControllerSltCore.getErrorResponse(response, Constant.RESPONSE_TYPE_POST_UN_SUBSCRIBE_PROTOCOL, "Failed To Unsubscribe"), callback)
            }
        }

        override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
            // A timeout maps to the timeout error, and every other throwable maps to the
            // no-internet error.
            if (t is SocketTimeoutException) {
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            } else {
                handleError(ErrorResponse.noInternetErrorResponse, callback)
            }
        }

        /**
         * The listener gets the raw body, while the bus gets the object built by
         * getSuccessResponse. The two paths therefore receive different types.
         */
        private fun handleSuccess(response: Response<BasicResponse>, callback: CallBackUnsubscribeProtocol?) {
            if (callback != null) {
                // A successful response must carry a body, since !! throws on null.
                callback.onUnsubscribeProtocolSuccess(response.body()!!)
            } else {
                BusManager.post(ApiControllerSltCore.getSuccessResponse(response, Constant.RESPONSE_TYPE_POST_UN_SUBSCRIBE_PROTOCOL, "Subscription Removed"))
            }
        }

        private fun handleError(error: ErrorResponse, callback: CallBackUnsubscribeProtocol?) {
            if (callback != null) {
                callback.onUnsubscribeProtocolError(error)
            } else {
                BusManager.post(error)
            }
        }

    }

}

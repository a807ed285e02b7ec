/*
 * Routes the result of a subscriber-info request either to a caller-supplied listener or to
 * BusManager. Retrofit calls onResponse or onFailure, and both end in handleSuccess or
 * handleError. Those two methods make the same choice: they call the listener when one was given
 * and otherwise post the object to BusManager.
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.subscriberinfo.SubscriberInfo
import lk.slt.selfcare.net.callback.intf.CallBackSubscriberInfo
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant
import retrofit2.Call
import retrofit2.Response

class ContSubscriberInfo {

    /**
     * Passing null for callback sends every outcome, success or error, to BusManager instead of a
     * listener.
     */
    class Callback(private var callback: CallBackSubscriberInfo?) : retrofit2.Callback<SubscriberInfo> {

        override fun onResponse(call: Call<SubscriberInfo>, response: Response<SubscriberInfo>) {
            // isSuccessful covers HTTP 2xx only. A 404, for example, takes the else branch with an
            // ErrorResponse that getErrorResponse builds from the response, the type constant and
            // a default message.
            if (response.isSuccessful) {
                handleSuccess(response, callback)
            } else {
                handleError(ApiControllerSltCore.getErrorResponse(response, Constant.RESPONSE_TYPE_GET_SUBSCRIBER_INFO, "Service Not Available"), callback)
            }
        }

        override fun onFailure(call: Call<SubscriberInfo>, t: Throwable) {
            // Only a SocketTimeoutException gets the timeout error. Every other throwable is
            // reported as the no-internet error.
            if (t is SocketTimeoutException) {
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            } else {
                handleError(ErrorResponse.noInternetErrorResponse, callback)
            }
        }

        private fun handleSuccess(response: Response<SubscriberInfo>, callback: CallBackSubscriberInfo?) {
            if (callback != null) {
                // A successful response must carry a body, since !! throws on null.
                callback.onSubscriberInfoSuccess(response.body()!!)
            } else {
                BusManager.post(response.body()!!)
            }
        }

        private fun handleError(error: ErrorResponse, callback: CallBackSubscriberInfo?) {
            if (callback != null) {
                callback.onSubscriberInfoError(error)
            } else {
                BusManager.post(error)
            }
        }

    }

}

/*
 * Reports the outcome of an update-contact request to a listener or, when none was given, to
 * BusManager. Retrofit's onResponse and onFailure each route to handleSuccess or handleError,
 * which check the stored callback before choosing a target.
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException
import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.net.callback.intf.CallBackUpdateContact
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant
import retrofit2.Call
import retrofit2.Response

class ContUpdateContact {

    /**
     * With a null callback, every result goes to BusManager.
     */
    class Callback(private var callback: CallBackUpdateContact?) : retrofit2.Callback<BasicResponse> {

        override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
            if (response.isSuccessful) {
                handleSuccess(response, callback)
            } else {
                // Any non-2xx status, for example a 500, becomes an ErrorResponse built with the
                // update-contact type constant and a default message.
                handleError(ApiControllerSltCore.getErrorResponse(response, Constant.RESPONSE_TYPE_POST_UPDATE_CONTACT, "Failed To Update"), callback)
            }
        }

        override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
            // Only a SocketTimeoutException yields the timeout error; any other throwable yields
            // the no-internet error.
            if (t is SocketTimeoutException) {
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            } else {
                handleError(ErrorResponse.noInternetErrorResponse, callback)
            }
        }

        /**
         * On success the listener receives the body itself, but the bus receives the
         * getSuccessResponse result, so bus subscribers see a different type.
         */
        private fun handleSuccess(response: Response<BasicResponse>, callback: CallBackUpdateContact?) {
            if (callback != null) {
                // A successful response must carry a body, since !! throws on null.
                callback.onUpdateContactSuccess(response.body()!!)
            } else {
                BusManager.post(ApiControllerSltCore.getSuccessResponse(response, Constant.RESPONSE_TYPE_POST_UPDATE_CONTACT, "Updating Completed"))
            }
        }

        private fun handleError(error: ErrorResponse, callback: CallBackUpdateContact?) {
            if (callback != null) {
                callback.onUpdateContactError(error)
            } else {
                BusManager.post(error)
            }
        }

    }

}

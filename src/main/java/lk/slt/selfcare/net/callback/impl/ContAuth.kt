/*
 * Delivers the result of the oauth2/token request to a CallBackAuth listener or, when the listener
 * is null, to the BusManager event bus. Both outcomes pass through handleSuccess or handleError,
 * which make that choice. Unlike the add-to-bill handler, success posts the AuthToken body itself
 * to the bus, so bus subscribers receive an AuthToken rather than a wrapped response.
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException
import lk.slt.selfcare.model.authentication.AuthToken
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.net.callback.intf.CallBackAuth
import lk.slt.selfcare.net.controller.ApiControllerAuthentication
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant
import retrofit2.Call
import retrofit2.Response

class ContAuth {

    class Callback(private var callback: CallBackAuth?) : retrofit2.Callback<AuthToken> {
        override fun onResponse(call: Call<AuthToken>, response: Response<AuthToken>) {
            if (response.isSuccessful) {
                handleSuccess(response, callback)
            } else {
                handleError(ApiControllerAuthentication.getErrorResponse(response, Constant.RESPONSE_TYPE_POST_AUTH, "Failed To Authenticate"), callback)
            }
        }

        /**
         * A SocketTimeoutException becomes the shared timeout error. Any other throwable,
         * including one raised while parsing the body, is reported as the no-internet error.
         */
        override fun onFailure(call: Call<AuthToken>, t: Throwable) {
            if (t is SocketTimeoutException) {
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            } else {
                handleError(ErrorResponse.noInternetErrorResponse, callback)
            }
        }

        private fun handleSuccess(response: Response<AuthToken>, callback: CallBackAuth?) {
            if (callback != null) {
                callback.onAuthSuccess(response.body()!!)
            } else {
                BusManager.post(response.body()!!)
            }
        }

        private fun handleError(error: ErrorResponse, callback: CallBackAuth?) {
            if (callback != null) {
                callback.onAuthError(error)
            } else {
                BusManager.post(error)
            }
        }
    }
}

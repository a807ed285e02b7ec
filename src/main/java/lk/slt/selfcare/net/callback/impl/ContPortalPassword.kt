/*
 * Routes the reply to a portal-password update, a BasicResponse from Retrofit, to a
 * CallBackPortalPassword, or to BusManager when none was given. Both the success and failure paths
 * go through handleSuccess or handleError, which hold that choice. The two receivers get different
 * success values: the listener gets the raw body, while the bus gets what
 * ApiControllerSltCore.getSuccessResponse builds.
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException

import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.net.callback.intf.CallBackPortalPassword
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant

import retrofit2.Call
import retrofit2.Response

class ContPortalPassword {

    class Callback(
        private var callback: CallBackPortalPassword?
    ) : retrofit2.Callback<BasicResponse> {

        override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
            // Non-2xx replies are reported with the portal-password type constant and "Failed To
            // Update".
            if (response.isSuccessful) handleSuccess(response, callback)
            else handleError(
                ApiControllerSltCore.getErrorResponse(
                    response, Constant.RESPONSE_TYPE_POST_PORTAL_PASSWORD, "Failed To Update"
                ), callback
            )
        }

        override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
            // A timeout is told apart from all other transport failures, which all count as no
            // internet.
            if (t is SocketTimeoutException)
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            else
                handleError(ErrorResponse.noInternetErrorResponse, callback)
        }

        private fun handleSuccess(
            response: Response<BasicResponse>,
            callback: CallBackPortalPassword?
        ) {
            if (callback != null) {
                callback.onPortalPasswordSuccess(response.body()!!)
            } else {
                // The bus path passes the whole response with the same type constant and "Updating
                // Completed", and does not use !! on body(), unlike the listener path, where a
                // null body throws.
                BusManager.post(
                    ApiControllerSltCore.getSuccessResponse(
                        response, Constant.RESPONSE_TYPE_POST_PORTAL_PASSWORD, "Updating Completed"
                    )
                )
            }
        }

        private fun handleError(
            error: ErrorResponse,
            callback: CallBackPortalPassword?
        ) {
            if (callback != null) {
                callback.onPortalPasswordError(error)
            } else {
                BusManager.post(error)
            }
        }

    }

}

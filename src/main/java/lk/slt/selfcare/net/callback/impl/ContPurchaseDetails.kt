/*
 * Maps a finished Retrofit PurchaseDetails request onto two outcomes, success with the body or an
 * ErrorResponse. Each outcome goes to a CallBackPurchaseDetails or, when that is null, to
 * BusManager. Both Retrofit entry points delegate to handleSuccess and handleError, the only
 * places that look at the callback.
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException

import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.purchasehistory.PurchaseDetails
import lk.slt.selfcare.net.callback.intf.CallBackPurchaseDetails
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant

import retrofit2.Call
import retrofit2.Response

class ContPurchaseDetails {

    class Callback(
        private var callback: CallBackPurchaseDetails?
    ) : retrofit2.Callback<PurchaseDetails> {

        override fun onResponse(call: Call<PurchaseDetails>, response: Response<PurchaseDetails>) {
            // Example: a 503 reply fails isSuccessful and yields an ErrorResponse from the
            // purchase-details type constant and "Service Not Available".
            if (response.isSuccessful) handleSuccess(response, callback)
            else handleError(
                ApiControllerSltCore.getErrorResponse(
                    response, Constant.RESPONSE_TYPE_GET_PURCHASE_DETAILS, "Service Not Available"
                ), callback
            )
        }

        override fun onFailure(call: Call<PurchaseDetails>, t: Throwable) {
            // The type check picks between two shared ErrorResponse values, timeout or no
            // internet; the Throwable itself is not passed on.
            if (t is SocketTimeoutException)
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            else
                handleError(ErrorResponse.noInternetErrorResponse, callback)
        }

        private fun handleSuccess(
            response: Response<PurchaseDetails>,
            callback: CallBackPurchaseDetails?
        ) {
            if (callback != null) {
                callback.onPurchaseDetailsSuccess(response.body()!!)
            } else {
                BusManager.post(response.body()!!)
            }
        }

        private fun handleError(
            error: ErrorResponse,
            callback: CallBackPurchaseDetails?
        ) {
            // Errors use the listener's own error method when it is present, so they are not also
            // posted to the bus.
            if (callback != null) {
                callback.onPurchaseDetailsError(error)
            } else {
                BusManager.post(error)
            }
        }

    }

}

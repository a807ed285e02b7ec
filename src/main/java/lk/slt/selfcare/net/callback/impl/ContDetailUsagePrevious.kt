/*
 * Handles replies for a previous period's detail usage, delivering them to a
 * CallBackDetailUsagePrevious listener or, when that is null, to BusManager. The extra path
 * argument serves only the bus branch: success posts a DetailUsageHolder that pairs path with the
 * body, so subscribers can match a reply to the period index it was requested for. Errors use the
 * same detail-usage response type and message as the current-period handler.
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.detailusage.DetailUsageHolder
import lk.slt.selfcare.model.detailusage.DetailUsagePrevious
import lk.slt.selfcare.net.callback.intf.CallBackDetailUsagePrevious
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant
import retrofit2.Call
import retrofit2.Response

class ContDetailUsagePrevious {

    /**
     * path is read only in handleSuccess's bus branch. The listener branch and both error paths
     * ignore it.
     */
    class Callback(private var callback: CallBackDetailUsagePrevious?, private var path: String) : retrofit2.Callback<DetailUsagePrevious> {
        override fun onResponse(call: Call<DetailUsagePrevious>, response: Response<DetailUsagePrevious>) {
            if (response.isSuccessful) {
                handleSuccess(response, callback)
            } else {
                handleError(ApiControllerSltCore.getErrorResponse(response, Constant.RESPONSE_TYPE_GET_DETAIL_USAGE, "Service Not Available"), callback)
            }
        }

        override fun onFailure(call: Call<DetailUsagePrevious>, t: Throwable) {
            if (t is SocketTimeoutException) {
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            } else {
                handleError(ErrorResponse.noInternetErrorResponse, callback)
            }
        }

        private fun handleSuccess(response: Response<DetailUsagePrevious>, callback: CallBackDetailUsagePrevious?) {
            if (callback != null) {
                callback.onDetailUsageSuccess(response.body()!!)
            } else {
                BusManager.post(DetailUsageHolder(path, response.body()!!))
            }
        }

        private fun handleError(error: ErrorResponse, callback: CallBackDetailUsagePrevious?) {
            if (callback != null) {
                callback.onDetailUsageError(error)
            } else {
                BusManager.post(error)
            }
        }
    }
}

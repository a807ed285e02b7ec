/*
 * Delivers a Retrofit PackageDetails result to a CallBackPackageDetails when one was supplied, and
 * otherwise to BusManager. onResponse and onFailure both hand off to handleSuccess or handleError,
 * which make that choice. As a result, HTTP errors and network failures both reach the receiver as
 * an ErrorResponse.
 */
package lk.slt.selfcare.net.callback.impl

import java.net.SocketTimeoutException

import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.datapackage.PackageDetails
import lk.slt.selfcare.net.callback.intf.CallBackPackageDetails
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.tool.otto.BusManager
import lk.slt.selfcare.util.config.Constant

import retrofit2.Call
import retrofit2.Response

class ContPackageDetails {

    /**
     * With a null callback, each outcome is posted to BusManager instead.
     */
    class Callback(
        private var callback: CallBackPackageDetails?
    ) : retrofit2.Callback<PackageDetails> {

        override fun onResponse(call: Call<PackageDetails>, response: Response<PackageDetails>) {
            // Statuses outside 200–299 become an ErrorResponse built from the response, the
            // package-details type constant and "Service Not Available".
            if (response.isSuccessful) handleSuccess(response, callback)
            else handleError(
                ApiControllerSltCore.getErrorResponse(
                    response, Constant.RESPONSE_TYPE_GET_PACKAGE_DETAILS, "Service Not Available"
                ), callback
            )
        }

        override fun onFailure(call: Call<PackageDetails>, t: Throwable) {
            // Only SocketTimeoutException maps to the timeout response; any other Throwable is
            // reported as no internet.
            if (t is SocketTimeoutException)
                handleError(ErrorResponse.timeOutErrorResponse, callback)
            else
                handleError(ErrorResponse.noInternetErrorResponse, callback)
        }

        private fun handleSuccess(
            response: Response<PackageDetails>,
            callback: CallBackPackageDetails?
        ) {
            // A successful response with a null body throws at the !! in either branch, so nothing
            // is delivered.
            if (callback != null) {
                callback.onPackageDetailsSuccess(response.body()!!)
            } else {
                BusManager.post(response.body()!!)
            }
        }

        private fun handleError(
            error: ErrorResponse,
            callback: CallBackPackageDetails?
        ) {
            if (callback != null) {
                callback.onPackageDetailsError(error)
            } else {
                BusManager.post(error)
            }
        }

    }

}

/*
 * Describes a failure by type, code, title and description, all mutable. The companion object
 * supplies ready-made errors for no connection and for a timeout. Each is built through
 * Assembler.getApiError from a Constant response type and status code.
 */
package lk.slt.selfcare.model.dao

import lk.slt.selfcare.util.config.Assembler
import lk.slt.selfcare.util.config.Constant

class ErrorResponse(var type: Int, var code: Int, var message: String, var description: String) {
    companion object {
        /**
         * This is a get() property with no stored value, so Assembler.getApiError runs again on
         * every read.
         */
        val noInternetErrorResponse: ErrorResponse
            get() = Assembler.getApiError(
                Constant.RESPONSE_TYPE_NO_INTERNET,
                Constant.STATUS_CODE_NO_INTERNET,
                "No Internet",
                "App requires a working internet connection, which you don't have at the moment")

        val timeOutErrorResponse: ErrorResponse
            get() = Assembler.getApiError(
                Constant.RESPONSE_TYPE_CONNECTION_TIMEOUT,
                Constant.STATUS_CODE_CONNECTION_TIMEOUT,
                "Service Not Available",
                "Broken connection! Please try again later.")
    }
}

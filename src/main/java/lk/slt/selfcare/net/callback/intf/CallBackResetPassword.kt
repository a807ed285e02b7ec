/*
 * Listener pair for reset-password results: a BasicResponse on success, an ErrorResponse on error.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse

interface CallBackResetPassword {

    fun onResetPasswordSuccess(basicResponse: BasicResponse)

    fun onResetPasswordError(error: ErrorResponse)

}

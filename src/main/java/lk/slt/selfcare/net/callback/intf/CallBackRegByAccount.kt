/*
 * Listener pair for registration by account: a BasicResponse on success, an ErrorResponse on
 * error.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse

interface CallBackRegByAccount {

    fun onRegByAccountSuccess(basicResponse: BasicResponse)

    fun onRegByAccountError(error: ErrorResponse)

}

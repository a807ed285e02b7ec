/*
 * Listener pair for broadband-password results: a BasicResponse on success, an ErrorResponse on
 * error.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse

interface CallBackBroadbandPassword {

    fun onBroadbandPasswordSuccess(basicResponse: BasicResponse)

    fun onBroadbandPasswordError(error: ErrorResponse)

}

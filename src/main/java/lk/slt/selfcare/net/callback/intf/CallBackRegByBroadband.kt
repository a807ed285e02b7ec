/*
 * Listener pair for registration by broadband: a BasicResponse on success, an ErrorResponse on
 * error.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse

interface CallBackRegByBroadband {

    fun onRegByBroadbandSuccess(basicResponse: BasicResponse)

    fun onRegByBroadbandError(error: ErrorResponse)

}

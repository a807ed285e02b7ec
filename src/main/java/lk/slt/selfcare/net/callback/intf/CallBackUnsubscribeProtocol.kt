/*
 * Listener for ContUnsubscribeProtocol.Callback: it gets the raw BasicResponse on success or an
 * ErrorResponse on failure.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse

interface CallBackUnsubscribeProtocol {

    fun onUnsubscribeProtocolSuccess(basicResponse: BasicResponse)

    fun onUnsubscribeProtocolError(error: ErrorResponse)

}

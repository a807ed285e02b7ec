/*
 * Listener pair for subscribe-protocol results: a BasicResponse on success, an ErrorResponse on
 * error.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse

interface CallBackSubscribeProtocol {

    fun onSubscribeProtocolSuccess(basicResponse: BasicResponse)

    fun onSubscribeProtocolError(error: ErrorResponse)

}

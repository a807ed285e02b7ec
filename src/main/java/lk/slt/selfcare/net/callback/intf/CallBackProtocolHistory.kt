/*
 * Listener pair for protocol-history results: a ProtocolHistory on success, an ErrorResponse on
 * error.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.protocolhistory.ProtocolHistory

interface CallBackProtocolHistory {

    fun onProtocolHistorySuccess(protocolHistory: ProtocolHistory)

    fun onProtocolHistoryError(error: ErrorResponse)

}

/*
 * Listener pair for add-to-bill results: a BasicResponse on success, an ErrorResponse on error.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse

interface CallBackAddToBill {

    fun onAddToBillSuccess(basicResponse: BasicResponse)

    fun onAddToBillError(error: ErrorResponse)

}

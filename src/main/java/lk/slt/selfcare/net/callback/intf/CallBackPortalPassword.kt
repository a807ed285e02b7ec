/*
 * Listener pair for portal-password results: a BasicResponse on success, an ErrorResponse on
 * error.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse

interface CallBackPortalPassword {

    fun onPortalPasswordSuccess(basicResponse: BasicResponse)

    fun onPortalPasswordError(error: ErrorResponse)

}

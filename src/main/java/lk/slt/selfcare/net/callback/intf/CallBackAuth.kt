/*
 * Listener pair for auth results: an AuthToken on success, an ErrorResponse on error.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.authentication.AuthToken
import lk.slt.selfcare.model.dao.ErrorResponse

interface CallBackAuth {

    fun onAuthSuccess(authResponse: AuthToken)

    fun onAuthError(error: ErrorResponse)

}

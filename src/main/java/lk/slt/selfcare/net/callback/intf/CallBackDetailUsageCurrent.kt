/*
 * Listener pair for current detail-usage results: a DetailUsageCurrent on success, an
 * ErrorResponse on error.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.detailusage.DetailUsageCurrent

interface CallBackDetailUsageCurrent {

    fun onDetailUsageSuccess(detailUsage: DetailUsageCurrent)

    fun onDetailUsageError(error: ErrorResponse)

}

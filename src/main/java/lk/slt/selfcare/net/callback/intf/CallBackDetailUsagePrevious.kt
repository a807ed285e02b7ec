/*
 * Listener pair for previous detail-usage results: a DetailUsagePrevious on success, an
 * ErrorResponse on error.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.detailusage.DetailUsagePrevious

interface CallBackDetailUsagePrevious {

    fun onDetailUsageSuccess(detailUsage: DetailUsagePrevious)

    fun onDetailUsageError(error: ErrorResponse)

}

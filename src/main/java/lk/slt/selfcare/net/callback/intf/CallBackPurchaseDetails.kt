/*
 * Listener pair for purchase-details results: a PurchaseDetails on success, an ErrorResponse on
 * error.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.purchasehistory.PurchaseDetails

interface CallBackPurchaseDetails {

    fun onPurchaseDetailsSuccess(purchaseDetails: PurchaseDetails)

    fun onPurchaseDetailsError(error: ErrorResponse)

}

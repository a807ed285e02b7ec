/*
 * Wraps the purchase history list read from the JSON key purchasehistory.
 */
package lk.slt.selfcare.model.purchasehistory

import com.google.gson.annotations.SerializedName

data class PurchaseDetails(
        @SerializedName("purchasehistory")
        val purchasehistory: List<Purchasehistory> = listOf()
)

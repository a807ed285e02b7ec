/*
 * Describes one purchase record; all six fields are strings, including amount, volume and
 * datetime, kept exactly as received.
 */
package lk.slt.selfcare.model.purchasehistory

import com.google.gson.annotations.SerializedName

/**
 * Each field defaults to an empty string.
 */
data class Purchasehistory(
    @SerializedName("addedby")
    val addedby: String = "",
    @SerializedName("amount")
    val amount: String = "",
    @SerializedName("datetime")
    val datetime: String = "",
    @SerializedName("device")
    val device: String = "",
    @SerializedName("paymenttype")
    val paymenttype: String = "",
    @SerializedName("volume")
    val volume: String = ""
)

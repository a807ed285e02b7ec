/*
 * Gson model of the features a subscriber may use, and every flag defaults to false. The first
 * four are nullable, and ActivityHome shows a feature's button only when its flag is exactly true.
 */
package lk.slt.selfcare.model.subscriberinfo

import com.google.gson.annotations.SerializedName

data class Priviledges(
    @SerializedName("usage")
    val usage: Boolean? = false,
    @SerializedName("profile")
    val profile: Boolean? = false,
    @SerializedName("purchasehistory")
    val purchaseHistory: Boolean? = false,
    @SerializedName("vodpurchase")
    val vodPurchase: Boolean? = false,
    @SerializedName("protocolreport")
    val protocolReport: Boolean = false,
    @SerializedName("purchaseprotocolreport")
    val purchaseProtocolReport: Boolean = false
)

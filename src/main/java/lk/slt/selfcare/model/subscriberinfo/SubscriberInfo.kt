/*
 * Gson model of a subscriber's details, with empty-string defaults. ActivitySplash reuses a stored
 * copy only when its subscriberId matches the active account's userName, ignoring case.
 */
package lk.slt.selfcare.model.subscriberinfo

import com.google.gson.annotations.SerializedName

data class SubscriberInfo(
    @SerializedName("subscriberid")
    val subscriberId: String = "",
    @SerializedName("subscriberpackage")
    val subscriberPackage: String = "",
    @SerializedName("billingdate")
    val billingDate: String = "",
    @SerializedName("email")
    val email: String = "",
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("priviledges")
    val priviledges: Priviledges = Priviledges()
)

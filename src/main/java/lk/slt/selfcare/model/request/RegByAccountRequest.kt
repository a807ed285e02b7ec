/*
 * Holds account-based registration details, each serialized under a key matching its property
 * name.
 */
package lk.slt.selfcare.model.request

import com.google.gson.annotations.SerializedName

/**
 * Each field defaults to an empty string, so unset values are sent as empty.
 */
data class RegByAccountRequest(
    @SerializedName("subscriberid")
    val subscriberid: String = "",

    @SerializedName("accountid")
    val accountid: String = "",

    @SerializedName("nic")
    val nic: String = "",

    @SerializedName("portalpassword")
    val portalpassword: String = "",

    @SerializedName("email")
    val email: String = "",

    @SerializedName("phone")
    val phone: String = ""
)

/*
 * Pairs a subscriber id with an email for Gson to map to JSON keys.
 */
package lk.slt.selfcare.model.request

import com.google.gson.annotations.SerializedName

data class ResetPasswordRequest(
    @SerializedName("subscriberid") val subscriberid: String = "",
    @SerializedName("email")        val email: String = ""
)

/*
 * Carries registration details, including two separate passwords, as one object that Gson turns
 * into JSON under the annotated lowercase keys.
 */
package lk.slt.selfcare.model.request

import com.google.gson.annotations.SerializedName

data class RegByBroadbandRequest(
    @SerializedName("subscriberid") val subscriberid: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("broadbandpassword") val broadbandpassword: String = "",
    @SerializedName("phone") val phone: String = "",
    @SerializedName("portalpassword") val portalpassword: String = ""
)

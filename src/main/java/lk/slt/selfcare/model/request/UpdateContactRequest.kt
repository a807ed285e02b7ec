/*
 * Groups a subscriber id with an email and a phone under the annotated Gson keys.
 */
package lk.slt.selfcare.model.request

import com.google.gson.annotations.SerializedName

data class UpdateContactRequest(
    @SerializedName("subscriberid") val subscriberid: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("phone") val phone: String = ""
)

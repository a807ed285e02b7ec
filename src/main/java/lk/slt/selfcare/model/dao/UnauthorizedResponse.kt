/*
 * Gson model of an unauthorized reply. Its HTTP code, message and extra detail all arrive as
 * strings and default to empty.
 */
package lk.slt.selfcare.model.dao

import com.google.gson.annotations.SerializedName

data class UnauthorizedResponse(
    @SerializedName("httpCode")
    val httpCode: String = "",
    @SerializedName("httpMessage")
    val httpMessage: String = "",
    @SerializedName("moreInformation")
    val moreInformation: String = ""
)

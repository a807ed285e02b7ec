/*
 * Gson model of a reply that carries only a message string, empty when the key is missing.
 */
package lk.slt.selfcare.model.dao

import com.google.gson.annotations.SerializedName

data class BasicResponse(
    @SerializedName("messageResponse")
    val messageResponse: String = ""
)

/*
 * Holds one protocol's share, mapped from JSON keys through Gson serialized names.
 */
package lk.slt.selfcare.model.protocolhistory

import com.google.gson.annotations.SerializedName

data class Protocol(
    @SerializedName("presentage")
    val presentage: Double = 0.0,
    @SerializedName("protocol")
    val protocol: String = ""
)

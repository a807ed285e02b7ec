/*
 * Groups one date's protocol shares into download, upload and total lists, each a list of Protocol
 * entries.
 */
package lk.slt.selfcare.model.protocolhistory

import com.google.gson.annotations.SerializedName

data class ProtocolHistory(
    @SerializedName("date")
    val date: String = "",
    @SerializedName("download")
    val download: List<Protocol> = listOf(),
    @SerializedName("total")
    val total: List<Protocol> = listOf(),
    @SerializedName("upload")
    val upload: List<Protocol> = listOf()
)

/*
 * Gson model of one standard package option. It reads the same five JSON keys as Beyond, with the
 * numbers defaulting to zero and the strings to empty.
 */
package lk.slt.selfcare.model.datapackage

import com.google.gson.annotations.SerializedName

data class Standard(
    @SerializedName("postprice")
    val postprice: String = "",
    @SerializedName("preprice")
    val preprice: String = "",
    @SerializedName("vodid")
    val vodid: Int = 0,
    @SerializedName("volume")
    val volume: Int = 0,
    @SerializedName("volumeunit")
    val volumeunit: String = ""
)

/*
 * Gson model of one package option: the post and pre prices as strings, a vodid, and a volume with
 * its unit. It has exactly the same fields and JSON keys as Standard.
 */
package lk.slt.selfcare.model.datapackage

import com.google.gson.annotations.SerializedName

data class Beyond(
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

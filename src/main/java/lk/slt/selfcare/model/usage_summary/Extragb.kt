/*
 * Holds one Extragb entry of a usage summary as Gson maps it: limit, used and remaining stay text
 * in volumeUnit, beside an integer percentage and validTill.
 */
package lk.slt.selfcare.model.usage_summary

import com.google.gson.annotations.SerializedName

data class Extragb(
    @SerializedName("limit")
    val limit: String = "",
    @SerializedName("percentage")
    val percentage: Int = 0,
    @SerializedName("remaining")
    val remaining: String = "",
    @SerializedName("used")
    val used: String = "",
    @SerializedName("validTill")
    val validTill: String = "",
    @SerializedName("volumeUnit")
    val volumeUnit: String = "",
)

/*
 * Maps the total usage block of the summary with the same fields as Standard; amounts stay strings
 * in volumeUnit, and only percentage is numeric.
 */
package lk.slt.selfcare.model.usage_summary

import com.google.gson.annotations.SerializedName

data class Total(
    @SerializedName("limit")
    val limit: String = "",
    @SerializedName("percentage")
    val percentage: Int = 0,
    @SerializedName("remaining")
    val remaining: String = "",
    @SerializedName("used")
    val used: String = "",
    @SerializedName("volumeUnit")
    val volumeUnit: String = "",
)

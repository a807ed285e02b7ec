/*
 * Root of the usage summary JSON, joining the Extragb list, the Standard and Total blocks, a
 * status and the reported_time text.
 */
package lk.slt.selfcare.model.usage_summary

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor and Gson leaves
 * absent keys at these empty values.
 */
data class UsageSummary(
    @SerializedName("extragb")
    val extragb: List<Extragb> = emptyList(),
    @SerializedName("reported_time")
    val reportedTime: String = "",
    @SerializedName("standard")
    val standard: Standard = Standard(),
    @SerializedName("status")
    val status: String = "",
    @SerializedName("total")
    val total: Total = Total(),
)

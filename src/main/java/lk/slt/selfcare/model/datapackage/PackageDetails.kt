/*
 * Gson model that groups the beyond and standard option lists, each empty when absent. The JSON
 * key perGBValue maps to the property perGbValue.
 */
package lk.slt.selfcare.model.datapackage

import com.google.gson.annotations.SerializedName

data class PackageDetails(
    @SerializedName("beyond")
    val beyond: List<Beyond> = listOf(),
    @SerializedName("standard")
    val standard: List<Standard> = listOf(),
    @SerializedName("perGBValue")
    val perGbValue: String = ""
)

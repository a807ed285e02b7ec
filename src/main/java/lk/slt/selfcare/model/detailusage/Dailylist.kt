/*
 * Models one day's usage row that Gson fills from the JSON keys named in each SerializedName
 * annotation.
 */
package lk.slt.selfcare.model.detailusage

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a key missing from the JSON leaves an empty string, false or
 * 0.0; usage amounts stay strings while percentages are Doubles.
 */
data class Dailylist(
    @SerializedName("date")
    val date: String = "",
    @SerializedName("displaydate")
    val displaydate: String = "",
    @SerializedName("error_record")
    val errorRecord: Boolean = false,
    @SerializedName("freeusage")
    val freeusage: String = "",
    @SerializedName("standardpercentage")
    val standardpercentage: Double = 0.0,
    @SerializedName("standardusage")
    val standardusage: String = "",
    @SerializedName("totalpercentage")
    val totalpercentage: Double = 0.0,
    @SerializedName("totalusage")
    val totalusage: String = "",
    @SerializedName("volumeunit")
    val volumeunit: String = ""
)

/*
 * Groups a list of daily rows with the previous-month fields, both empty when the JSON omits them.
 */
package lk.slt.selfcare.model.detailusage

import com.google.gson.annotations.SerializedName

data class DetailUsageCurrent(
    @SerializedName("dailylist")
    val dailylist: List<Dailylist> = listOf(),
    @SerializedName("previousmonths")
    val previousmonths: Previousmonths = Previousmonths()
)

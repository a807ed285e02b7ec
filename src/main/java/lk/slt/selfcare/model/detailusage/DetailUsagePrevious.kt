/*
 * Wraps only a list of daily rows, empty when the JSON omits it.
 */
package lk.slt.selfcare.model.detailusage

import com.google.gson.annotations.SerializedName

data class DetailUsagePrevious(
    @SerializedName("dailylist")
    val dailylist: List<Dailylist> = listOf()
)

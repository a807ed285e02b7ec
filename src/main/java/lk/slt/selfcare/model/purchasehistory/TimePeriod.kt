/*
 * Holds a date range and its format; only startdate and enddate are var, so the range can change
 * after construction.
 */
package lk.slt.selfcare.model.purchasehistory

import com.google.gson.annotations.SerializedName

data class TimePeriod(
        @SerializedName("dateformat")
        val dateformat: String = "",
        @SerializedName("enddate")
        var enddate: String = "",
        @SerializedName("startdate")
        var startdate: String = ""
)

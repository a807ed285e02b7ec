/*
 * Holds two strings read from the previous1 and previous2 keys, each defaulting to empty.
 */
package lk.slt.selfcare.model.detailusage

import com.google.gson.annotations.SerializedName

data class Previousmonths(
    @SerializedName("previous1")
    val previous1: String = "",
    @SerializedName("previous2")
    val previous2: String = ""
)

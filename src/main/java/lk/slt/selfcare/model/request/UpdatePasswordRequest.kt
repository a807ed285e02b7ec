/*
 * Holds the current and new passwords for one subscriber id as a Gson-mapped object.
 */
package lk.slt.selfcare.model.request

import com.google.gson.annotations.SerializedName

/**
 * The annotations fix the JSON keys, so renaming a property does not change them.
 */
data class UpdatePasswordRequest(
    @SerializedName("subscriberid") val subscriberid: String = "",
    @SerializedName("currentpass")  val currentpass: String = "",
    @SerializedName("newpass")      val newpass: String = ""
)

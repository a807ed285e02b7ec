/*
 * Gson wrapper for a JSON object whose userList array holds accounts.
 */
package lk.slt.selfcare.model.account

import com.google.gson.annotations.SerializedName

data class UserList(
    @SerializedName("userList")
    val userList: List<User>
)

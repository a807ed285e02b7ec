package lk.slt.selfcare.model.account

import com.google.gson.annotations.SerializedName

/**
 * An account is identified by data class equality: the same name and package are the same account.
 */
data class User(
    @SerializedName("userName")
    val userName: String,
    @SerializedName("subscriberPackage")
    val subscriberPackage: String
)

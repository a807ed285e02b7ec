package lk.slt.selfcare.model.authentication

import com.google.gson.annotations.SerializedName

/**
 * The stored token; issuedAt is kept with it so expiry holds across restarts.
 */
data class Authenticator(
    @SerializedName("token")
    val token: String,
    @SerializedName("refreshToken")
    val refreshToken: String,
    @SerializedName("expiresIn")
    val expiresIn: Long,
    @SerializedName("tokenType")
    val tokenType: String = "",
    @SerializedName("scope")
    val scope: String = "",
    @SerializedName("issuedAt")
    val issuedAt: Long = System.currentTimeMillis()
) {
    /**
     * expiresIn is in seconds. For example, issuedAt 1,000,000 ms with expiresIn 3600 expires at
     * 4,600,000 ms. A zero expiresIn counts as expired at once.
     */
    val isExpired: Boolean
        get() = System.currentTimeMillis() >= issuedAt + expiresIn * 1000
}

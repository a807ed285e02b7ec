package lk.slt.selfcare.model.authentication

import com.google.gson.annotations.SerializedName

/**
 * OAuth2 token response.
 */
data class AuthToken(
    @SerializedName("access_token")
    val accessToken: String = "",
    @SerializedName("refresh_token")
    val refreshToken: String = "",
    @SerializedName("expires_in")
    val expiresIn: Long = 0,
    @SerializedName("token_type")
    val tokenType: String = "",
    @SerializedName("scope")
    val scope: String = ""
)

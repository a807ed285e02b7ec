/*
 * Holds the client, scope and grant fields sent with a refresh token.
 */
package lk.slt.selfcare.model.request

data class RefreshTokenRequest(
    val grant_type    : String,
    val client_id     : String,
    val scope         : String,
    val refresh_token : String
)

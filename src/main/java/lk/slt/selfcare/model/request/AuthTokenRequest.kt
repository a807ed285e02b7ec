/*
 * Holds the token request fields, whose snake_case names are the keys sent.
 */
package lk.slt.selfcare.model.request

data class AuthTokenRequest(
    val grant_type    : String,
    val client_id     : String,
    val username      : String,
    val password      : String,
    val scope         : String
)

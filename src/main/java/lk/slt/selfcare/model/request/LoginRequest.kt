/*
 * Pairs a subscriber id with its password for a login request.
 */
package lk.slt.selfcare.model.request

data class LoginRequest(
    val subscriberid: String,
    val password: String
)

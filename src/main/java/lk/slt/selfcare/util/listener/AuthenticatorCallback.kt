/*
 * Outcomes of an authentication check: success, failure, or a forced login.
 */
package lk.slt.selfcare.util.listener

interface AuthenticatorCallback {
    fun onAuthenticationSuccess()
    fun onAuthenticationFailed()
    fun onForceLogin()
}

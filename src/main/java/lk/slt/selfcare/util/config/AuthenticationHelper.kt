/*
 * Runs the app-wide authentication flow: password login, logout, and checking or refreshing the
 * stored token. Results go to the single AuthenticatorCallback set by init, so init must run first
 * or the outcomes are dropped. checkAuthentication refreshes asynchronously and reports from the
 * service callback. blockingGetAuthToken refreshes on the calling thread and returns the token
 * string. When that blocking refresh yields nothing, it posts a message so onForceLogin reaches
 * the listener on the main looper.
 */
package lk.slt.selfcare.util.config

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message

import java.io.IOException

import lk.slt.selfcare.SltApplication
import lk.slt.selfcare.model.authentication.AuthToken
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.request.LoginRequest
import lk.slt.selfcare.net.callback.intf.CallBackAuth
import lk.slt.selfcare.net.service.SltAuthenticationService
import lk.slt.selfcare.util.Environment
import lk.slt.selfcare.util.listener.AuthenticatorCallback

object AuthenticationHelper {

    val SCOPE = "scope1"
    private val GRANT_TYPE_PASSWORD = "password"
    private val GRANT_TYPE_REFRESH = "refresh_token"
    private val HANDLE_MESSAGE_FORCE_LOGIN = 0x271


    /**
     * Only one listener is kept; each init call replaces it, and null silences every callback.
     */
    private var authenticationListener: AuthenticatorCallback? = null

    /**
     * Delivers the force-login message to the listener on the main looper.
     */
    class LooperHandler: Handler(Looper.getMainLooper()) {
        override fun handleMessage(message: Message) {
            if(message.what == HANDLE_MESSAGE_FORCE_LOGIN
                    && authenticationListener != null) {

                authenticationListener?.onForceLogin()
            }
        }
    }

    fun init(authenticationListener: AuthenticatorCallback?) {
        this.authenticationListener = authenticationListener
    }

    /**
     * No callback is passed here, so nothing in this object reacts to the login result.
     */
    fun login(request: LoginRequest) {
        SltAuthenticationService.requestAuthToken(
                Assembler.assembleAuthTokenRequest(request, GRANT_TYPE_PASSWORD, getClientId(), SCOPE))
    }

    /**
     * The stored account and token are cleared before the login screen opens, so the next screen
     * finds no session.
     */
    fun logout(activity: Activity) {
        SltApplication.instance.removeActiveAccount(activity)
        SltApplication.instance.removeAuthenticator(activity)

        UiHelper.openLogin(activity)
    }

    /**
     * There are three outcomes. With no stored token the listener gets onAuthenticationFailed, and
     * with a valid one it gets onAuthenticationSuccess at once. An expired token is refreshed,
     * which leads to success after the new token is stored, or to onForceLogin on error.
     */
    fun checkAuthentication() {
        val authenticator = SltApplication.instance.getAuthenticator()
        if(authenticator != null) {

            if(authenticator.isExpired) {
                //token expired, need to get a new token

                SltAuthenticationService.requestAuthToken(
                        Assembler.assembleAuthTokenRequest(authenticator.refreshToken, GRANT_TYPE_REFRESH, getClientId(), authenticator.scope),
                        object : CallBackAuth{
                            override fun onAuthSuccess(authResponse: AuthToken) {
                                val authenticator = Assembler.assembleAuthenticator(authResponse)
                                SltApplication.instance.setAuthenticator(authenticator = authenticator)

                                authenticationListener?.onAuthenticationSuccess()
                            }

                            override fun onAuthError(error: ErrorResponse) {
                                //force login
                                authenticationListener?.onForceLogin()
                            }
                        })
            } else {
                authenticationListener?.onAuthenticationSuccess()
            }
        } else {
            authenticationListener?.onAuthenticationFailed()
        }
    }

    /**
     * Returns null when nothing is stored or the refresh returns no token; an IOException from the
     * refresh call propagates to the caller.
     */
    @Throws(IOException::class)
    fun blockingGetAuthToken(): String? {
        var authenticationToken: String? = null

        val authenticator = SltApplication.instance.getAuthenticator()
        if(authenticator != null) {
            if(authenticator.isExpired) {
                val authToken = SltAuthenticationService.requestBlockingAuthToken(
                        Assembler.assembleAuthTokenRequest(authenticator.refreshToken, GRANT_TYPE_REFRESH, getClientId(), authenticator.scope))

                if(authToken != null) {
                    val newAuth = Assembler.assembleAuthenticator(authToken)
                    SltApplication.instance.setAuthenticator(authenticator = newAuth)

                    authenticationToken = newAuth.token
                } else {

                    // This can run off the main thread, so the listener is reached through the
                    // main-looper handler instead of directly.
                    forceLogin()
                }
            } else {

                authenticationToken = authenticator.token
            }
        }

        return authenticationToken
    }


    /**
     * The when needs no else branch because it covers both Environment values.
     */
    fun getClientId(): String {
        return when(SltApplication.instance.environment) {
            Environment.STAGING -> SltApplication.instance.clientIdStaging
            Environment.PRODUCTION -> SltApplication.instance.clientIdProd
        }
    }

    private fun forceLogin() {
        LooperHandler().sendEmptyMessage(HANDLE_MESSAGE_FORCE_LOGIN)
    }

}

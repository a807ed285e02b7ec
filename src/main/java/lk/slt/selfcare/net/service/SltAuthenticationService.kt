/*
 * Forwards token requests to ApiControllerAuthentication in two styles: asynchronous with an
 * optional callback, or blocking with the token returned directly. Kotlin overloading on the
 * request type, AuthTokenRequest or RefreshTokenRequest, decides which controller overload runs.
 * init calls the same ApiEndpoints.setEnvironment used by SltCoreApiService.init.
 */
package lk.slt.selfcare.net.service

import java.io.IOException
import lk.slt.selfcare.model.authentication.AuthToken
import lk.slt.selfcare.model.request.AuthTokenRequest
import lk.slt.selfcare.model.request.RefreshTokenRequest
import lk.slt.selfcare.net.api.ApiEndpoints
import lk.slt.selfcare.net.callback.intf.CallBackAuth
import lk.slt.selfcare.net.controller.ApiControllerAuthentication
import lk.slt.selfcare.util.Environment

object SltAuthenticationService {

    fun init(environment: Environment) {
        ApiEndpoints.setEnvironment(environment)
    }

    fun requestAuthToken(request: AuthTokenRequest, callBack: CallBackAuth? = null) {
        ApiControllerAuthentication.getAuthToken(request, callBack)
    }

    /**
     * The callback defaults to null, so this can be called without waiting for a result.
     */
    fun requestAuthToken(request: RefreshTokenRequest, callBack: CallBackAuth? = null) {
        ApiControllerAuthentication.getAuthToken(request, callBack)
    }

    /**
     * This runs on the calling thread and may throw IOException, so do not call it from a thread
     * that must stay responsive.
     */
    @Throws(IOException::class)
    fun requestBlockingAuthToken(request: AuthTokenRequest) : AuthToken? {
        return ApiControllerAuthentication.blockingGetAuthToken(request)
    }

    @Throws(IOException::class)
    fun requestBlockingAuthToken(request: RefreshTokenRequest) : AuthToken? {
        return ApiControllerAuthentication.blockingGetAuthToken(request)
    }
}

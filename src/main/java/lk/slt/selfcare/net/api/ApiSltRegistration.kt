/*
 * Declares a narrower Retrofit interface with just the two registration posts and the
 * forgotten-password post, using the same paths and request types as the matching ApiSltCore
 * methods. Which server it reaches depends on the Retrofit instance that creates it.
 */
package lk.slt.selfcare.net.api

import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.request.RegByAccountRequest
import lk.slt.selfcare.model.request.RegByBroadbandRequest
import lk.slt.selfcare.model.request.ResetPasswordRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiSltRegistration {


    @POST("registerbyaccount")
    fun requestRegisterByAccount(@Body request: RegByAccountRequest): Call<BasicResponse>

    @POST("registerbybroadband")
    fun requestRegisterByBroadband(@Body request: RegByBroadbandRequest): Call<BasicResponse>

    @POST("profile/forgetpassword")
    fun requestResetPassword(@Body request: ResetPasswordRequest): Call<BasicResponse>


}

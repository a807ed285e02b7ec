package lk.slt.selfcare.net.controller

import java.io.IOException
import java.util.concurrent.TimeUnit

import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dao.SuccessResponse
import lk.slt.selfcare.model.dao.UnauthorizedResponse
import lk.slt.selfcare.model.request.RegByAccountRequest
import lk.slt.selfcare.model.request.RegByBroadbandRequest
import lk.slt.selfcare.model.request.ResetPasswordRequest
import lk.slt.selfcare.net.api.ApiEndpoints
import lk.slt.selfcare.net.api.ApiSltRegistration
import lk.slt.selfcare.net.callback.impl.ContRegByAccount
import lk.slt.selfcare.net.callback.impl.ContRegByBroadband
import lk.slt.selfcare.net.callback.impl.ContResetPassword
import lk.slt.selfcare.net.callback.intf.CallBackRegByAccount
import lk.slt.selfcare.net.callback.intf.CallBackRegByBroadband
import lk.slt.selfcare.net.callback.intf.CallBackResetPassword
import lk.slt.selfcare.net.interceptor.SLTCoreRequestInterceptor
import lk.slt.selfcare.util.config.Assembler

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response

/**
 * Singleton targeting the service base URL rather than the authentication one.
 */
object ApiControllerRegistration : ApiControllerBase() {

    // Factory
    private var apiSltRegistration: ApiSltRegistration? = null

    init {
        // The first getRetrofit call here builds the client with the core request interceptor
        // attached.
        this.apiSltRegistration = getRetrofit().create(ApiSltRegistration::class.java)
    }

    //--------------------------------------
    // EndPoints
    //--------------------------------------

    override fun getBaseUrl(): String {
        return ApiEndpoints.getBaseUrlService()
    }

    //--------------------------------------
    // Helpers
    //--------------------------------------

    @Throws(IOException::class)
    fun <T> convertResponse(type: Class<T>, response: Response<T>): T? {
        // Returns null when the response has no error body, including every successful response.
        if (response.errorBody() != null) {
            val converter = getRetrofit()
                    .responseBodyConverter<T>(type, type.annotations)
            return converter.convert(response.errorBody()!!)
        }
        return null
    }

    /**
     * For 401 the body is read as an unauthorized response: its HTTP message replaces the caller's
     * message and its extra information becomes the description. Other errors keep the caller's
     * message and use the body's message as the description.
     */
    @Throws(IOException::class)
    fun <T> getErrorResponse(response: Response<T>, errorType: Int, message: String): ErrorResponse {

        // Stays empty when there is no error body, so callers always get a non-null description.
        var responseDescription = ""
        var responseMessage = message

        // Building response message
        if (response.errorBody() != null) {

            // A 401 body has a different shape from the other errors, so it needs its own
            // converter.
            if(response.code() == 401){

                // Building converter
                val converter = getRetrofit()
                        .responseBodyConverter<UnauthorizedResponse>(UnauthorizedResponse::class.java, UnauthorizedResponse::class.java.annotations)

                // Getting unauthorized response; a body that isn't the expected JSON, such as a
                // gateway's page, gives none and keeps the defaults
                val errorResponse = try { converter.convert(response.errorBody()!!) } catch (e: Exception) { null }

                // Setting response message
                responseMessage = errorResponse?.httpMessage ?: responseMessage
                // Only the 401 branch overwrites the message; the other branch leaves the caller's
                // text in place.
                responseDescription = errorResponse?.moreInformation ?: responseDescription
            }else{

                // Building converter
                val converter = getRetrofit()
                        .responseBodyConverter<BasicResponse>(BasicResponse::class.java, BasicResponse::class.java.annotations)

                // Getting basic response, or none as above
                val basicResponse = try { converter.convert(response.errorBody()!!) } catch (e: Exception) { null }

                // Setting response message
                responseDescription = basicResponse?.messageResponse ?: responseDescription

            }
        }



        // Return
        return Assembler.getApiError(errorType,
                response.code(),
                responseMessage,
                responseDescription)
    }

    /**
     * Only call this for a 2xx response; body() is null otherwise and the non-null assertion
     * throws. successType is passed through as the response type.
     */
    fun getSuccessResponse(response: Response<BasicResponse>, successType: Int, message: String): SuccessResponse {

        // Return
        return Assembler.getApiSuccess(successType,
                response.code(),
                message,
                response.body()!!.messageResponse)
    }

    //--------------------------------------
    // Registration
    //--------------------------------------

    fun postRegisterByAccount(request: RegByAccountRequest, callBack: CallBackRegByAccount?) {

        // Building call
        val call = apiSltRegistration?.requestRegisterByAccount(request)

        // Enqueuing
        call?.enqueue(ContRegByAccount.Callback(callBack))
    }

    /**
     * A null callback still enqueues the call; the result is handed to a callback wrapper with
     * null.
     */
    fun postRegisterByBroadband(request: RegByBroadbandRequest, callBack: CallBackRegByBroadband?) {

        // Building call
        val call = apiSltRegistration?.requestRegisterByBroadband(request)

        // Enqueuing
        call?.enqueue(ContRegByBroadband.Callback(callBack))
    }

    //--------------------------------------
    // Reset password
    //--------------------------------------

    fun postResetPassword(request: ResetPasswordRequest, callBack: CallBackResetPassword?) {

        // Building call
        val call = apiSltRegistration?.requestResetPassword(request)

        // Enqueuing
        call?.enqueue(ContResetPassword.Callback(callBack))
    }

    //--------------------------------------
    // HttpClients
    //--------------------------------------

    override fun getAuthOkHttpClient(): OkHttpClient.Builder {

        // Building default interceptor
        val defInterceptor = HttpLoggingInterceptor()
        // BASIC keeps registration and password bodies out of the log.
        defInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        // Configuring with timeout and interceptor
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
        builder.readTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
        builder.writeTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
        builder.interceptors().add(defInterceptor)
        // Added after logging, so the log shows the request before this interceptor changes it.
        builder.interceptors().add(SLTCoreRequestInterceptor())

        // Return
        return builder
    }
}

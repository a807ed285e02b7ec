/*
 * Sends credential and refresh-token requests to the authentication base URL, either queued with a
 * callback or run on the calling thread, and turns failed responses into ErrorResponse values. As
 * an object, it builds its Retrofit instance and service proxy once, on first access, through the
 * base class's getRetrofit, which asks this object for the base URL and the OkHttp client. Both
 * request types go to the same requestAuthToken endpoint; only the field map Assembler builds from
 * them differs.
 */
package lk.slt.selfcare.net.controller

import java.io.IOException
import java.util.concurrent.TimeUnit

import lk.slt.selfcare.model.authentication.AuthToken
import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.request.AuthTokenRequest
import lk.slt.selfcare.model.request.RefreshTokenRequest
import lk.slt.selfcare.net.api.ApiEndpoints
import lk.slt.selfcare.net.api.ApiSltAuthentication
import lk.slt.selfcare.net.callback.impl.ContAuth
import lk.slt.selfcare.net.callback.intf.CallBackAuth
import lk.slt.selfcare.util.config.Assembler

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response

object ApiControllerAuthentication : ApiControllerBase() {

    // Factory
    private var apiSltAuthentication: ApiSltAuthentication? = null

    init {
        // Runs after the base init has created the Gson instance that getRetrofit needs; this
        // first call fixes the base URL and client for the life of the process.
        this.apiSltAuthentication = getRetrofit().create(ApiSltAuthentication::class.java)
    }

    //--------------------------------------
    // EndPoints
    //--------------------------------------

    override fun getBaseUrl(): String {
        return ApiEndpoints.getBaseUrlAuthentication()
    }


    //--------------------------------------
    // Helpers
    //--------------------------------------

    @Throws(IOException::class)
    fun <T> convertResponse(type: Class<T>, response: Response<T>): T? {
        // Returns null for a response with no error body, such as a 2xx. Converting reads and
        // closes the error body, so the same response can't then go to getErrorResponse as well.
        if (response.errorBody() != null) {
            val converter = getRetrofit()
                    .responseBodyConverter<T>(type, type.annotations)
            return converter.convert(response.errorBody()!!)
        }
        return null
    }

    fun <T> getErrorResponse(response: Response<T>, errorType: Int, message: String): ErrorResponse {

        // Default
        var responseMessage: String? = null

        // Building response message
        if (response.errorBody() != null) {
            // Building converter
            val converter = getRetrofit()
                    .responseBodyConverter<BasicResponse>(BasicResponse::class.java, BasicResponse::class.java.annotations)

            // Getting basic response; a body that isn't the expected JSON, such as a gateway's
            // page, gives none
            val basicResponse = try { converter.convert(response.errorBody()!!) } catch (e: Exception) { null }

            // Setting response message
            responseMessage = basicResponse?.messageResponse
        }

        // Default
        if (responseMessage == null) {
            // Used when there is no error body, the body can't be parsed, or its message field is
            // null; OkHttp gives the status line's reason text here as a non-null String, which
            // the assertion below depends on.
            responseMessage = response.message()
        }

        // Return
        return Assembler.getApiError(errorType,
                response.code(),
                message,
                responseMessage!!)
    }

    //--------------------------------------
    // Authenticating
    //--------------------------------------

    fun getAuthToken(request: AuthTokenRequest, callBack: CallBackAuth?) {

        // Building call
        val call = apiSltAuthentication?.requestAuthToken(Assembler.assembleAuthFieldMap(request))

        // Enqueuing
        call?.enqueue(ContAuth.Callback(callBack))
    }

    fun getAuthToken(request: RefreshTokenRequest, callBack: CallBackAuth?) {

        // Building call
        val call = apiSltAuthentication?.requestAuthToken(Assembler.assembleAuthFieldMap(request))

        // Enqueuing
        call?.enqueue(ContAuth.Callback(callBack))
    }

    /**
     * Blocks the calling thread for up to the client timeouts; network failures throw IOException,
     * while an HTTP error returns null because Retrofit sets body() only for 2xx responses.
     */
    @Throws(IOException::class)
    fun blockingGetAuthToken(request: AuthTokenRequest): AuthToken? {

        // Building call
        val call = apiSltAuthentication?.requestAuthToken(Assembler.assembleAuthFieldMap(request))

        // Executing synchronously if not null
        val response = call?.execute()

        // Returning
        return response?.body()
    }

    @Throws(IOException::class)
    fun blockingGetAuthToken(request: RefreshTokenRequest): AuthToken? {

        // Building call
        val call = apiSltAuthentication?.requestAuthToken(Assembler.assembleAuthFieldMap(request))

        // Executing synchronously if not null
        val response = call?.execute()

        // Returning
        return response?.body()
    }

    //--------------------------------------
    // HttpClients
    //--------------------------------------

    override fun getAuthOkHttpClient(): OkHttpClient.Builder {

        // Building default interceptor
        val defInterceptor = HttpLoggingInterceptor()
        // BASIC logs only the request and response lines with timing, not headers or bodies, so
        // submitted credentials and returned tokens are not written to the log.
        defInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        // Configuring with timeout and interceptor
        val builder = OkHttpClient.Builder()
        // TIME_OUT_IN_SECONDS is 20, applied separately to connect, read and write.
        builder.connectTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
        builder.readTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
        builder.writeTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
        builder.interceptors().add(defInterceptor)

        // Return
        return builder
    }
}

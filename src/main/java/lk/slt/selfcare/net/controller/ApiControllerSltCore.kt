/*
 * Holds one Retrofit proxy for the core self-care API, starts each request asynchronously, and
 * passes the result to a per-endpoint Callback wrapper around the caller's callback. Every request
 * method works the same way: it gets a Call from the proxy, then enqueues it with the matching
 * wrapper, so results arrive later through that wrapper and not as return values. The two helpers
 * turn raw Retrofit responses into ErrorResponse or SuccessResponse objects through Assembler. The
 * two overrides supply the base URL and an OkHttp builder with timeouts, request logging and an
 * auth interceptor.
 */
package lk.slt.selfcare.net.controller

import java.io.IOException
import java.util.concurrent.TimeUnit

import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dao.SuccessResponse
import lk.slt.selfcare.model.dao.UnauthorizedResponse
import lk.slt.selfcare.model.request.AddToBillRequest
import lk.slt.selfcare.model.request.SubscribeProtocolRequest
import lk.slt.selfcare.model.request.UpdateContactRequest
import lk.slt.selfcare.model.request.UpdatePasswordRequest
import lk.slt.selfcare.net.api.ApiEndpoints
import lk.slt.selfcare.net.api.ApiSltCore
import lk.slt.selfcare.net.callback.impl.ContAddToBill
import lk.slt.selfcare.net.callback.impl.ContBroadbandPassword
import lk.slt.selfcare.net.callback.impl.ContDetailUsageCurrent
import lk.slt.selfcare.net.callback.impl.ContDetailUsagePrevious
import lk.slt.selfcare.net.callback.impl.ContHistoryTimePeriod
import lk.slt.selfcare.net.callback.impl.ContPackageDetails
import lk.slt.selfcare.net.callback.impl.ContPortalPassword
import lk.slt.selfcare.net.callback.impl.ContProtocolHistory
import lk.slt.selfcare.net.callback.impl.ContPurchaseDetails
import lk.slt.selfcare.net.callback.impl.ContSubscribeProtocol
import lk.slt.selfcare.net.callback.impl.ContSubscriberInfo
import lk.slt.selfcare.net.callback.impl.ContUnsubscribeProtocol
import lk.slt.selfcare.net.callback.impl.ContUpdateContact
import lk.slt.selfcare.net.callback.impl.ContUsageSumary
import lk.slt.selfcare.net.callback.intf.CallBackAddToBill
import lk.slt.selfcare.net.callback.intf.CallBackBroadbandPassword
import lk.slt.selfcare.net.callback.intf.CallBackDetailUsageCurrent
import lk.slt.selfcare.net.callback.intf.CallBackDetailUsagePrevious
import lk.slt.selfcare.net.callback.intf.CallBackHistoryTimePeriod
import lk.slt.selfcare.net.callback.intf.CallBackPackageDetails
import lk.slt.selfcare.net.callback.intf.CallBackPortalPassword
import lk.slt.selfcare.net.callback.intf.CallBackProtocolHistory
import lk.slt.selfcare.net.callback.intf.CallBackPurchaseDetails
import lk.slt.selfcare.net.callback.intf.CallBackSubscribeProtocol
import lk.slt.selfcare.net.callback.intf.CallBackSubscriberInfo
import lk.slt.selfcare.net.callback.intf.CallBackUnsubscribeProtocol
import lk.slt.selfcare.net.callback.intf.CallBackUpdateContact
import lk.slt.selfcare.net.callback.intf.CallBackUsageSummary
import lk.slt.selfcare.net.interceptor.SLTAuthRequestInterceptor
import lk.slt.selfcare.util.config.Assembler

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Converter
import retrofit2.Response

/**
 * As a Kotlin object there is a single instance, initialised on first access, so every caller
 * shares the same proxy.
 */
object ApiControllerSltCore : ApiControllerBase() {

    /**
     * Created once during object initialisation from the inherited getRetrofit(). Because the
     * field is nullable and every request uses ?., a null proxy means the call is never enqueued
     * and the callback never runs.
     */
    private var apiSltCore: ApiSltCore? = getRetrofit().create(ApiSltCore::class.java)

    override fun getBaseUrl(): String {
        return ApiEndpoints.getBaseUrlService()
    }


    /**
     * convert error response to Java pojo
     *
     * @param type     class type of the error response
     * @param response API response
     * @param <T>      class type
     * @return parsed error object
     */
    @Throws(IOException::class)
    fun <T> convertResponse(type: Class<T>, response: Response<T>): T? {
        // A successful response has no error body, so the method returns null and nothing is
        // parsed.
        if (response.errorBody() != null) {
            // Builds the converter from the same Retrofit instance, so the error body is parsed by
            // the same converter factory used for normal responses.
            val converter: Converter<ResponseBody?, T> = getRetrofit()
                    .responseBodyConverter(type, type.annotations)
            return converter.convert(response.errorBody()!!)
        }

        return null
    }


    /**
     * The message argument is the fallback text. A 401 replaces it with the server's httpMessage,
     * while any other code keeps it and takes only the extra detail from the body. For example, a
     * 500 with a JSON error body gives the caller's message plus that body's messageResponse, and
     * a response with no error body gives the message plus an empty string.
     */
    fun <T> getErrorResponse(
        response: Response<T>,
        errorType: Int,
        message: String
    ): ErrorResponse {
        try {
            var errorMessage = message
            var moreInformation = ""
            if (response.errorBody() != null) {

                if (response.code() == 401) {
                    val converter = getRetrofit()
                        .responseBodyConverter<UnauthorizedResponse>(
                            UnauthorizedResponse::class.java,
                            UnauthorizedResponse::class.java.annotations
                        )
                    // If the converter returns null, the cast to a non-null type throws, and the
                    // catch block below handles it like a body that could not be parsed.
                    val errorResponse = converter.convert(response.errorBody()!!) as UnauthorizedResponse
                    errorMessage = errorResponse.httpMessage
                    moreInformation = errorResponse.moreInformation
                } else {
                    val converter =
                        getRetrofit()
                            .responseBodyConverter<BasicResponse>(
                                BasicResponse::class.java,
                                BasicResponse::class.java.annotations
                            )
                    val errorResponse = converter.convert(response.errorBody()!!) as BasicResponse
                    // For codes other than 401, errorMessage keeps the caller's message, and only
                    // moreInformation comes from the body.
                    moreInformation = errorResponse.messageResponse
                }
            }

            // The HTTP status is passed through unchanged, so the assembled error keeps both the
            // caller's errorType and the real response code.
            return Assembler.getApiError(errorType, response.code(), errorMessage, moreInformation)

        } catch (ex: Exception) {
            // An error body that isn't the expected JSON, such as a gateway's page, gives the same
            // result as no error body.
            return Assembler.getApiError(errorType, response.code(), message, "")

        }
    }

    /**
     * Precondition: response.body() must be non-null. A response with an empty body, or a non-2xx
     * response, throws a NullPointerException here because nothing catches it.
     */
    fun getSuccessResponse(
        response: Response<BasicResponse>,
        successType: Int,
        message: String
    ): SuccessResponse {
        return Assembler.getApiSuccess(
            successType, response.code(), message,
            response.body()!!.messageResponse
        )
    }


    /**
     * Requests the current period's detailed usage. The overload below adds a pathIndex for
     * earlier periods.
     */
    fun getDetailUsage(subscriberId: String, billDate: String, callBack: CallBackDetailUsageCurrent?) {
        val call = apiSltCore?.requestDetailUsage(subscriberId, billDate)
        call?.enqueue(ContDetailUsageCurrent.Callback(callBack))
    }

    /**
     * pathIndex is used to build the request and is also handed to the wrapper, so the
     * previous-period callback receives it along with the result.
     */
    fun getDetailUsage(pathIndex: String, subscriberId: String, billDate: String, callBack: CallBackDetailUsagePrevious?) {
        val call = apiSltCore?.requestDetailUsage(pathIndex, subscriberId, billDate)
        call?.enqueue(ContDetailUsagePrevious.Callback(callBack, pathIndex))
    }

    fun getProtocolHistory(subscriberId: String, date: String, callBack: CallBackProtocolHistory?) {
        val call = apiSltCore?.requestProtocolHistory(subscriberId, date)
        call?.enqueue(ContProtocolHistory.Callback(callBack))
    }

    fun getSubscriberInfo(subscriberId: String, callBack: CallBackSubscriberInfo?) {
        val call = apiSltCore?.requestSubscriberinfo(subscriberId)
        call?.enqueue(ContSubscriberInfo.Callback(callBack))
    }

    fun getUsageSummary(subscriberId: String, callBack: CallBackUsageSummary?) {
        val call = apiSltCore?.requestUsageSummary(subscriberId)
        call?.enqueue(ContUsageSumary.Callback(callBack))
    }

    fun getPackageDetails(subscriberPackage: String, callBack: CallBackPackageDetails?) {
        val call = apiSltCore?.requestDataPackages(subscriberPackage)
        call?.enqueue(ContPackageDetails.Callback(callBack))
    }

    fun getPurchaseHistory(subscriberId: String, startDate: String, endDate: String, callBack: CallBackPurchaseDetails?) {
        val call = apiSltCore?.requestPurchaseHistory(subscriberId, startDate, endDate)
        call?.enqueue(ContPurchaseDetails.Callback(callBack))
    }

    /**
     * Takes no subscriber data, so the same request is sent for every caller.
     */
    fun getHistoryTimePeriod(callBack: CallBackHistoryTimePeriod?) {
        val call = apiSltCore?.requestHistoryTimePeriod()
        call?.enqueue(ContHistoryTimePeriod.Callback(callBack))
    }

    /**
     * Subscribe and unsubscribe share the SubscribeProtocolRequest body but go to different
     * endpoints and report through different wrappers.
     */
    fun postSubscribeProtocol(request: SubscribeProtocolRequest, callBack: CallBackSubscribeProtocol?) {
        val call = apiSltCore?.requestSubscribeProtocol(request)
        call?.enqueue(ContSubscribeProtocol.Callback(callBack))
    }

    fun postUnsubscribeProtocol(request: SubscribeProtocolRequest, callBack: CallBackUnsubscribeProtocol?) {
        val call = apiSltCore?.requestUnsubscribeProtocol(request)
        call?.enqueue(ContUnsubscribeProtocol.Callback(callBack))
    }

    fun postAddToBill(request: AddToBillRequest, callBack: CallBackAddToBill?) {
        val call = apiSltCore?.requestAddToBill(request)
        call?.enqueue(ContAddToBill.Callback(callBack))
    }

    /**
     * Portal and broadband password changes share UpdatePasswordRequest but use separate endpoints
     * and callbacks.
     */
    fun postPortalPassword(request: UpdatePasswordRequest, callBack: CallBackPortalPassword?) {
        val call = apiSltCore?.requestPortalPassword(request)
        call?.enqueue(ContPortalPassword.Callback(callBack))
    }

    fun postBroadbandPassword(request: UpdatePasswordRequest, callBack: CallBackBroadbandPassword?) {
        val call = apiSltCore?.requestBroadbandPassword(request)
        call?.enqueue(ContBroadbandPassword.Callback(callBack))
    }

    fun postUpdateContact(request: UpdateContactRequest, callBack: CallBackUpdateContact?) {
        val call = apiSltCore?.requestUpdateContact(request)
        call?.enqueue(ContUpdateContact.Callback(callBack))
    }

    /**
     * Builds a new builder on every call, with the same TIME_OUT_IN_SECONDS limit for connecting,
     * reading and writing.
     */
    override fun getAuthOkHttpClient(): OkHttpClient.Builder {
        val interceptor = HttpLoggingInterceptor()
        // BASIC level logs only the request line and the response status, so the password and
        // contact update payloads stay out of the log.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
        builder.readTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
        builder.writeTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
        // Application interceptors run in the order they are added. The logging interceptor
        // therefore sees each request before SLTAuthRequestInterceptor handles it.
        builder.interceptors().add(interceptor)
        builder.interceptors().add(SLTAuthRequestInterceptor())
        return builder
    }


}

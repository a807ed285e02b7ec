/*
 * Declares the Retrofit endpoints for subscriber info, data packages, usage detail, purchase and
 * protocol history, registration, profile updates and login, each returning an unexecuted Call.
 * Paths resolve against the base URL of whichever Retrofit instance creates the interface. @Query
 * values become URL parameters, and @Body requests are serialized by that instance's converter.
 * The Cont*.Callback classes in this package accept the resulting Call types and turn HTTP and
 * network failures into ErrorResponse values.
 */
package lk.slt.selfcare.net.api

import lk.slt.selfcare.model.dao.BasicResponse
import lk.slt.selfcare.model.datapackage.PackageDetails
import lk.slt.selfcare.model.detailusage.DetailUsageCurrent
import lk.slt.selfcare.model.detailusage.DetailUsagePrevious
import lk.slt.selfcare.model.protocolhistory.ProtocolHistory
import lk.slt.selfcare.model.purchasehistory.PurchaseDetails
import lk.slt.selfcare.model.purchasehistory.TimePeriod
import lk.slt.selfcare.model.request.AddToBillRequest
import lk.slt.selfcare.model.request.LoginRequest
import lk.slt.selfcare.model.request.RegByAccountRequest
import lk.slt.selfcare.model.request.RegByBroadbandRequest
import lk.slt.selfcare.model.request.ResetPasswordRequest
import lk.slt.selfcare.model.request.SubscribeProtocolRequest
import lk.slt.selfcare.model.request.UpdateContactRequest
import lk.slt.selfcare.model.request.UpdatePasswordRequest
import lk.slt.selfcare.model.subscriberinfo.SubscriberInfo
import lk.slt.selfcare.model.usage_summary.UsageSummary
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiSltCore {


    @GET("subscriberinfo")
    fun requestSubscriberinfo(@Query("subscriberid") subscriberId: String): Call<SubscriberInfo>

    @GET("adddata/packages")
    fun requestDataPackages(@Query("subscriberpackage") subscriberPackage: String): Call<PackageDetails>

    @POST("adddata/postpay")
    fun requestAddToBill(@Body request: AddToBillRequest): Call<BasicResponse>

    /**
     * Current-period detail usage. The overload below adds a path index for a previous period, so
     * Kotlin chooses between the two by argument count.
     */
    @GET("detailusage/current")
    fun requestDetailUsage(@Query("subscriberid") subscriberId: String, @Query("billdate") billDate: String): Call<DetailUsageCurrent>
    /**
     * index fills the {index} segment. For example, index "2" requests detailusage/previous/2 with
     * the same subscriberid and billdate parameters.
     */
    @GET("detailusage/previous/{index}")
    fun requestDetailUsage(@Path("index") index: String, @Query("subscriberid") subscriberId: String, @Query("billdate") billDate: String): Call<DetailUsagePrevious>

    /**
     * Both dates go into the query as plain strings with no formatting applied here. The path is
     * used exactly as written and must match the server route.
     */
    @GET("purchashistory")
    fun requestPurchaseHistory(@Query("subscriberid") subscriberId: String, @Query("startdate") startDate: String, @Query("enddate") endDate: String): Call<PurchaseDetails>

    @GET("purchashistory/timeperiod")
    fun requestHistoryTimePeriod(): Call<TimePeriod>


    /**
     * The same two registration paths and profile/forgetpassword are also declared in
     * ApiSltRegistration, so either interface can issue them.
     */
    @POST("registerbyaccount")
    fun requestRegisterByAccount(@Body request: RegByAccountRequest): Call<BasicResponse>

    @POST("registerbybroadband")
    fun requestRegisterByBroadband(@Body request: RegByBroadbandRequest): Call<BasicResponse>

    /**
     * Subscribe and unsubscribe share the SubscribeProtocolRequest body and differ only in path.
     */
    @POST("protocolreportsubscription/postpaid")
    fun requestSubscribeProtocol(@Body request: SubscribeProtocolRequest): Call<BasicResponse>

    @POST("protocolreportsubscription/unsubscribe")
    fun requestUnsubscribeProtocol(@Body request: SubscribeProtocolRequest): Call<BasicResponse>

    @GET("protocolhistory")
    fun requestProtocolHistory(@Query("subscriberid") subscriberId: String, @Query("date") date: String): Call<ProtocolHistory>

    @POST("profile/forgetpassword")
    fun requestResetPassword(@Body request: ResetPasswordRequest): Call<BasicResponse>

    @POST("profile/updatecontact")
    fun requestUpdateContact(@Body request: UpdateContactRequest): Call<BasicResponse>

    @POST("login")
    fun requestLogin(@Body request: LoginRequest): Call<BasicResponse>

    /**
     * Broadband and portal password changes both use PUT with the same UpdatePasswordRequest body.
     * Only the path selects which password is changed.
     */
    @PUT("profile/broadbandpassword")
    fun requestBroadbandPassword(@Body request: UpdatePasswordRequest): Call<BasicResponse>

    @PUT("profile/portalpassword")
    fun requestPortalPassword(@Body request: UpdatePasswordRequest): Call<BasicResponse>

    @GET("usagesummary")
    fun requestUsageSummary(@Query("subscriberid") subscriberId: String): Call<UsageSummary>


}

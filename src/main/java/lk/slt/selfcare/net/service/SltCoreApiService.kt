/*
 * Single entry object for the self-care API. Each method forwards its arguments unchanged to
 * ApiControllerSltCore, or to ApiControllerRegistration for registration and password reset.
 * Results arrive through the optional callback, which defaults to null. init writes the
 * environment through the same ApiEndpoints.setEnvironment that SltAuthenticationService.init
 * calls.
 */
package lk.slt.selfcare.net.service

import lk.slt.selfcare.model.request.AddToBillRequest
import lk.slt.selfcare.model.request.RegByAccountRequest
import lk.slt.selfcare.model.request.RegByBroadbandRequest
import lk.slt.selfcare.model.request.ResetPasswordRequest
import lk.slt.selfcare.model.request.SubscribeProtocolRequest
import lk.slt.selfcare.model.request.UpdateContactRequest
import lk.slt.selfcare.model.request.UpdatePasswordRequest
import lk.slt.selfcare.net.api.ApiEndpoints
import lk.slt.selfcare.net.callback.intf.CallBackAddToBill
import lk.slt.selfcare.net.callback.intf.CallBackBroadbandPassword
import lk.slt.selfcare.net.callback.intf.CallBackDetailUsageCurrent
import lk.slt.selfcare.net.callback.intf.CallBackDetailUsagePrevious
import lk.slt.selfcare.net.callback.intf.CallBackHistoryTimePeriod
import lk.slt.selfcare.net.callback.intf.CallBackPackageDetails
import lk.slt.selfcare.net.callback.intf.CallBackPortalPassword
import lk.slt.selfcare.net.callback.intf.CallBackProtocolHistory
import lk.slt.selfcare.net.callback.intf.CallBackPurchaseDetails
import lk.slt.selfcare.net.callback.intf.CallBackRegByAccount
import lk.slt.selfcare.net.callback.intf.CallBackRegByBroadband
import lk.slt.selfcare.net.callback.intf.CallBackResetPassword
import lk.slt.selfcare.net.callback.intf.CallBackSubscribeProtocol
import lk.slt.selfcare.net.callback.intf.CallBackSubscriberInfo
import lk.slt.selfcare.net.callback.intf.CallBackUnsubscribeProtocol
import lk.slt.selfcare.net.callback.intf.CallBackUpdateContact
import lk.slt.selfcare.net.callback.intf.CallBackUsageSummary
import lk.slt.selfcare.net.controller.ApiControllerRegistration
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.util.Environment

object SltCoreApiService {

    fun init(environment: Environment) {
        ApiEndpoints.setEnvironment(environment)
    }

    /**
     * The callback type (CallBackDetailUsageCurrent versus CallBackDetailUsagePrevious) and the
     * extra pathIndex argument pick which controller overload runs.
     */
    fun requestDetailUsage(subscriberId: String, billDate: String, callBack: CallBackDetailUsageCurrent? = null) {
        ApiControllerSltCore.getDetailUsage(subscriberId, billDate, callBack)
    }

    /**
     * All four parameters before the callback are Strings, so swapping pathIndex with subscriberId
     * or billDate still compiles. Keep this order.
     */
    fun requestDetailUsage(pathIndex: String, subscriberId: String, billDate: String, callBack: CallBackDetailUsagePrevious? = null) {
        ApiControllerSltCore.getDetailUsage(pathIndex, subscriberId, billDate, callBack)
    }

    fun requestProtocolHistory(subscriberId: String, date: String, callBack: CallBackProtocolHistory? = null) {
        ApiControllerSltCore.getProtocolHistory(subscriberId, date, callBack)
    }

    fun requestRegisterByAccount(request: RegByAccountRequest, callBack: CallBackRegByAccount? = null) {
        ApiControllerRegistration.postRegisterByAccount(request, callBack)
    }

    /**
     * This shares the name requestRegisterByAccount, yet it calls postRegisterByBroadband. The
     * request type alone selects the endpoint.
     */
    fun requestRegisterByAccount(request: RegByBroadbandRequest, callBack: CallBackRegByBroadband? = null) {
        ApiControllerRegistration.postRegisterByBroadband(request, callBack)
    }

    fun requestSubscriberInfo(subscriberId: String, callBack: CallBackSubscriberInfo? = null) {
        ApiControllerSltCore.getSubscriberInfo(subscriberId, callBack)
    }

    fun requestUsageSummary(subscriberId: String, callBack: CallBackUsageSummary? = null) {
        ApiControllerSltCore.getUsageSummary(subscriberId, callBack)
    }

    /**
     * This call is keyed by the package string rather than the subscriber id, unlike the
     * neighbouring usage calls.
     */
    fun requestPackageDetails(subscriberPackage: String, callBack: CallBackPackageDetails? = null) {
        ApiControllerSltCore.getPackageDetails(subscriberPackage, callBack)
    }

    /**
     * startDate and endDate are passed through as plain, unparsed Strings, so their format is
     * whatever the controller expects.
     */
    fun requestPurchaseHistory(subscriberId: String, startDate: String, endDate: String, callBack: CallBackPurchaseDetails? = null) {
        ApiControllerSltCore.getPurchaseHistory(subscriberId, startDate, endDate, callBack)
    }

    /**
     * This call takes no identifying argument; only the callback is passed.
     */
    fun requestHistoryTimePeriod(callBack: CallBackHistoryTimePeriod? = null) {
        ApiControllerSltCore.getHistoryTimePeriod(callBack)
    }

    fun requestSubscribeProtocol(request: SubscribeProtocolRequest, callBack: CallBackSubscribeProtocol? = null) {
        ApiControllerSltCore.postSubscribeProtocol(request, callBack)
    }

    /**
     * Unsubscribe reuses SubscribeProtocolRequest; only the callback type and the controller
     * method differ from subscribe.
     */
    fun requestUnsubscribeProtocol(request: SubscribeProtocolRequest, callBack: CallBackUnsubscribeProtocol? = null) {
        ApiControllerSltCore.postUnsubscribeProtocol(request, callBack)
    }

    fun requestAddToBill(request: AddToBillRequest, callBack: CallBackAddToBill? = null) {
        ApiControllerSltCore.postAddToBill(request, callBack)
    }

    /**
     * Reset goes through ApiControllerRegistration, while the two password updates below go
     * through ApiControllerSltCore.
     */
    fun requestResetPassword(request: ResetPasswordRequest, callBack: CallBackResetPassword? = null) {
        ApiControllerRegistration.postResetPassword(request, callBack)
    }

    fun requestUpdatePortalPassword(request: UpdatePasswordRequest, callBack: CallBackPortalPassword? = null) {
        ApiControllerSltCore.postPortalPassword(request, callBack)
    }

    /**
     * This takes the same UpdatePasswordRequest as the portal update, so the method called, not
     * the request, decides which password is posted.
     */
    fun requestUpdateBroadbandPassword(request: UpdatePasswordRequest, callBack: CallBackBroadbandPassword? = null) {
        ApiControllerSltCore.postBroadbandPassword(request, callBack)
    }

    /**
     * Like the other methods, this one returns nothing. The outcome reaches only the callback, if
     * one is given.
     */
    fun requestUpdateContact(request: UpdateContactRequest, callBack: CallBackUpdateContact? = null) {
        ApiControllerSltCore.postUpdateContact(request, callBack)
    }

}

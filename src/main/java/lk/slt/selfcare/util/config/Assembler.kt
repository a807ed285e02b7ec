/*
 * Converts API response models into the DTOs the screens display, and builds token request objects
 * and their form-field maps for authentication. Every method is a stateless single pass: lists are
 * copied item by item into new ArrayLists, volume units are appended to usage strings, and dates
 * are re-parsed through UiHelper into display patterns. AuthenticationHelper builds token requests
 * here and turns each returned AuthToken into the Authenticator it stores.
 */
package lk.slt.selfcare.util.config

import android.content.Context

import kotlin.math.roundToInt

import lk.slt.selfcare.model.account.User
import lk.slt.selfcare.model.authentication.AuthToken
import lk.slt.selfcare.model.authentication.Authenticator
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dao.SuccessResponse
import lk.slt.selfcare.model.datapackage.PackageDetails
import lk.slt.selfcare.model.detailusage.DetailUsageCurrent
import lk.slt.selfcare.model.detailusage.DetailUsagePrevious
import lk.slt.selfcare.model.dto.Account
import lk.slt.selfcare.model.dto.DailyUsageDTO
import lk.slt.selfcare.model.dto.DataPackageDTO
import lk.slt.selfcare.model.dto.DetailReportDTO
import lk.slt.selfcare.model.dto.DetailUsageDTO
import lk.slt.selfcare.model.dto.ProtocolDTO
import lk.slt.selfcare.model.dto.ProtocolHistoryDTO
import lk.slt.selfcare.model.dto.PurchaseVolume
import lk.slt.selfcare.model.dto.UsageSummaryDTO
import lk.slt.selfcare.model.dto.UsageVolume
import lk.slt.selfcare.model.protocolhistory.Protocol
import lk.slt.selfcare.model.protocolhistory.ProtocolHistory
import lk.slt.selfcare.model.purchasehistory.PurchaseDetails
import lk.slt.selfcare.model.request.AuthTokenRequest
import lk.slt.selfcare.model.request.LoginRequest
import lk.slt.selfcare.model.request.RefreshTokenRequest
import lk.slt.selfcare.model.usage_summary.UsageSummary

object Assembler {

    /**
     * Builds one DailyUsageDTO per day and joins each usage figure with its unit as text, so a
     * standard usage of 1.5 with unit GB becomes 1.5GB. The two previous-month labels pass through
     * unchanged.
     */
    fun assembleDetailUsage(response: DetailUsageCurrent): DetailUsageDTO {
        val dailyUsageList = ArrayList<DailyUsageDTO>()
        for (dailylist in response.dailylist) {
            dailyUsageList.add(
                    DailyUsageDTO(dailylist.date,
                            dailylist.displaydate,
                            dailylist.standardpercentage,
                            dailylist.totalpercentage,
                            dailylist.standardusage + dailylist.volumeunit,
                            dailylist.freeusage + dailylist.volumeunit,
                            dailylist.totalusage + dailylist.volumeunit,
                            dailylist.errorRecord))
        }
        return DetailUsageDTO(response.previousmonths.previous1,
                response.previousmonths.previous2,
                dailyUsageList)
    }

    /**
     * Same daily mapping as for the current month, but a previous-month response carries no month
     * labels, so both become empty strings.
     */
    fun assembleDetailUsage(response: DetailUsagePrevious): DetailUsageDTO {
        val dailyUsageList = ArrayList<DailyUsageDTO>()
        for (dailylist in response.dailylist) {
            dailyUsageList.add(
                    DailyUsageDTO(dailylist.date,
                            dailylist.displaydate,
                            dailylist.standardpercentage,
                            dailylist.totalpercentage,
                            dailylist.standardusage + dailylist.volumeunit,
                            dailylist.freeusage + dailylist.volumeunit,
                            dailylist.totalusage + dailylist.volumeunit,
                            dailylist.errorRecord))
        }
        return DetailUsageDTO("",
                "",
                dailyUsageList)
    }

    /**
     * Adds a section only for a non-empty protocol list, in the fixed order Download, Upload,
     * Total, so the result holds zero to three sections. The report date is re-parsed from
     * yyyy-MM-dd and reformatted to the dd MMM, yyyy pattern.
     */
    fun assembleProtocolHistory(response: ProtocolHistory): DetailReportDTO {
        val protocolHistoryList = ArrayList<ProtocolHistoryDTO>()
        if (!response.download.isEmpty()) {
            protocolHistoryList.add(ProtocolHistoryDTO("Download",assembleProtocolList(response.download)))
        }
        if (!response.upload.isEmpty()) {
            protocolHistoryList.add(ProtocolHistoryDTO("Upload",assembleProtocolList(response.upload)))
        }
        if (!response.total.isEmpty()) {
            protocolHistoryList.add(ProtocolHistoryDTO("Total",assembleProtocolList(response.total)))
        }

        return DetailReportDTO(UiHelper.formatDate(UiHelper.parseDate(response.date, "yyyy-MM-dd"), "dd MMM, yyyy"), protocolHistoryList)
    }

    /**
     * roundToInt turns each percentage into a whole number and rounds halves upward, so 12.5
     * becomes 13 and 12.4 becomes 12; it throws on NaN.
     */
    private fun assembleProtocolList(protocols: List<Protocol>):List<ProtocolDTO> {
        val protocolList = ArrayList<ProtocolDTO>()
        for (protocol in protocols) {
            protocolList.add(ProtocolDTO(protocol.protocol,protocol.presentage.roundToInt()))
        }
        return protocolList
    }


    /**
     * The active flag comes from User equality, so every user equal to activeUser is flagged, and
     * none is flagged if activeUser is not in the list.
     */
    fun assembleAccountList(users: List<User>, activeUser: User): List<Account> {
        val accounts = ArrayList<Account>()
        for (user in users) {
            accounts.add(Account(user.userName, user.subscriberPackage, user == activeUser))
        }
        return accounts
    }

    /**
     * The order is all standard packages, then one fixed special entry with vodid -1 showing the
     * per-GB price, then all beyond packages. A standard volume 10 with unit GB and price 500 gets
     * the title Add 10GB - 500 LKR.
     */
    fun assemblePackageList(packageDetails: PackageDetails): List<DataPackageDTO> {
        val packages = ArrayList<DataPackageDTO>()
        for (standard in packageDetails.standard) {
            packages.add(DataPackageDTO(getPackageTitle(standard.volume.toString(), standard.volumeunit, standard.postprice),
                    standard.vodid, Constant.PACKAGE_TYPE_STANDARD, "Volume " + standard.volume.toString() + standard.volumeunit))
        }
        packages.add(DataPackageDTO("Beyond 5GB - " + packageDetails.perGbValue + " LKR per GB", -1, Constant.PACKAGE_TYPE_SPECIAL, ""))
        for (beyond in packageDetails.beyond) {
            packages.add(DataPackageDTO(beyond.volume.toString() + beyond.volumeunit, beyond.vodid, Constant.PACKAGE_TYPE_BEYOND,
                    "Volume " + beyond.volume.toString() + beyond.volumeunit))

        }
        return packages
    }

    /**
     * Each timestamp is parsed twice with yyyy-MM-dd hh:mm, once to keep only the date part and
     * once to keep only the hh:mm part. The amount gets an Rs prefix, and the last field is always
     * an empty string.
     */
    fun assemblePurchaseHistoryList(purchaseDetails: PurchaseDetails): List<PurchaseVolume> {
        val volumes = ArrayList<PurchaseVolume>()
        for (purchasehistory in purchaseDetails.purchasehistory) {
            val dateTime = UiHelper.formatDate(UiHelper.parseDate(purchasehistory.datetime, "yyyy-MM-dd hh:mm"), "yyyy-MM-dd")
            val time = UiHelper.formatDate(UiHelper.parseDate(purchasehistory.datetime, "yyyy-MM-dd hh:mm"), "hh:mm")
            volumes.add(PurchaseVolume(purchasehistory.volume, purchasehistory.paymenttype, dateTime, time, "Rs " + purchasehistory.amount, purchasehistory.addedby, ""))

        }
        return volumes
    }

    /**
     * Password grant: the subscriber id is sent as the username, in the positional order grant
     * type, client id, username, password, scope.
     */
    fun assembleAuthTokenRequest(request: LoginRequest, grantType: String, clientId: String, scope: String): AuthTokenRequest {
        return AuthTokenRequest(grantType, clientId, request.subscriberid, request.password, scope)
    }

    /**
     * Refresh grant: in this constructor the scope comes before the refresh token, unlike the
     * password request.
     */
    fun assembleAuthTokenRequest(refreshToken: String, grantType: String, clientId: String, scope: String): RefreshTokenRequest {
        return RefreshTokenRequest(grantType, clientId, scope, refreshToken)
    }

    fun assembleAuthenticator(authToken: AuthToken): Authenticator {

        return Authenticator(authToken.accessToken, authToken.refreshToken, authToken.expiresIn, tokenType = authToken.tokenType, scope = authToken.scope)
    }


    /**
     * Form fields for the password grant, keyed by the names the token endpoint reads; a HashMap
     * keeps no key order.
     */
    fun assembleAuthFieldMap(request: AuthTokenRequest): HashMap<String, String> {
        val fields = HashMap<String, String>()

        fields.put("grant_type", request.grant_type)
        fields.put("client_id", request.client_id)
        fields.put("username", request.username)
        fields.put("password", request.password)
        fields.put("scope", request.scope)

        return fields
    }

    /**
     * Form fields for the refresh grant, which sends refresh_token in place of username and
     * password.
     */
    fun assembleAuthFieldMap(request: RefreshTokenRequest): HashMap<String, String> {
        val fields = HashMap<String, String>()

        fields.put("grant_type", request.grant_type)
        fields.put("client_id", request.client_id)
        fields.put("scope", request.scope)
        fields.put("refresh_token", request.refresh_token)

        return fields
    }

    private fun getPackageTitle(volume: String, volumeUnit: String, postPrice: String): String {
        return "Add $volume$volumeUnit - $postPrice LKR"
    }

    fun getApiError(errorType: Int, errorCode: Int, message: String, description: String): ErrorResponse {
        return ErrorResponse(errorType, errorCode, message, description)
    }
    fun getApiSuccess(type: Int, code: Int, message: String, description: String): SuccessResponse {
        return SuccessResponse(type, code, message, description)
    }

    /**
     * Always starts with Standard Volume and Total Volume, both with an empty validity, then adds
     * one entry per extragb item. The pre-increment numbers the extra entries from 1, so two
     * extras become Extra GB - 1 and Extra GB - 2.
     */
    fun assembleUsageSummary(usageSummary: UsageSummary):  UsageSummaryDTO{
        val volumes =  ArrayList<UsageVolume>()
        volumes.add(UsageVolume(
                "Standard Volume",
                usageSummary.standard.limit,
                usageSummary.standard.percentage,
                usageSummary.standard.remaining,
                usageSummary.standard.used,
                "",
                Constant.SUMMARY_TYPE_STANDARD,
                usageSummary.standard.volumeUnit))
        volumes.add(UsageVolume(
                "Total Volume",
                usageSummary.total.limit,
                usageSummary.total.percentage,
                usageSummary.total.remaining,
                usageSummary.total.used,
                "",
                Constant.SUMMARY_TYPE_TOTAL,
                usageSummary.total.volumeUnit))
        var i = 0
        for (extragb in usageSummary.extragb) {
            volumes.add(UsageVolume(
                    "Extra GB - ${++i}",
                    extragb.limit,
                    extragb.percentage,
                    extragb.remaining,
                    extragb.used,
                    extragb.validTill,
                    Constant.SUMMARY_TYPE_EXTRA,
                    extragb.volumeUnit))
        }

        return UsageSummaryDTO(usageSummary.reportedTime, usageSummary.status, volumes)
    }

    private fun getResourceName(resourceName: String): String {
        return resourceName.replace(" ", "_")
    }

    private fun getColorId(context: Context, protocolName: String): Int {
        return context.resources.getIdentifier(protocolName, "colors", context.packageName)
    }
}

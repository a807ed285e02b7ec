/*
 * Tests the app's rules directly, with no screens: form validators, the Assembler's model
 * conversions, the mapping of HTTP error bodies to error responses, stored accounts, token expiry
 * and protocol colours. It runs under Robolectric for a real application context, which the
 * preference helpers, the application class and the resource arrays need. Every test builds its
 * inputs inline and compares the results with literal values.
 */
package lk.slt.selfcare

import lk.slt.selfcare.model.account.User
import lk.slt.selfcare.model.authentication.Authenticator
import lk.slt.selfcare.model.datapackage.Beyond
import lk.slt.selfcare.model.datapackage.PackageDetails
import lk.slt.selfcare.model.datapackage.Standard
import lk.slt.selfcare.model.detailusage.Dailylist
import lk.slt.selfcare.model.detailusage.DetailUsageCurrent
import lk.slt.selfcare.model.detailusage.Previousmonths
import lk.slt.selfcare.model.dto.ProtocolDTO
import lk.slt.selfcare.model.protocolhistory.Protocol
import lk.slt.selfcare.model.protocolhistory.ProtocolHistory
import lk.slt.selfcare.model.usage_summary.Extragb
import lk.slt.selfcare.model.usage_summary.UsageSummary
import lk.slt.selfcare.net.controller.ApiControllerAuthentication
import lk.slt.selfcare.net.controller.ApiControllerRegistration
import lk.slt.selfcare.net.controller.ApiControllerSltCore
import lk.slt.selfcare.util.config.Assembler
import lk.slt.selfcare.util.config.SharedPreferenceHelper
import lk.slt.selfcare.util.config.UiHelper
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response

/** The rules the jobs rest on, each group through the app's own code. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * Robolectric's application serves as the Context for preferences and resources.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun formRules() {
        assertTrue(UiHelper.isValidPassword("#Pass888"))
        // The refused passwords are one without upper case or symbol, one with a space, and one of
        // four characters.
        assertFalse(UiHelper.isValidPassword("pass8888"))
        assertFalse(UiHelper.isValidPassword("Pass 888"))
        assertFalse(UiHelper.isValidPassword("Pa88"))
        assertTrue(UiHelper.isValidNic("123456789V") && UiHelper.isValidNic("191234506789"))
        // A NIC needs nine digits then V, or twelve digits; eight digits with V or ten plain
        // digits fail.
        assertFalse(UiHelper.isValidNic("12345678V") || UiHelper.isValidNic("1234567890"))
        assertTrue(UiHelper.isValidMobile("0791234567") && UiHelper.isValidMobile("791234567"))
        assertFalse(UiHelper.isValidMobile("0691234567") || UiHelper.isValidMobile("07912345"))
        assertTrue(UiHelper.isValidEmail("email@gmail.com"))
        assertFalse(UiHelper.isValidEmail("email@") || UiHelper.isValidEmail(""))
        // Ordinal suffixes: 11 and 13 take th despite their last digits, while 21 and 22 take st
        // and nd.
        assertEquals(listOf("st", "nd", "rd", "th", "th", "st", "nd"), listOf(1, 2, 3, 11, 13, 21, 22).map { UiHelper.getDayOfMonthSuffix(it) })
    }

    @Test
    fun assemblerConversions() {
        val summary = Assembler.assembleUsageSummary(UsageSummary(listOf(Extragb("2", 50, "1", "1", "2026-12-31", "GB")), "2026-12-11 23:59"))
        // One extra entry yields three usages in order: standard, total, then the extra, typed 787
        // to 789.
        assertEquals(listOf("Standard Volume", "Total Volume", "Extra GB - 1"), summary.usages.map { it.title })
        assertEquals(listOf(787, 788, 789), summary.usages.map { it.type })
        assertEquals("2GB", summary.usages[2].usageLimit)

        val packages = Assembler.assemblePackageList(PackageDetails(listOf(Beyond("1200", "", 110, 10, "GB")), listOf(Standard("150", "", 101, 1, "GB")), "120"))
        assertEquals(listOf(767, 768, 769), packages.map { it.type })
        // Standard packages come first, then a beyond entry built from the price 120 with vodId
        // -1, then the listed beyond volumes.
        assertEquals(listOf("Add 1GB - 150 LKR", "Beyond 5GB - 120 LKR per GB", "10GB"), packages.map { it.title })
        assertEquals(listOf(101, -1, 110), packages.map { it.vodId })

        val report = Assembler.assembleProtocolHistory(ProtocolHistory("2026-03-05", listOf(Protocol(12.5, "HTTP")), upload = listOf(Protocol(0.4, "DNS"))))
        // The date becomes day, short month and year, and the sections are Download then Upload.
        assertEquals("05 Mar, 2026", report.date)
        assertEquals(listOf("Download", "Upload"), report.protocols.map { it.title })
        // Percentages round half up: 12.5 becomes 13 and 0.4 becomes 0.
        assertEquals(listOf(13, 0), report.protocols.map { it.protocols[0].percentage })

        val usage = Assembler.assembleDetailUsage(DetailUsageCurrent(listOf(Dailylist("2026-12-01", totalusage = "1.5", volumeunit = "GB", errorRecord = true)), Previousmonths("NOV", "OCT")))
        // The total joins 1.5 and GB into 1.5GB, and the error flag passes through.
        assertEquals(listOf("NOV", "OCT", "1.5GB", true), listOf(usage.previous_1, usage.previous_2, usage.dailyUsages[0].total, usage.dailyUsages[0].isError))
    }

    @Test
    fun controllersMapErrorBodies() {
        val json = MediaType.parse("application/json")
        // The body's httpMessage replaces the caller's message, and moreInformation becomes the
        // description.
        val expired = ApiControllerSltCore.getErrorResponse(
            Response.error<Any>(401, ResponseBody.create(json, """{"httpCode":"401","httpMessage":"Unauthorized","moreInformation":"expired"}""")), 870, "Service Not Available")
        assertEquals(listOf(870, 401, "Unauthorized", "expired"), listOf(expired.type, expired.code, expired.message, expired.description))
        val refused = ApiControllerSltCore.getErrorResponse(
            Response.error<Any>(409, ResponseBody.create(json, """{"messageResponse":"limit reached"}""")), 975, "Failed")
        // With no httpMessage the caller's Failed is kept, and messageResponse becomes the
        // description.
        assertEquals(listOf(975, 409, "Failed", "limit reached"), listOf(refused.type, refused.code, refused.message, refused.description))
        val badLogin = ApiControllerAuthentication.getErrorResponse(
            Response.error<Any>(400, ResponseBody.create(json, """{"messageResponse":"bad credentials"}""")), 965, "Failed To Authenticate")
        assertEquals(listOf(965, 400, "bad credentials"), listOf(badLogin.type, badLogin.code, badLogin.description))
        // A gateway's page in place of the JSON error body keeps the caller's message.
        val page = { ResponseBody.create(MediaType.parse("text/html"), "<html>Bad Gateway</html>") }
        // Codes still come from the HTTP status when the body is an HTML page; drop(1) leaves the
        // first message unchecked.
        val gateway = listOf(ApiControllerAuthentication.getErrorResponse(Response.error<Any>(502, page()), 965, "Failed"),
            ApiControllerSltCore.getErrorResponse(Response.error<Any>(502, page()), 870, "Failed"),
            ApiControllerRegistration.getErrorResponse(Response.error<Any>(401, page()), 968, "Failed"))
        assertEquals(listOf(965 to 502, 870 to 502, 968 to 401), gateway.map { it.type to it.code })
        assertEquals(listOf("Failed", "Failed"), gateway.drop(1).map { it.message })
    }

    /**
     * Re-adding an equal account adds no duplicate, and removing an unknown account changes
     * nothing.
     */
    @Test
    fun accountsKeepOrderAndTheActiveOne() {
        val a = User("A", "P1")
        val b = User("B", "P2")
        SharedPreferenceHelper.setNewAccount(context, a)
        SharedPreferenceHelper.setNewAccount(context, b)
        SharedPreferenceHelper.setNewAccount(context, User("A", "P1"))
        // b comes before a, so re-adding an equal a did not move it to the front.
        assertEquals(listOf(b, a), SharedPreferenceHelper.getAllAccounts(context)!!.userList)
        assertEquals(listOf(a), SharedPreferenceHelper.removeAccount(context, b)!!.userList)
        assertEquals(listOf(a), SharedPreferenceHelper.removeAccount(context, User("C", "P3"))!!.userList)

        // New SltApplication instances read the active account back through the context's
        // preferences; a match needs both name and password.
        val app = SltApplication()
        app.setActiveAccount(context, a)
        assertTrue(SltApplication().isAccountActive(context, User("A", "P1")))
        assertFalse(SltApplication().isAccountActive(context, User("A", "P2")))
    }

    @Test
    fun tokenExpiryOutlivesARestart() {
        // Expiry counts from issuedAt: 3600 from now is still live, but 60 issued 61,000 ms ago
        // ran out a second ago.
        SltApplication().setAuthenticator(context, Authenticator("t", "r", 3600))
        assertFalse(SltApplication().getAuthenticator(context)!!.isExpired)
        SltApplication().setAuthenticator(context, Authenticator("t", "r", 60, issuedAt = System.currentTimeMillis() - 61_000))
        assertTrue(SltApplication().getAuthenticator(context)!!.isExpired)
    }

    @Test
    fun knownProtocolsKeepTheirColoursAndUnknownOnesGetDistinctOnes() {
        val names = context.resources.getStringArray(R.array.protocol_names)
        val colours = context.resources.getIntArray(R.array.protocol_colors)
        val random = context.resources.getIntArray(R.array.protocol_random_colors)
        // A known name takes its own colour from protocol_colors, here index 1. Unknown names take
        // random colours in order, so Zoom gets the first and Teams the second.
        val result = UiHelper.getOrderedColorArray(listOf(ProtocolDTO("Zoom", 1), ProtocolDTO(names[1], 2), ProtocolDTO("Teams", 3)), context)
        assertArrayEquals(intArrayOf(random[0], colours[1], random[1]), result)
    }
}

// Stand-in for the remote self-care service, its OAuth2 sign-in and its payment page: serves the app's calls on 127.0.0.1 from stubs/data.json.
package lk.slt.selfcare.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Loads its own copy of the data file; every change (registration, passwords, purchases, ...) stays
 * in memory until the server goes. Requests are handled one at a time on the server's thread.
 */
class StubServer(dataFile: File = File("stubs/data.json")) {
    @Volatile var tokenLifetimeSeconds: Long = 3600
    @Volatile var refreshLifetimeSeconds: Long = 86400

    private val gson = Gson()
    private val data: Data = gson.fromJson(dataFile.readText(), Data::class.java)
    private val accessTokens = HashMap<String, Token>()
    private val refreshTokens = HashMap<String, Token>()
    private var server: HttpServer? = null

    init {
        val today = LocalDate.now()
        for (s in data.subscribers) for (p in s.purchases) {
            if (p.datetime.isEmpty()) p.datetime = "${today.minusDays(p.daysago)} ${p.time}"
        }
    }

    fun start(port: Int = 8089): StubServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            route(ex)
        } catch (e: Exception) {
            error(500, "Service error: ${e.message}")
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        // Only Content-Type is set, token replies included. An OAuth 2.0 authorization server must
        // also send Cache-Control: no-store on any response that carries tokens, which this stub
        // never does.
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Reply {
        val method = ex.requestMethod
        val path = ex.requestURI.path.trimEnd('/')
        val query = params(ex.requestURI.rawQuery)
        if (method == "GET" && (path == "/payment" || path.startsWith("/payment/"))) return page("Payment not taken", PAYMENT)
        if (method == "GET" && path == "/terms") return page("Terms and Conditions", TERMS)
        if (method == "POST" && path == "/auth/oauth2/token") return token(params(ex.requestBody.readBytes().toString(Charsets.UTF_8)))
        if (!path.startsWith("/api/")) return error(404, "Not found.")

        val call = "$method ${path.removePrefix("/api/")}"
        when (call) {
            "POST registerbyaccount" -> return registerByAccount(body(ex))
            "POST registerbybroadband" -> return registerByBroadband(body(ex))
            "POST profile/forgetpassword" -> return resetPassword(body(ex))
        }
        tokenProblem(ex)?.let {
            // This 401 carries only a JSON body. A resource server following the OAuth 2.0
            // bearer-token standard must also send a WWW-Authenticate header, so code reading that
            // header finds nothing here.
            return json(401, mapOf("httpCode" to "401", "httpMessage" to "Unauthorized", "moreInformation" to it))
        }
        return when {
            call == "GET subscriberinfo" -> withSubscriber(query["subscriberid"]) { subscriberInfo(it) }
            call == "GET usagesummary" -> withSubscriber(query["subscriberid"]) { usageSummary(it) }
            call == "GET detailusage/current" -> withSubscriber(query["subscriberid"]) { detailUsage(it, query["billdate"], 0) }
            call.startsWith("GET detailusage/previous/") -> {
                val index = call.substringAfterLast('/').toIntOrNull()
                if (index == null || index !in 1..2) error(400, "Only the two previous billing periods are kept.")
                else withSubscriber(query["subscriberid"]) { detailUsage(it, query["billdate"], index) }
            }
            call == "GET protocolhistory" -> withSubscriber(query["subscriberid"]) { protocolHistory(it, query["date"]) }
            call == "GET purchashistory/timeperiod" -> json(200, mapOf(
                "dateformat" to "yyyy-MM-dd",
                "startdate" to LocalDate.now().minusMonths(data.historymonths).toString(),
                "enddate" to LocalDate.now().toString()))
            call == "GET purchashistory" -> withSubscriber(query["subscriberid"]) { purchaseHistory(it, query["startdate"], query["enddate"]) }
            call == "GET adddata/packages" -> {
                val pkg = data.packages[query["subscriberpackage"]]
                if (pkg == null) error(404, "No data packages are offered for this package.")
                else json(200, mapOf("standard" to pkg.standard, "beyond" to pkg.beyond, "perGBValue" to pkg.perGBValue))
            }
            call == "POST adddata/postpay" -> body(ex).let { b -> withSubscriber(b.str("subscriberid")) { addToBill(it, b.str("vodid"), b.str("devicename")) } }
            call == "POST protocolreportsubscription/postpaid" -> body(ex).let { b -> withSubscriber(b.str("subscriberid")) { protocolReport(it, true) } }
            call == "POST protocolreportsubscription/unsubscribe" -> body(ex).let { b -> withSubscriber(b.str("subscriberid")) { protocolReport(it, false) } }
            call == "POST profile/updatecontact" -> body(ex).let { b -> withSubscriber(b.str("subscriberid")) { updateContact(it, b.str("email"), b.str("phone")) } }
            call == "PUT profile/portalpassword" -> body(ex).let { b -> withSubscriber(b.str("subscriberid")) { changePassword(it, b, true) } }
            call == "PUT profile/broadbandpassword" -> body(ex).let { b -> withSubscriber(b.str("subscriberid")) { changePassword(it, b, false) } }
            else -> error(404, "Not found.")
        }
    }

    //--------------------------------------
    // Sign-in
    //--------------------------------------

    private fun token(form: Map<String, String>): Reply {
        val now = System.currentTimeMillis()
        val subscriberId = when (form["grant_type"]) {
            "password" -> {
                val s = subscriber(form["username"])
                if (s == null || s.portalpassword != form["password"]) return oauthError("invalid_grant", "Incorrect user name or password.")
                s.subscriberid
            }
            "refresh_token" -> {
                val old = refreshTokens.remove(form["refresh_token"] ?: "")
                if (old == null || now - old.issuedAt > refreshLifetimeSeconds * 1000) return oauthError("invalid_grant", "The refresh token is unknown or has expired.")
                old.subscriberId
            }
            else -> return oauthError("unsupported_grant_type", "Unsupported grant type.")
        }
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = Token(subscriberId, now, now + tokenLifetimeSeconds * 1000)
        refreshTokens[refresh] = Token(subscriberId, now, 0)
        return json(200, mapOf(
            "access_token" to access,
            "refresh_token" to refresh,
            "expires_in" to tokenLifetimeSeconds,
            "token_type" to "Bearer",
            "scope" to (form["scope"] ?: "")))
    }

    private fun oauthError(code: String, description: String) =
        json(400, mapOf("error" to code, "error_description" to description, "messageResponse" to description))

    private fun tokenProblem(ex: HttpExchange): String? {
        val header = ex.requestHeaders.getFirst("Authorization") ?: return "No access token was given."
        val token = accessTokens[header.removePrefix("Bearer ").trim()] ?: return "The access token is unknown."
        return if (System.currentTimeMillis() >= token.expiresAt) "The access token has expired." else null
    }

    //--------------------------------------
    // Service
    //--------------------------------------

    private fun subscriberInfo(s: Sub) = json(200, mapOf(
        "subscriberid" to s.subscriberid,
        "subscriberpackage" to s.subscriberpackage,
        "billingdate" to s.billingdate.toString(),
        "email" to s.email,
        "phone" to s.phone,
        "priviledges" to s.priviledges))

    /**
     * Standard use beyond the package's standard limit is taken from this period's extra GB in
     * purchase order. Percentages are the share remaining (the app colours low values).
     */
    private fun usageSummary(s: Sub): Reply {
        val pkg = data.packages[s.subscriberpackage] ?: return error(404, "Unknown package.")
        val start = periodStart(s.billingdate, 0)
        val yesterday = LocalDate.now().minusDays(1)
        val days = daysBetween(start, yesterday)
        val standardUsed = days.sumOf { usage(s, it).standard }
        val totalUsed = days.sumOf { usage(s, it).total }
        val extras = s.purchases.filter { !purchaseDate(it).isBefore(start) }.sortedBy { it.datetime }
        val validTill = periodStart(s.billingdate, -1).minusDays(1).toString()
        var overflow = max(0.0, standardUsed - pkg.standardlimit)
        var extraRemaining = 0.0
        val extragb = extras.map {
            val used = min(it.volume.toDouble(), overflow)
            overflow -= used
            extraRemaining += it.volume - used
            volume(it.volume.toDouble(), used) + ("validTill" to validTill)
        }
        val standardRemaining = max(0.0, pkg.standardlimit - standardUsed)
        return json(200, mapOf(
            "reported_time" to "$yesterday 23:59",
            "status" to if (standardRemaining + extraRemaining > 0) "HIGH_SPEED" else "ZERO_SPEED",
            "standard" to volume(pkg.standardlimit, min(standardUsed, pkg.standardlimit)),
            "total" to volume(pkg.totallimit + extras.sumOf { it.volume }, totalUsed),
            "extragb" to extragb))
    }

    /**
     * Daily figures of billing period [back] (0 current, 1 and 2 the previous ones) up to yesterday;
     * the day percentages are against the period's busiest day.
     */
    private fun detailUsage(s: Sub, billDate: String?, back: Int): Reply {
        val billDay = billDate?.toIntOrNull() ?: s.billingdate
        val start = periodStart(billDay, back)
        val periodEnd = periodStart(billDay, back - 1).minusDays(1)
        val yesterday = LocalDate.now().minusDays(1)
        val end = if (periodEnd.isBefore(yesterday)) periodEnd else yesterday
        val days = daysBetween(start, end)
        val busiest = days.maxOfOrNull { usage(s, it).total } ?: 0.0
        val dailylist = days.map {
            val u = usage(s, it)
            mapOf(
                "date" to it.toString(),
                "displaydate" to it.format(DISPLAY_DATE),
                "error_record" to u.error,
                "standardusage" to amount(u.standard),
                "freeusage" to amount(u.free),
                "totalusage" to amount(u.total),
                "standardpercentage" to share(u.standard, busiest),
                "totalpercentage" to share(u.total, busiest),
                "volumeunit" to "GB")
        }
        if (back != 0) return json(200, mapOf("dailylist" to dailylist))
        return json(200, mapOf(
            "dailylist" to dailylist,
            "previousmonths" to mapOf(
                "previous1" to periodStart(billDay, 1).format(MONTH_LABEL).uppercase(Locale.ENGLISH),
                "previous2" to periodStart(billDay, 2).format(MONTH_LABEL).uppercase(Locale.ENGLISH))))
    }

    /**
     * A date without stored traffic answers with empty lists.
     */
    private fun protocolHistory(s: Sub, date: String?): Reply {
        if (s.priviledges["protocolreport"] != true) return error(403, "Detailed reports facility is not enabled for this subscriber.")
        val day = parseDate(date) ?: return error(400, "The date must be given as yyyy-MM-dd.")
        val traffic = s.protocols.find { LocalDate.now().minusDays(it.daysago) == day }
        val total = LinkedHashMap<String, Double>()
        traffic?.download?.forEach { (k, v) -> total[k] = (total[k] ?: 0.0) + v }
        traffic?.upload?.forEach { (k, v) -> total[k] = (total[k] ?: 0.0) + v }
        return json(200, mapOf(
            "date" to day.toString(),
            "download" to shares(traffic?.download ?: emptyMap()),
            "upload" to shares(traffic?.upload ?: emptyMap()),
            "total" to shares(total)))
    }

    private fun purchaseHistory(s: Sub, startDate: String?, endDate: String?): Reply {
        val from = parseDate(startDate) ?: return error(400, "The start date must be given as yyyy-MM-dd.")
        val to = parseDate(endDate) ?: return error(400, "The end date must be given as yyyy-MM-dd.")
        if (from.isAfter(to)) return error(400, "The start date is after the end date.")
        val list = s.purchases.filter { !purchaseDate(it).isBefore(from) && !purchaseDate(it).isAfter(to) }
            .sortedByDescending { it.datetime }
            .map {
                mapOf(
                    "addedby" to it.addedby,
                    "amount" to it.amount,
                    "datetime" to it.datetime,
                    "device" to it.device,
                    "paymenttype" to it.paymenttype,
                    "volume" to "${it.volume}GB")
            }
        return json(200, mapOf("purchasehistory" to list))
    }

    /**
     * The purchase becomes one of this period's extra GB, so at most five can be added per period.
     */
    private fun addToBill(s: Sub, vodId: String, device: String): Reply {
        if (s.priviledges["vodpurchase"] != true) return error(403, "You don't have the privilege to purchase data.")
        val pkg = data.packages[s.subscriberpackage] ?: return error(404, "Unknown package.")
        val offer = (pkg.standard + pkg.beyond).find { it.vodid.toString() == vodId } ?: return error(404, "Unknown data package.")
        val start = periodStart(s.billingdate, 0)
        if (s.purchases.count { !purchaseDate(it).isBefore(start) } >= 5) return error(409, "You have purchased maximum number of Extra-GBs.")
        s.purchases.add(Purchase(
            volume = offer.volume,
            amount = offer.postprice,
            paymenttype = "Post",
            addedby = s.subscriberid,
            device = device,
            datetime = LocalDateTime.now().format(DATE_TIME)))
        return ok("${offer.volume}${offer.volumeunit} has been added to your bill.")
    }

    private fun protocolReport(s: Sub, subscribe: Boolean): Reply {
        if (s.priviledges["purchaseprotocolreport"] != true) return error(403, "You don't have the privilege to use this feature. Please contact SLT for more information.")
        if ((s.priviledges["protocolreport"] == true) == subscribe) {
            return error(409, if (subscribe) "Detailed reports facility is already active." else "Detailed reports facility is not active.")
        }
        s.priviledges["protocolreport"] = subscribe
        return ok(if (subscribe) "Detailed reports facility has been activated. The charge will be added to your bill." else "Detailed reports facility has been deactivated.")
    }

    private fun updateContact(s: Sub, email: String, phone: String): Reply {
        if (email.isEmpty() && phone.isEmpty()) return error(400, "Give an e-mail address or a mobile number.")
        if (email.isNotEmpty()) s.email = email
        if (phone.isNotEmpty()) s.phone = phone
        return ok("Your contact details have been updated.")
    }

    private fun changePassword(s: Sub, b: JsonObject, portal: Boolean): Reply {
        val current = if (portal) s.portalpassword else s.broadbandpassword
        if (b.str("currentpass") != current) return error(400, "The current password is incorrect.")
        val newPassword = b.str("newpass")
        if (newPassword.isEmpty()) return error(400, "The new password is empty.")
        if (portal) s.portalpassword = newPassword else s.broadbandpassword = newPassword
        return ok(if (portal) "Your portal password has been changed. Please log in again with the new password." else "Your broadband password has been changed.")
    }

    //--------------------------------------
    // Registration and reset (no token)
    //--------------------------------------

    private fun registerByAccount(b: JsonObject): Reply {
        val s = data.subscribers.find { it.subscriberid.equals(b.str("subscriberid"), ignoreCase = true) }
        if (s == null || s.accountid != b.str("accountid") || !s.nic.equals(b.str("nic"), ignoreCase = true)) {
            return error(400, "The broadband user name, account number and NIC do not match our records.")
        }
        return register(s, b)
    }

    private fun registerByBroadband(b: JsonObject): Reply {
        val s = data.subscribers.find { it.subscriberid.equals(b.str("subscriberid"), ignoreCase = true) }
        if (s == null || s.broadbandpassword != b.str("broadbandpassword")) {
            return error(400, "The broadband user name and password do not match our records.")
        }
        return register(s, b)
    }

    private fun register(s: Sub, b: JsonObject): Reply {
        if (s.registered) return error(409, "This subscriber is already registered.")
        if (b.str("portalpassword").isEmpty()) return error(400, "The portal password is empty.")
        s.registered = true
        s.portalpassword = b.str("portalpassword")
        s.email = b.str("email")
        s.phone = b.str("phone")
        return ok("Your registration is completed.")
    }

    /**
     * Stands in for the e-mail: the new temporary password is printed on the server's console.
     */
    private fun resetPassword(b: JsonObject): Reply {
        val s = subscriber(b.str("subscriberid"))
        if (s == null || s.email.isEmpty() || !s.email.equals(b.str("email"), ignoreCase = true)) {
            return error(400, "The subscriber ID and e-mail address do not match our records.")
        }
        s.portalpassword = "Reset" + UUID.randomUUID().toString().take(6)
        println("StubServer: temporary portal password for ${s.subscriberid}, mailed to ${s.email}: ${s.portalpassword}")
        return ok("A temporary password has been sent to ${s.email}.")
    }

    //--------------------------------------
    // Helpers
    //--------------------------------------

    private fun subscriber(id: String?): Sub? =
        data.subscribers.find { it.registered && it.subscriberid.equals(id ?: "", ignoreCase = true) }

    private inline fun withSubscriber(id: String?, action: (Sub) -> Reply): Reply =
        subscriber(id)?.let(action) ?: error(404, "No registered subscriber has this ID.")

    /** Billing periods start on the billing day (the month's last day when it is shorter). */
    private fun periodStart(billDay: Int, back: Int): LocalDate {
        val today = LocalDate.now()
        var month = YearMonth.from(today)
        if (cycleDay(month, billDay).isAfter(today)) month = month.minusMonths(1)
        return cycleDay(month.minusMonths(back.toLong()), billDay)
    }

    private fun cycleDay(month: YearMonth, billDay: Int): LocalDate = month.atDay(billDay.coerceIn(1, month.lengthOfMonth()))

    private fun daysBetween(first: LocalDate, last: LocalDate): List<LocalDate> {
        val days = ArrayList<LocalDate>()
        var day = first
        while (!day.isAfter(last)) {
            days.add(day)
            day = day.plusDays(1)
        }
        return days
    }

    private fun usage(s: Sub, day: LocalDate): Day {
        val standard = pattern(s.dailyusage.standard, day)
        val free = pattern(s.dailyusage.free, day)
        return if (standard < 0 || free < 0) Day(0.0, 0.0, true) else Day(standard, free, false)
    }

    private fun pattern(values: List<Double>, day: LocalDate): Double =
        if (values.isEmpty()) 0.0 else values[Math.floorMod(day.toEpochDay(), values.size.toLong()).toInt()]

    private fun volume(limit: Double, used: Double): Map<String, Any> {
        val remaining = max(0.0, limit - used)
        return mapOf(
            "limit" to amount(limit),
            "used" to amount(used),
            "remaining" to amount(remaining),
            "percentage" to if (limit > 0) (remaining / limit * 100).roundToInt() else 0,
            "volumeUnit" to "GB")
    }

    private fun shares(megabytes: Map<String, Double>): List<Map<String, Any>> {
        val sum = megabytes.values.sum()
        if (sum <= 0) return ArrayList()
        return megabytes.entries.sortedByDescending { it.value }
            .map { mapOf("protocol" to it.key, "presentage" to Math.round(it.value / sum * 10000) / 100.0) }
    }

    private fun share(value: Double, whole: Double): Double = if (whole > 0) Math.round(value / whole * 1000) / 10.0 else 0.0

    private fun amount(gb: Double): String {
        val rounded = Math.round(gb * 10) / 10.0
        return if (rounded % 1.0 == 0.0) rounded.toLong().toString() else rounded.toString()
    }

    private fun purchaseDate(p: Purchase): LocalDate = LocalDate.parse(p.datetime.substring(0, 10))

    private fun parseDate(text: String?): LocalDate? = try {
        LocalDate.parse(text ?: "")
    } catch (e: Exception) {
        null
    }

    private fun params(raw: String?): Map<String, String> {
        val map = HashMap<String, String>()
        for (pair in (raw ?: "").split("&")) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            if (i < 0) map[decode(pair)] = "" else map[decode(pair.substring(0, i))] = decode(pair.substring(i + 1))
        }
        return map
    }

    private fun decode(text: String): String = URLDecoder.decode(text, "UTF-8")

    private fun body(ex: HttpExchange): JsonObject =
        gson.fromJson(ex.requestBody.readBytes().toString(Charsets.UTF_8), JsonObject::class.java) ?: JsonObject()

    private fun JsonObject.str(key: String): String {
        val value = get(key)
        return if (value == null || value.isJsonNull) "" else value.asString
    }

    private fun json(status: Int, body: Any) = Reply(status, gson.toJson(body), "application/json; charset=utf-8")

    private fun ok(message: String) = json(200, mapOf("messageResponse" to message))

    private fun error(status: Int, message: String) = json(status, mapOf("messageResponse" to message))

    private fun page(title: String, text: String) = Reply(200,
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
            "<title>$title</title></head><body><h2>$title</h2>$text</body></html>",
        "text/html; charset=utf-8")

    private class Reply(val status: Int, val body: String, val type: String)

    private class Token(val subscriberId: String, val issuedAt: Long, val expiresAt: Long)

    private class Day(val standard: Double, val free: Double, val error: Boolean) {
        val total: Double
            get() = standard + free
    }

    companion object {
        private val DISPLAY_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM", Locale.ENGLISH)
        private val MONTH_LABEL = DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH)
        private val DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ENGLISH)

        private const val PAYMENT = "<p>This is a stand-in for the billing service. <b>No payment was taken</b> " +
            "and the purchase was not made.</p><p>Go back to return to the app.</p>"
        private const val TERMS = "<ol><li>The self-care service shows the usage, purchases and settings of the " +
            "subscriber signed in.</li><li>Extra data added to the bill is charged with the next bill, with " +
            "government taxes and levies.</li><li>Extra data is valid until the end of the billing period it " +
            "was bought in.</li><li>Detailed reports are a paid facility that can be cancelled at any time.</li></ol>"
    }
}

// The data file's shapes; every field has a default so Gson keeps them when a key is absent.
private class Data(
    val historymonths: Long = 6,
    val packages: Map<String, Pkg> = HashMap(),
    val subscribers: List<Sub> = ArrayList()
)

private class Pkg(
    val standardlimit: Double = 0.0,
    val totallimit: Double = 0.0,
    val perGBValue: String = "",
    val standard: List<Offer> = ArrayList(),
    val beyond: List<Offer> = ArrayList()
)

private class Offer(
    val vodid: Int = 0,
    val volume: Int = 0,
    val volumeunit: String = "GB",
    val postprice: String = "",
    val preprice: String = ""
)

private class Sub(
    val subscriberid: String = "",
    var registered: Boolean = false,
    var portalpassword: String = "",
    var broadbandpassword: String = "",
    val accountid: String = "",
    val nic: String = "",
    var email: String = "",
    var phone: String = "",
    val subscriberpackage: String = "",
    val billingdate: Int = 1,
    val priviledges: MutableMap<String, Boolean> = HashMap(),
    val dailyusage: Usage = Usage(),
    val protocols: List<Traffic> = ArrayList(),
    val purchases: MutableList<Purchase> = ArrayList()
)

private class Usage(val standard: List<Double> = ArrayList(), val free: List<Double> = ArrayList())

private class Traffic(
    val daysago: Long = 0,
    val download: Map<String, Double> = HashMap(),
    val upload: Map<String, Double> = HashMap()
)

private class Purchase(
    val daysago: Long = 0,
    val time: String = "12:00",
    var datetime: String = "",
    val volume: Int = 0,
    val amount: String = "",
    val paymenttype: String = "",
    val addedby: String = "",
    val device: String = ""
)

/** Runs the server alone, on 127.0.0.1:8089, until the process is stopped. */
fun main() {
    StubServer().start(8089)
    println("StubServer listening on http://127.0.0.1:8089/")
    Thread.currentThread().join()
}

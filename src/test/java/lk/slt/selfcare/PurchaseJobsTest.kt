/*
 * Covers the profile's detailed-report toggle and sign-out, the purchase history with its date
 * range, and the add-data screen's payment and add-to-bill paths. Payment never happens inside the
 * home activity; it starts a web viewer activity. viewer takes that activity from Robolectric's
 * record of started activities, opens it, and returns its title and the url its WebView loaded.
 * payment builds the prefix that each expected payment url must start with, from the staging
 * server url, the default user and a package id.
 */
package lk.slt.selfcare

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import java.time.LocalDate
import lk.slt.selfcare.view.activity.ActivityHome
import lk.slt.selfcare.view.activity.ActivityLogin
import lk.slt.selfcare.view.activity.ActivityWebViewer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 11 and 17 to 19: profile, purchase history, adding data and the web viewer. */
class PurchaseJobsTest : AppTest() {

    /**
     * Reads a TextView's text as a String so it can be compared with equality.
     */
    private fun ActivityHome.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Clicks any view by id, because the tapped controls here are not all Buttons.
     */
    private fun ActivityHome.tap(id: Int) = findViewById<View>(id).performClick()

    /** Opens the web viewer [home] started and returns its title and the url it loaded. */
    private fun viewer(home: ActivityHome): Pair<String, String> {
        var next: android.content.Intent? = null
        // nextStartedActivity removes the intent from Robolectric's queue, so each viewer call
        // consumes one started activity.
        waitFor("the web viewer") { next = shadowOf(home).nextStartedActivity; next != null }
        val viewer = open(ActivityWebViewer::class.java, next)
        // lastLoadedUrl is the shadow WebView's record of its latest loadUrl call.
        return viewer.title.toString() to shadowOf(viewer.findViewById<WebView>(R.id.webViewer_webView)).lastLoadedUrl
    }

    /**
     * For package 1 this yields the staging url, then payment?subscriberid=, USER and
     * &packageid=1&; callers check only the start, so any later parameters may vary.
     */
    private fun payment(packageId: Int) = "${BuildConfig.SERVER_URL_STAGING}payment?subscriberid=$USER&packageid=$packageId&"

    /**
     * Checks the profile fields and turns detailed reports off. It then enables them once through
     * payment and once by the other option, and finally signs out.
     */
    @Test
    fun profileShowsDetailsTogglesDetailedReportsAndSignsOut() {
        val home = signIn()
        // Cached subscriber info without a billing date still opens the profile; the sync brings it.
        SltApplication.instance.run { setSubscriberInfo(home, getSubscriberInfo(home)!!.copy(billingDate = "")) }
        home.tap(R.id.home_profile_button)
        waitFor("the profile") { home.findViewById<TextView>(R.id.subscriberId)?.text == USER }
        assertEquals("WEB FAMILY PLUS", home.text(R.id.subscribedPackage))
        // The date is waited for rather than read at once, since it only appears after the sync
        // fills the emptied value.
        waitFor("the synced bill date") { home.text(R.id.billingDate) == "Bill date: 10th of every month" }
        assertEquals("Disable Detailed Reports", home.text(R.id.protocolSummary_button))

        home.tap(R.id.protocolSummary_button)
        dialog("Disable Detailed Reports").click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Detailed reports facility has been deactivated.", dialog("Subscription Removed").message())
        // The button label flips while the result dialog is still open.
        assertEquals("Enable Detailed Reports", home.text(R.id.protocolSummary_button))
        dialog("Subscription Removed").click(DialogInterface.BUTTON_POSITIVE)

        home.tap(R.id.protocolSummary_button)
        // Positive on the enable dialog leads to the payment page for package 1.
        dialog("Enable Detailed Reports").click(DialogInterface.BUTTON_POSITIVE)
        val (title, url) = viewer(home)
        assertEquals("Pay for Detailed Reports", title)
        assertTrue(url, url.startsWith(payment(1)))

        home.tap(R.id.protocolSummary_button)
        // Negative on the same dialog activates reports at once, with no web viewer.
        dialog("Enable Detailed Reports").click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(dialog("Subscription Completed").message().startsWith("Detailed reports facility has been activated."))
        assertEquals("Disable Detailed Reports", home.text(R.id.protocolSummary_button))

        home.tap(R.id.sign_out_button)
        follow(home, ActivityLogin::class.java)
        // A new launch after sign-out starts at the login screen.
        assertTrue(launch() is ActivityLogin)
    }

    /**
     * The default range runs from six months back to today. Dates picked in the calendar narrow
     * the list from five purchases to two, then to one.
     */
    @Test
    fun purchaseHistoryListsThePeriodAndTheCalendarNarrowsIt() {
        val home = signIn()
        home.tap(R.id.home_history_button)
        // A lambda, so each call reads the current adapter; it yields null until the list has one.
        val list = { home.findViewById<RecyclerView>(R.id.purchasedList_recyclerView).adapter?.itemCount }
        waitFor("the purchases") { home.findViewById<RecyclerView>(R.id.purchasedList_recyclerView)?.adapter != null }
        assertEquals(5, list())
        assertEquals("From: ${LocalDate.now().minusMonths(6)}", home.text(R.id.from_button))
        assertEquals("To: ${LocalDate.now()}", home.text(R.id.to_button))
        // The first row is the latest purchase, dated yesterday.
        val first = home.findViewById<RecyclerView>(R.id.purchasedList_recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(listOf("2GB", "Rs 290", "Post", "${LocalDate.now().minusDays(1)}"),
            listOf(R.id.volume, R.id.amount, R.id.method, R.id.date).map { first.findViewById<TextView>(it).text.toString() })

        // The from date moves to 30 days ago first and the to date to 10 days ago second, so the
        // second narrowing keeps the first.
        for ((button, day) in listOf(R.id.from_button to LocalDate.now().minusDays(30), R.id.to_button to LocalDate.now().minusDays(10))) {
            home.tap(button)
            val calendar = ShadowDialog.getLatestDialog() as DatePickerDialog
            // DatePicker months start at zero and LocalDate's monthValue at one, hence the minus
            // one.
            calendar.datePicker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor("the range from the calendar") { home.text(button).endsWith("$day") }
            // Two purchases fall within the last 30 days, and only one of them is older than 10
            // days.
            waitFor("the purchases in it") { list() == if (button == R.id.from_button) 2 else 1 }
        }
    }

    /**
     * Lists the packages and pays for a beyond package on the payment page, then opens the terms
     * directly. It adds to the bill until a further extra is refused at five.
     */
    @Test
    fun addDataPaysOnThePaymentPageOrAddsToTheBillUpToFiveExtraGb() {
        val home = signIn()
        waitFor("the usage summary") { home.findViewById<ViewPager>(R.id.usage_viewPager).adapter != null }
        // The pager has two fixed pages plus one per extra already bought, so 4 pages gives extras
        // = 2.
        val extras = home.findViewById<ViewPager>(R.id.usage_viewPager).adapter!!.count - 2
        home.tap(R.id.home_addData_button)
        val main = { home.findViewById<LinearLayout>(R.id.mainContent) }
        // Four standard packages and the beyond row make five rows.
        waitFor("the packages") { main()?.childCount == 5 }
        val sub = home.findViewById<LinearLayout>(R.id.subContent)
        val buttons = { group: LinearLayout -> (0 until group.childCount).map { group.getChildAt(it).findViewById<Button>(R.id.package_button) } }
        assertEquals(listOf("Add 1GB - 150 LKR", "Add 2GB - 290 LKR", "Add 3GB - 420 LKR", "Add 5GB - 650 LKR", "Beyond 5GB - 120 LKR per GB"),
            buttons(main()).map { it.text.toString() })
        assertEquals(listOf("10GB", "15GB", "20GB", "30GB"), buttons(sub).map { it.text.toString() })

        // The fifth button, beyond 5GB, reveals the larger volumes; index 2 then picks 20GB.
        buttons(main())[4].performClick()
        assertEquals(View.VISIBLE, sub.visibility)
        buttons(sub)[2].performClick()
        home.tap(R.id.pay_button)
        val (title, url) = viewer(home)
        assertEquals("Pay for Extra GB", title)
        // The expected package id, 120, is the same figure as the per-GB price on the beyond
        // button.
        assertTrue(url, url.startsWith(payment(120)))
        // Requests the viewer directly with an encoded space, which must reach the WebView
        // unchanged.
        home.onRequestWebViewer("Terms", "${BuildConfig.SERVER_URL_STAGING}terms%20and%20conditions")
        assertEquals("Terms" to "${BuildConfig.SERVER_URL_STAGING}terms%20and%20conditions", viewer(home))

        // Adds 20GB once per free slot, for example 3 times when 2 extras exist, which reaches
        // five.
        repeat(5 - extras) {
            home.tap(R.id.bill_button)
            dialog("Volume 20GB").click(DialogInterface.BUTTON_POSITIVE)
            dialog("Added To Bill").click(DialogInterface.BUTTON_POSITIVE)
        }
        // Tapping once more attempts a sixth extra, which is refused.
        home.tap(R.id.bill_button)
        assertEquals("You have purchased maximum number of Extra-GBs.", dialog("Failed To Add Data").message())
    }
}

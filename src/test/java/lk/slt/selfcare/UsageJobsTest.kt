/*
 * Checks the usage screens against the figures StubServer derives from its data file: the summary
 * and its refresh after an extra-GB purchase, the monthly screen's three billing periods, and a
 * day's protocol report. The helpers read a ViewPager or RecyclerView by asking the adapter for
 * each page or bound row, without scrolling. Expected dates are built from today the way the
 * server builds its periods, so they hold on any day the tests run.
 */
package lk.slt.selfcare

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit.DAYS
import java.util.Locale
import lk.slt.selfcare.view.activity.ActivityHome
import lk.slt.selfcare.view.fragment.FragmentProtocolHistory
import lk.slt.selfcare.view.fragment.FragmentUsageMonthly
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Jobs 8 to 10: usage summary, monthly usage and the protocol report of a day. */
class UsageJobsTest : AppTest() {

    /**
     * This is the same pattern as the server's display date, so row titles can be compared with
     * dates built here.
     */
    private val dayLabel = DateTimeFormatter.ofPattern("EEE, dd MMM", Locale.ENGLISH)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ActivityHome.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ActivityHome.tap(id: Int) = findViewById<View>(id).performClick()

    /** The pages of [pager], each as its adapter builds it. */
    private fun pages(pager: ViewPager): List<View> =
        (0 until pager.adapter!!.count).map { pager.adapter!!.instantiateItem(FrameLayout(pager.context), it) as View }

    /** The rows of the daily list on tab [tab] of the monthly screen, each bound as the list binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun ActivityHome.rows(tab: Int): List<View> {
        findViewById<TabLayout>(R.id.fragmentMonthlyUsage_tabLayout).getTabAt(tab)!!.select()
        val pager = findViewById<ViewPager>(R.id.container)
        waitFor("tab $tab") { (pager.adapter as FragmentPagerAdapter).getItem(tab).view != null }
        val list = (pager.adapter as FragmentPagerAdapter).getItem(tab).view!!.findViewById<RecyclerView>(R.id.dailyUsageList_recyclerView)
        val adapter = (list.adapter ?: return emptyList()) as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each row gets a new holder of view type 0 bound at its own position, which assumes the
        // list uses a single view type.
        return (0 until adapter.itemCount).map { i -> adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, i) }.itemView }
    }

    private fun ActivityHome.openMonthly() {
        tap(R.id.monthlyUsage_button)
        waitFor("the monthly usage") { findViewById<ViewPager>(R.id.container)?.adapter != null }
    }

    @Test
    fun usageSummaryShowsTheServersFiguresAndIsFetchedAgainAfterAPurchase() {
        val home = signIn()
        val pager = home.findViewById<ViewPager>(R.id.usage_viewPager)
        waitFor("the usage summary") { pager.adapter != null }
        val before = pages(pager)
        // Pages after the standard and total pages are this period's extra GB, one per purchase.
        val extras = before.drop(2)
        assertEquals(listOf("Standard Volume", "Total Volume") + extras.indices.map { "Extra GB - ${it + 1}" }, before.map { it.text(R.id.title) })
        assertEquals("40GB", before[0].text(R.id.leftValue))
        // The total figure must be 100 GB plus every extra's figure, since the server adds this
        // period's extra volumes to the total limit. For example, extras of 5GB and 10GB would
        // give 115GB.
        assertEquals("${100 + extras.sumOf { it.text(R.id.leftValue).removeSuffix("GB").toInt() }}GB", before[1].text(R.id.leftValue))
        assertEquals("HIGH_SPEED", home.text(R.id.speedStatus_textView).trim())
        assertTrue(home.text(R.id.reportedDate_textView).contains("${LocalDate.now().minusDays(1)} 23:59"))

        home.tap(R.id.home_addData_button)
        waitFor("the packages") { home.findViewById<LinearLayout>(R.id.mainContent)?.childCount == 5 }
        home.findViewById<LinearLayout>(R.id.mainContent).getChildAt(0).findViewById<View>(R.id.package_button).performClick()
        home.tap(R.id.bill_button)
        dialog("Volume 1GB").click(DialogInterface.BUTTON_POSITIVE)
        dialog("Added To Bill").click(DialogInterface.BUTTON_POSITIVE)
        home.tap(R.id.home_usage_button)
        val after = { home.findViewById<ViewPager>(R.id.usage_viewPager) }
        // The server appends the purchase dated now, inside the current period, so one more extra
        // page appears. If five extras had already been bought this period, the server would
        // refuse the purchase.
        waitFor("the new extra GB") { after()?.adapter?.count == before.size + 1 }
        assertEquals("1GB", pages(after()).last().text(R.id.leftValue))
    }

    @Test
    fun monthlyUsageShowsTheCurrentAndTwoPreviousPeriods() {
        val home = signIn()
        home.openMonthly()
        // This is the current period's start for billing day 10. On the 15th, nine days back stays
        // in this month and gives the 10th. On the 5th, it falls in the previous month and gives
        // that month's 10th.
        val start = LocalDate.now().minusDays(9).withDayOfMonth(10)
        val label = DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH)
        val tabs = home.findViewById<TabLayout>(R.id.fragmentMonthlyUsage_tabLayout)
        assertEquals(listOf("Current", YearMonth.from(start).minusMonths(1).format(label).uppercase(), YearMonth.from(start).minusMonths(2).format(label).uppercase()),
            (0..2).map { tabs.getTabAt(it)!!.text.toString() })
        // The current period is listed up to yesterday, so a start on the 10th checked on the 15th
        // expects 5 rows, and on the 10th itself none.
        assertEquals(DAYS.between(start, LocalDate.now()).toInt(), home.rows(0).size)
        // A previous period has one row per day, from its start up to the day before the next
        // period starts.
        assertEquals(DAYS.between(start.minusMonths(1), start).toInt(), home.rows(1).size)
        val previous2 = home.rows(2)
        assertEquals(DAYS.between(start.minusMonths(2), start.minusMonths(1)).toInt(), previous2.size)
        assertEquals(start.minusMonths(2).format(dayLabel), previous2[0].text(R.id.title))
        assertTrue(previous2[0].text(R.id.rightValue).endsWith("GB"))
    }

    @Test
    fun protocolReportShowsEachDirectionOfADayAndADayWithoutDataGoesBack() {
        val home = signIn()
        home.openMonthly()
        val shown = { row: View -> row.findViewById<View>(R.id.invalidData_placeHolder).visibility != View.VISIBLE }
        // The oldest period's first row with data is expected to have no report, so the app shows
        // the toast below and goes back to the monthly screen.
        home.rows(2).first(shown).performClick()
        waitFor("the way back") { ShadowToast.getTextOfLatestToast() == "The requested content is not available!" }
        waitFor("the monthly usage") { home.screen() is FragmentUsageMonthly && home.findViewById<ViewPager>(R.id.container)?.adapter != null }

        // This is the most recent row with data across both periods, since the current period is
        // listed last.
        val recent = (home.rows(1) + home.rows(0)).last(shown)
        // The row must be yesterday or the day before; first throws if neither matches, which
        // fails the test.
        val day = (1L..2L).map { LocalDate.now().minusDays(it) }.first { it.format(dayLabel) == recent.text(R.id.title) }
        recent.performClick()
        waitFor("the report") { home.screen() is FragmentProtocolHistory && home.findViewById<ViewPager>(R.id.usage_viewPager)?.adapter != null }
        assertEquals("Detailed report for ${day.format(DateTimeFormatter.ofPattern("dd MMM, yyyy", Locale.ENGLISH))}", home.text(R.id.title_textView))
        val directions = pages(home.findViewById(R.id.usage_viewPager))
        assertEquals(listOf("Download", "Upload", "Total"), directions.map { it.text(R.id.title) })
        // Measuring each page at 400 px wide, laying it out and drawing it into a bitmap runs its
        // chart code, so an error while drawing fails the test.
        directions.forEach {
            it.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
            it.layout(0, 0, 400, it.measuredHeight)
            it.draw(Canvas(Bitmap.createBitmap(400, it.measuredHeight, Bitmap.Config.ARGB_8888)))
        }
    }
}

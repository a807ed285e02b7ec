/*
 * Builds one pager page per protocol history entry. Each page shows a title, a donut chart of
 * usage percentages and a chart legend built from the usage map. instantiateItem inflates and
 * fills the page, then adds it to the container. The inflated view is returned as the page key,
 * which isViewFromObject compares against and destroyItem removes.
 */
package lk.slt.selfcare.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import lk.slt.selfcare.R
import lk.slt.selfcare.model.dto.ProtocolHistoryDTO
import lk.slt.selfcare.tool.chart.ChartIndex
import lk.slt.selfcare.tool.chart.DonutChart
import lk.slt.selfcare.util.config.UiHelper

class AdapterProtocolHistoryPager(private val mUsageStats: List<ProtocolHistoryDTO>, private val mContext: Context) : PagerAdapter() {
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so a view matches only its own
        // key.
        return view == obj
    }

    override fun getCount(): Int {
        return mUsageStats.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val usageStats = mUsageStats[position]
        // The view is inflated unattached so that it is attached only once, by the addView call
        // below.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_protocol_history, container, false)
        view.findViewById<TextView>(R.id.title).text = usageStats.title
        view.findViewById<DonutChart>(R.id.detailUsage_donutChart).setDataPoints(usageStats.usagePercentageAsIntArray)
        view.findViewById<ChartIndex>(R.id.detailUsage_chartIndex).setIndex(usageStats.usagesAsHashMap)
        // Ordered colors are derived from the protocol list, so a given list always gets the same
        // colors.
        var colors: IntArray  = UiHelper.getOrderedColorArray(usageStats.protocols, mContext)
        // Fall back to random colors when there are more protocols than ordered colors
        if (usageStats.protocols.size > colors.size)
            colors = UiHelper.getRandomColorArray(usageStats.protocols.size)
        // The same array goes to the chart slices and to the legend points, so each index has one
        // color in both.
        view.findViewById<DonutChart>(R.id.detailUsage_donutChart).setSliceColor(colors)
        view.findViewById<ChartIndex>(R.id.detailUsage_chartIndex).setPointColors(colors)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // The cast holds because instantiateItem only ever returns inflated views as keys.
        container.removeView(view as View)
    }

}

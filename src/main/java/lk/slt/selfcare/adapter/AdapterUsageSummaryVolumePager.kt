/*
 * Builds pager pages that summarize usage volumes. Each page has a title, three key/value pairs, a
 * percentage text and a tinted progress bar. The left key and the middle pair depend on whether
 * the usage type equals Constant.SUMMARY_TYPE_EXTRA. Each page view is returned as its own key,
 * which isViewFromObject and destroyItem rely on.
 */
package lk.slt.selfcare.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import lk.slt.selfcare.R
import lk.slt.selfcare.model.dto.UsageVolume
import lk.slt.selfcare.util.config.Constant
import lk.slt.selfcare.util.config.UiHelper

class AdapterUsageSummaryVolumePager(private val mUsages:  List<UsageVolume>, private val mContext: Context): PagerAdapter() {
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return mUsages.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val usage = mUsages[position]
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_usage_summary_volume, container, false)
        view.findViewById<TextView>(R.id.title).text = usage.title
        // The right pair reads "Remaining" for every usage type.
        view.findViewById<TextView>(R.id.rightKey).text = "Remaining"
        // The left value is the usage limit in both branches, even when its key reads
        // "Subscription".
        view.findViewById<TextView>(R.id.leftValue).text = usage.usageLimit
        view.findViewById<TextView>(R.id.rightValue).text = usage.remainingVolume

        // Type 789 shows subscription validity instead of limit and used volume
        if (usage.type == Constant.SUMMARY_TYPE_EXTRA){
            view.findViewById<TextView>(R.id.leftKey).text = "Subscription"
            view.findViewById<TextView>(R.id.middleKey).text = "Valid Till"
            view.findViewById<TextView>(R.id.middleValue).text = usage.validTill
        } else {
            view.findViewById<TextView>(R.id.leftKey).text = "Limit"
            view.findViewById<TextView>(R.id.middleKey).text = "Used"
            view.findViewById<TextView>(R.id.middleValue).text = usage.usedVolume
        }
        // The text uses the string usagePercentage, while the bar uses the integer percentage.
        // Both come separately from the DTO.
        view.findViewById<TextView>(R.id.percentage).text = usage.usagePercentage
        // ProgressBar clamps the value to its range, so a percentage above the maximum shows a
        // full bar.
        view.findViewById<ProgressBar>(R.id.percentage_progress).progress = usage.percentage
        // getUsageVolumeColor gives a color resource id for the percentage. It is resolved through
        // ContextCompat and wrapped as a single-color tint.
        view.findViewById<ProgressBar>(R.id.percentage_progress).progressTintList =
                ColorStateList.valueOf(ContextCompat.getColor(mContext, UiHelper.getUsageVolumeColor(usage.percentage)))
        // The page is added here because it was inflated unattached.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }
}

/*
 * Binds a list of daily usage records to rows of a RecyclerView, each row showing the date, the
 * standard, free and total figures, and a progress bar, and reporting a tap on a row to the
 * listener with that row's record. onCreateViewHolder inflates the row layout, and
 * onBindViewHolder hands the record at the given position to ViewHolder.bind, which fills the
 * views.
 */
package lk.slt.selfcare.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import lk.slt.selfcare.R
import lk.slt.selfcare.model.dto.DailyUsageDTO

class AdapterDailyUsageList(private val usages: List<DailyUsageDTO>, private val listener: (DailyUsageDTO) -> Unit) :
        RecyclerView.Adapter<AdapterDailyUsageList.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every view's state is set on each call, because a recycled holder still carries the
         * values of the row it showed before.
         */
        fun bind(usageData: DailyUsageDTO, listener: (DailyUsageDTO) -> Unit) {
            val title = itemView.findViewById<TextView>(R.id.title)
            title.text = usageData.displayDate
            val leftValue = itemView.findViewById<TextView>(R.id.leftValue)
            leftValue.text = usageData.standard
            val middleValue = itemView.findViewById<TextView>(R.id.middleValue)
            middleValue.text = usageData.free
            val rightValue = itemView.findViewById<TextView>(R.id.rightValue)
            rightValue.text = usageData.total
            // Both lookups resolve the same bar, so it shows the standard share as primary
            // progress and the total share as secondary progress.
            val mainProgress = itemView.findViewById<ProgressBar>(R.id.percentage_progress)
            mainProgress.progress = usageData.standardPercentage.toInt()
            val secondaryProgress = itemView.findViewById<ProgressBar>(R.id.percentage_progress)
            secondaryProgress.secondaryProgress = usageData.totalPercentage.toInt()
            //  update with invalid data when error
            if (usageData.isError) {
                val placeHolder = itemView.findViewById<TextView>(R.id.invalidData_placeHolder)
                placeHolder.visibility = View.VISIBLE
                val metaDataContainer = itemView.findViewById<RelativeLayout>(R.id.metaDataContainer)
                metaDataContainer.visibility = View.GONE
            } else {
                val placeHolder = itemView.findViewById<TextView>(R.id.invalidData_placeHolder)
                placeHolder.visibility = View.GONE
                val metaDataContainer = itemView.findViewById<RelativeLayout>(R.id.metaDataContainer)
                metaDataContainer.visibility = View.VISIBLE
            }
            // Replaced on each bind so the tap reports this row's record and not the one a
            // recycled holder showed before.
            itemView.setOnClickListener { listener(usageData) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_usage_daily_volume, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return usages.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(usages[position], listener)
    }
}

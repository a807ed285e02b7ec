/*
 * Shows purchased data volumes as rows in a RecyclerView, and forwards a tap on a row to the
 * listener given to the adapter. onCreateViewHolder inflates the single row layout.
 * onBindViewHolder passes the item at that position and the listener to ViewHolder.bind, which
 * fills the row.
 */
package lk.slt.selfcare.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import lk.slt.selfcare.R
import lk.slt.selfcare.model.dto.PurchaseVolume

class AdapterPurchasedDataList(private val purchases: List<PurchaseVolume>, private val listener: (PurchaseVolume) -> Unit):
        RecyclerView.Adapter<AdapterPurchasedDataList.ViewHolder>() {

    /**
     * Only one row layout exists, so the view type is unused.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated unattached because RecyclerView attaches rows to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_purchased_data, parent ,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return purchases.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(purchases[position], listener)
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Each TextView is looked up again on every bind rather than cached in the holder.
         */
        fun bind(purchaseData: PurchaseVolume, listener: (PurchaseVolume) -> Unit) {
            itemView.findViewById<TextView>(R.id.volume).text = purchaseData.dataVolume
            itemView.findViewById<TextView>(R.id.method).text = purchaseData.method
            itemView.findViewById<TextView>(R.id.date).text = purchaseData.date
            itemView.findViewById<TextView>(R.id.time).text = purchaseData.time
            itemView.findViewById<TextView>(R.id.amount).text = purchaseData.amount
            // The view with id borrower is given the addedBy value.
            itemView.findViewById<TextView>(R.id.borrower).text = purchaseData.addedBy
            // The click listener is replaced on every bind, so a recycled row reports only the
            // purchase it was last bound to.
            itemView.setOnClickListener{
                listener(purchaseData)
            }
        }
    }
}

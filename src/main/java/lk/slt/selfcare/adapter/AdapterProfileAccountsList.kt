/*
 * Shows stored accounts in a RecyclerView, one row per account with its user name, its connection
 * text and an indicator that is visible only for the active account. update swaps in a new list
 * and redraws every row, and a tap on a row passes that row's Account to the listener.
 */
package lk.slt.selfcare.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import lk.slt.selfcare.R
import lk.slt.selfcare.model.dto.Account

class AdapterProfileAccountsList(private var accounts: List<Account>, private val listener: (Account) -> Unit) : RecyclerView.Adapter<AdapterProfileAccountsList.ViewHolder>() {

    /**
     * notifyDataSetChanged rebinds every visible row, since no per-item difference between the old
     * and new lists is computed.
     */
    fun update(accounts: List<Account>) {
        this.accounts = accounts
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_account, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return accounts.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(accounts[position], listener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(account: Account, listener: (Account) -> Unit) {
            val username = itemView.findViewById<TextView>(R.id.username)
            username.text = account.userName
            val connection = itemView.findViewById<TextView>(R.id.connection)
            connection.text = account.connection
            // Both branches set the indicator because holders are reused and may still show a
            // previous row's state.
            if (account.isActive) {
                val indicator = itemView.findViewById<View>(R.id.indicator)
                indicator.visibility = View.VISIBLE
            } else {
                val indicator = itemView.findViewById<View>(R.id.indicator)
                indicator.visibility = View.GONE
            }

            // Set on every bind so a reused row reports the account it now shows.
            itemView.setOnClickListener { listener(account) }
        }
    }
}

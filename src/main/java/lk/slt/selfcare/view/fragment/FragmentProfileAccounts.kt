/*
 * Shows the stored accounts in a list and lets the user switch to or remove one through a chain of
 * message dialogs. onViewCreated builds the rows from the application's stored users and active
 * account, and each row tap records that user in mSelectedUser before opening a dialog with action
 * id 570. The dialog callbacks branch on the action id: a positive answer on 570 activates the
 * user and restarts, a negative one on 570 opens a confirmation with id 571, and a positive answer
 * on 571 removes the user and refreshes the list. mSelectedUser is shared state that a tap must
 * set before either callback reads it.
 */
package lk.slt.selfcare.view.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import lk.slt.selfcare.R
import lk.slt.selfcare.SltApplication
import lk.slt.selfcare.adapter.AdapterProfileAccountsList
import lk.slt.selfcare.model.account.User
import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.util.config.Assembler
import lk.slt.selfcare.util.config.UiHelper

/**
 * A simple [Fragment] subclass.
 */
class FragmentProfileAccounts : FragmentBase() {
    private var listener: OnFragmentInteractionListener? = null
    private var mAccountListAdapter: AdapterProfileAccountsList? = null
    /**
     * Set by each row tap and read with !! in both dialog callbacks.
     */
    private var mSelectedUser: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_accounts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! calls throw if no accounts are stored or no account is active.
        val accountList = Assembler.assembleAccountList(
                SltApplication.instance.getAccounts(context!!)!!.userList,
                SltApplication.instance.getActiveAccount(context!!)!!
        )

        mAccountListAdapter = AdapterProfileAccountsList(accountList) {
            mSelectedUser = User(it.userName, it.connection)

            // Tapping the active account only shows a toast. Any other account opens dialog 570
            // with this fragment as receiver, so the answer returns through onMessagePositiveClick
            // or onMessageNegativeClick.
            if (!SltApplication.instance.isAccountActive(context!!, mSelectedUser!!)) {
                UiHelper.showMessage(context!!, -1,
                        Message("Switch/Remove Account", "Do you you want to switch or remove your account?", 570, "switch", "remove", "cancel"), this)
            } else {
                Toast.makeText(context!!, "Account already active!", Toast.LENGTH_SHORT).show()
            }
        }

        getView()!!.findViewById<RecyclerView>(R.id.accountList_recyclerView)?.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        }

        getView()!!.findViewById<RecyclerView>(R.id.accountList_recyclerView)?.apply {
            adapter = mAccountListAdapter
        }

        getView()!!.findViewById<Button>(R.id.addUser_button).setOnClickListener {
            // Adding is allowed only while fewer than 10 users are stored. With 9 the add-user
            // screen opens, and with 10 the failure dialog appears instead.
            if (SltApplication.instance.getAccounts(context!!)!!.userList.size < 10) {
                baseListener?.onSwitch(FragmentProfileAddUser.TAG)
            } else {
                // The null receiver means no callback follows this dialog.
                UiHelper.showMessage(context!!, -1,
                        Message("Operation Failed!", "You have reach the maximum level of accounts!"), null)
            }
        }
    }

    override fun onMessagePositiveClick(actionId: Int) {
        super.onMessagePositiveClick(actionId)
        when (actionId) {
            570 -> {
                SltApplication.instance.setActiveAccount(context!!, mSelectedUser!!)
                // After the selected user becomes active, the host is asked to restart the app;
                // nothing happens if baseListener is null.
                baseListener?.onRestartApp()
            }
            571 -> {
                SltApplication.instance.removeAccount(context!!, mSelectedUser!!)
                // The rows are rebuilt from storage after removal, so the list shows what is now
                // stored rather than what the adapter held before.
                mAccountListAdapter!!.update(Assembler.assembleAccountList(
                        SltApplication.instance.getAccounts(context!!)!!.userList,
                        SltApplication.instance.getActiveAccount(context!!)!!))

                Toast.makeText(context!!, "Operation Successful!", Toast.LENGTH_LONG).show()
            }
            else -> {
            }
        }
    }

    override fun onMessageNegativeClick(actionId: Int) {
        super.onMessageNegativeClick(actionId)
        when (actionId) {
            570 -> {
                // Asks for confirmation under id 571, so a positive answer lands in the 571 branch
                // of onMessagePositiveClick.
                UiHelper.showMessage(context!!, -1,
                        Message("Remove Account", "Account will be removed. Are you sure?", 571, "yes", "no"), this, true)
            }
            571 -> {
                // Declining the confirmation leaves the account stored and only reports the
                // cancellation.
                Toast.makeText(context!!, "Operation Cancelled!", Toast.LENGTH_LONG).show()
            }
            else -> {
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is kept only when the host implements the interface, and onDetach clears
        // it.
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Optional callback interface for the hosting activity.
     */
    interface OnFragmentInteractionListener


    companion object {
        val TAG: String = FragmentProfileAccounts::class.java.simpleName

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment FragmentProfileAccounts.
         */
        @JvmStatic
        fun newInstance(): FragmentProfileAccounts {
            return FragmentProfileAccounts()
        }
    }
}

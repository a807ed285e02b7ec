/*
 * Persists subscriber info, the authenticator, a saved account list and the active account in one
 * private SharedPreferences file, each under its own key as a Gson JSON string. Setters write with
 * apply, which updates the in-memory prefs at once and writes to disk in the background. Getters
 * return null when their key is absent. The account list is read, changed and rewritten whole, and
 * the active account is stored apart from it.
 */
package lk.slt.selfcare.util.config

import android.content.Context

import com.google.gson.Gson

import lk.slt.selfcare.model.account.User
import lk.slt.selfcare.model.account.UserList
import lk.slt.selfcare.model.authentication.Authenticator
import lk.slt.selfcare.model.subscriberinfo.SubscriberInfo

object SharedPreferenceHelper
{
    // Name of the single preferences file used by every method; the other constants are keys
    // inside it.
    private const val SLT_PREF = "SLT_PREF"
    private const val SUBSCRIBER_INFO = "slt_subscriber_info"
    private const val AUTHENTICATOR = "slt_authenticator"
    private const val ACCOUNTS = "slt_accounts"
    private const val ACTIVE_ACCOUNT = "slt_active_account"

    fun setSubscriberInfo(context: Context, subscriberInfo: SubscriberInfo)
    {
        val json = Gson().toJson(subscriberInfo)
        val editor = context.getSharedPreferences(SLT_PREF, Context.MODE_PRIVATE).edit()
        editor.putString(SUBSCRIBER_INFO, json)
        editor.apply()
    }

    fun getSubscriberInfo(context: Context): SubscriberInfo?
    {
        val prefs = context.getSharedPreferences(SLT_PREF, Context.MODE_PRIVATE)
        // Checking contains first turns an absent key into null; a stored value that is not valid
        // JSON for the type makes Gson throw.
        return if (prefs.contains(SUBSCRIBER_INFO))
        {
            val json = prefs.getString(SUBSCRIBER_INFO, null)
            Gson().fromJson(json, SubscriberInfo::class.java)
        } else null
    }

    fun setAuthenticator(context: Context, authenticator: Authenticator)
    {
        val json = Gson().toJson(authenticator)
        val editor = context.getSharedPreferences(SLT_PREF, Context.MODE_PRIVATE).edit()
        editor.putString(AUTHENTICATOR, json)
        editor.apply()
    }

    fun getAuthenticator(context: Context): Authenticator?
    {
        val prefs = context.getSharedPreferences(SLT_PREF, Context.MODE_PRIVATE)
        return if (prefs.contains(AUTHENTICATOR))
        {
            val json = prefs.getString(AUTHENTICATOR, null)
            return Gson().fromJson(json, Authenticator::class.java)
        } else null
    }

    // Only the authenticator key is removed; subscriber info and accounts stay stored.
    fun removeAuthenticator(context: Context)
    {
        val editor = context.getSharedPreferences(SLT_PREF, Context.MODE_PRIVATE).edit()
        editor.remove(AUTHENTICATOR)
        editor.apply()
    }

    // Keeps each account at most once and puts the given one last. Matching relies on User's
    // equals; e.g. [A, B] with A added becomes [B, A], and with B added it stays [A, B].
    fun setNewAccount(context: Context, account: User)
    {
        val accounts = getAllAccounts(context)
        var accountList: MutableList<User> = ArrayList()
        if (accounts != null)
        {
            accountList = accounts.userList.toMutableList()
            if (!accountList.contains(account))
            {
                accountList.add(account)
            } else
            {
                // Move an already stored account to the end of the list
                accountList.removeAt(accountList.indexOf(account))
                accountList.add(account)
            }

        } else
        {
            // Nothing stored yet, so the new list holds only this account.
            accountList.add(account)
        }
        val users = UserList(accountList)
        val json = Gson().toJson(users)
        val editor = context.getSharedPreferences(SLT_PREF, Context.MODE_PRIVATE).edit()
        editor.putString(ACCOUNTS, json)
        editor.apply()
    }

    // Rewrites the stored list without the given account and returns that list. With no list
    // stored, it writes and returns an empty UserList, so the result is not null. An account not
    // in the list leaves it unchanged. The active account entry is not touched.
    fun removeAccount(context: Context, account: User): UserList?
    {
        val accounts = getAllAccounts(context)
        var accountList: MutableList<User> = ArrayList()
        if (accounts != null)
        {
            accountList = accounts.userList.toMutableList()
            if (accountList.contains(account))
            {
                accountList.removeAt(accountList.indexOf(account))
            }
        }
        val users = UserList(accountList)
        val json = Gson().toJson(users)
        val editor = context.getSharedPreferences(SLT_PREF, Context.MODE_PRIVATE).edit()
        editor.putString(ACCOUNTS, json)
        editor.apply()
        return UserList(accountList)
    }

    fun getAllAccounts(context: Context): UserList?
    {
        val prefs = context.getSharedPreferences(SLT_PREF, Context.MODE_PRIVATE)
        return if (prefs.contains(ACCOUNTS))
        {
            val json = prefs.getString(ACCOUNTS, null)
            Gson().fromJson(json, UserList::class.java)
        } else null
    }

    // Only sets the active entry and does not add the account to the list kept by setNewAccount.
    fun setActiveAccount(context: Context, account: User)
    {
        val json = Gson().toJson(account)
        val editor = context.getSharedPreferences(SLT_PREF, Context.MODE_PRIVATE).edit()
        editor.putString(ACTIVE_ACCOUNT, json)
        editor.apply()
    }

    fun removeActiveAccount(context: Context)
    {
        val editor = context.getSharedPreferences(SLT_PREF, Context.MODE_PRIVATE).edit()
        editor.remove(ACTIVE_ACCOUNT)
        editor.apply()
    }

    fun getActiveAccount(context: Context): User?
    {
        val prefs = context.getSharedPreferences(SLT_PREF, Context.MODE_PRIVATE)
        return if (prefs.contains(ACTIVE_ACCOUNT))
        {
            val json = prefs.getString(ACTIVE_ACCOUNT, null)
            return Gson().fromJson(json, User::class.java)
        } else null
    }
}

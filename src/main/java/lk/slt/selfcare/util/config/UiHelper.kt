/*
 * Gathers helpers used across screens: random and per-protocol chart colors, date parsing and
 * formatting, input checks by regular expression, alert dialogs chosen by response code, a
 * connectivity check, and navigation between activities. The message methods hand a Message to
 * Messenger.showAlertDialog, and showMessage may first replace it based on the response code. Each
 * open method starts its activity and finishes the caller, except openWebViewer, which leaves the
 * caller open.
 */
package lk.slt.selfcare.util.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Patterns

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

import lk.slt.selfcare.R
import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.model.dto.ProtocolDTO
import lk.slt.selfcare.util.listener.MessageCallback
import lk.slt.selfcare.view.activity.ActivityHome
import lk.slt.selfcare.view.activity.ActivityLogin
import lk.slt.selfcare.view.activity.ActivitySplash
import lk.slt.selfcare.view.activity.ActivityWebViewer

object UiHelper
{
    private val rgbRandom = Random()
    private val boundRandom = Random()

    // Needs at least 8 characters and no whitespace, with a digit, a lowercase and an uppercase
    // letter; e.g. "Abcdefg1" matches and "abcdefg1" does not.
    private val passwordRegex = Regex("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+\$).{8,}$")
    // Old form is 9 digits then v or V; new form is 12 digits.
    private val oldNicRegex = Regex("^[0-9]{9}[vV]\$")
    private val newNicRegex = Regex("^[0-9]{12}\$")
    // Mobile numbers pass as 10 digits starting 07 or as 9 digits starting 7, e.g. 0712345678 or
    // 712345678.
    private val fullMobileRegex = Regex("^(07)[0-9]{8}\$")
    private val mobileRegex = Regex("^(7)[0-9]{8}\$")

    fun getRandomColor(): Int
    {
        // Each channel draws its own bound from getBound, then a value below that bound, so a
        // channel lies in 0..253; e.g. a bound of 180 gives 0..179. Alpha is always 255.
        return Color.argb(255, rgbRandom.nextInt(getBound()), rgbRandom.nextInt(getBound()), rgbRandom.nextInt(getBound()))
    }

    fun getRandomColorArray(size: Int): IntArray
    {
        val result = IntArray(size)
        var i = size - 1
        while (i >= 0)
        {
            result[i] = getRandomColor()
            i--
        }
        return result
    }

    private fun getBound(): Int
    {
        // nextInt(155) gives 0..154, so the bound is 100..254.
        return boundRandom.nextInt(155) + 100
    }

    // Builds a new formatter with the default locale on each call. parse throws ParseException
    // when the text does not fit the pattern.
    fun parseDate(date: String, pattern: String): Date
    {
        return SimpleDateFormat(pattern, Locale.getDefault()).parse(date)
    }

    fun formatDate(date: Date, pattern: String): String
    {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    fun getDayOfMonthSuffix(n: Int): String
    {
        // 11, 12 and 13 take "th" before the last-digit rule, so 12 gives "th" while 22 gives
        // "nd".
        return if (n in 11..13)
        {
            "th"
        } else when (n % 10)
        {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }

    fun getProtocolColor(context: Context)
    {
        context.resources.getIntArray(R.array.protocol_colors)
    }

    // Returns one color per protocol in the same order. A protocol found in protocol_names takes
    // the color at the same index in protocol_colors, so those arrays must line up. Any other
    // protocol takes the first protocol_random_colors entry not yet in the result, so an unused
    // entry must remain or temp[0] throws.
    fun getOrderedColorArray(protocols: List<ProtocolDTO>, context: Context): IntArray
    {
        val colors = mutableListOf<Int>()
        val randomColors = context.resources.getIntArray(R.array.protocol_random_colors)
        val protocolColors = context.resources.getIntArray(R.array.protocol_colors)
        val protocolNames = context.resources.getStringArray(R.array.protocol_names)
        for (protocol in protocols)
        {
            if (protocolNames.contains(protocol.protocol))
            {
                colors.add(protocolColors[protocolNames.indexOf(protocol.protocol)])
            } else
            {
                // Take the first random color that is not used yet
                val temp = mutableListOf<Int>()
                for (color in randomColors)
                {
                    if (!colors.contains(color))
                    {
                        temp.add(color)
                    }
                }
                colors.add(temp[0])
            }
        }
        return colors.toIntArray()
    }

    fun isValidEmail(email: String): Boolean
    {
        return if (email.isNotEmpty())
        {
            Patterns.EMAIL_ADDRESS.matcher(email).matches()
        } else
        {
            false
        }
    }

    fun isValidPassword(password: String): Boolean
    {
        return if (password.isNotEmpty())
        {
            passwordRegex.matches(password)
        } else
        {
            false
        }
    }

    fun isValidNic(nic: String): Boolean
    {
        return if (nic.isNotEmpty())
        {
            oldNicRegex.matches(nic) || newNicRegex.matches(nic)
        } else
        {
            false
        }
    }

    fun isValidMobile(mobile: String): Boolean
    {
        return if (mobile.isNotEmpty())
        {
            mobileRegex.matches(mobile) || fullMobileRegex.matches(mobile)
        } else
        {
            false
        }
    }

    // Replaces the message by response code before showing it. STATUS_CODE_NO_INTERNET keeps the
    // text but sets action 585 with retry and exit. 401 becomes the session expired message with
    // action 583 and logout. 9401 becomes a sign-in failure that keeps the caller's actionId.
    // Other codes show originalMessage as given.
    fun showMessage(context: Context, responseCode: Int, originalMessage: Message, callback: MessageCallback?, forceShow: Boolean = false)
    {
        val newMessage = when (responseCode)
        {
            Constant.STATUS_CODE_NO_INTERNET -> Message(originalMessage.title, originalMessage.message, 585, "retry", "exit")
            401 -> Message(
                "Session expired", "Your session has been expired due to inactivity. Please login again to continue.",
                583, "logout"
            )
            9401 -> Message("Failed To Sign In", "Incorrect user name or password has been entered. Please try again.", originalMessage.actionId)
            else -> originalMessage
        }
        // Any exception from the dialog is caught and dropped, so the call returns normally.
        try
        {
            Messenger.showAlertDialog(context, newMessage, callback, forceShow)
        } catch (e: Exception)
        {
        }

    }

    fun showSessionExpiredMessage(context: Context, callback: MessageCallback?)
    {
        try
        {
            Messenger.showAlertDialog(
                context,
                Message(
                    "Session expired",
                    "Your session has been expired due to inactivity. Please login again to continue.",
                    583, "logout"
                ),
                callback
            )
        } catch (e: Exception)
        {
        }

    }

    fun showNoInternetMessage(context: Context, callback: MessageCallback?)
    {
        val errorResponse = ErrorResponse.noInternetErrorResponse
        val message = Message(errorResponse.message, errorResponse.description, 585, "retry", "exit")
        // Passes forceShow as true, and the code mapping in showMessage applies to
        // errorResponse.code.
        showMessage(context, errorResponse.code, message, callback, true)
    }

    fun isNetworkAvailable(context: Context): Boolean
    {
        // A failing check is treated as an available connection
        return try
        {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            activeNetwork != null && activeNetwork.isConnected
        } catch (e: Exception)
        {
            true
        }

    }

    fun restartApplication(activity: Activity)
    {
        openSplash(activity)
    }

    fun openWebViewer(activity: Activity, title: String, url: String)
    {
        val intent = Intent(activity, ActivityWebViewer::class.java)
        intent.putExtra("title", title)
        intent.putExtra("url", url)
        // A negative request code returns no result, as with startActivity. The caller is not
        // finished and stays under the viewer.
        activity.startActivityForResult(intent, -1)
    }

    fun openSplash(activity: Activity)
    {
        activity.startActivity(Intent(activity, ActivitySplash::class.java))
        // Finishing removes the caller from the back stack, so Back does not return to it.
        activity.finish()
    }

    fun openHome(activity: Activity)
    {
        activity.startActivity(Intent(activity, ActivityHome::class.java))
        activity.finish()
    }

    fun openLogin(activity: Activity)
    {
        activity.startActivity(Intent(activity, ActivityLogin::class.java))
        activity.finish()
    }

    fun getUsageVolumeColor(percentage: Int): Int
    {
        // Returns a color resource id, not a color value. The first matching threshold wins: e.g.
        // 15 gives usage_volume_less_than_20, 30 or more gives the default, and negatives fall
        // under 10.
        return when
        {
            percentage < 10 -> R.color.usage_volume_less_than_10
            percentage < 20 -> R.color.usage_volume_less_than_20
            percentage < 30 -> R.color.usage_volume_less_than_30
            else -> R.color.usage_volume_default
        }
    }

}

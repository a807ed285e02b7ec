/*
 * Shows and hides a single blocking spinner per FragmentManager, found by a fixed tag. show adds
 * one only when the tag is free, and hide does nothing when none is there. Both allow state loss,
 * so they still run after the activity saved its state.
 */
package lk.slt.selfcare.view.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

object DialogCustomProgress {

    private const val TAG = "DialogCustomProgress"

    class ProgressDialogFragment : DialogFragment() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setStyle(DialogFragment.STYLE_NO_TITLE, 0)
            // Back and outside touches cannot close it; only hideCustomDialog does.
            isCancelable = false
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // 24 dp of padding in pixels: at density 2.0 that is 48 px.
            val padding = (24 * resources.displayMetrics.density).toInt()
            val progressBar = ProgressBar(requireContext())
            progressBar.setPadding(padding, padding, padding, padding)
            return progressBar
        }
    }

    fun showCustomDialog(fragmentManager: FragmentManager) {
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            fragmentManager.beginTransaction().add(ProgressDialogFragment(), TAG).commitAllowingStateLoss()
        }
    }

    fun hideCustomDialog(fragmentManager: FragmentManager) {
        (fragmentManager.findFragmentByTag(TAG) as? DialogFragment)?.dismissAllowingStateLoss()
    }
}

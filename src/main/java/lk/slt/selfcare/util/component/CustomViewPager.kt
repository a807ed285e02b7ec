/*
 * A ViewPager that is also its own page transformer. It pads every page by half of a dimension
 * resource and enlarges pages the closer they are to a reference offset. transformPage learns that
 * offset from the first fractional position it receives and then scales linearly from it.
 */
package lk.slt.selfcare.util.component

import android.content.Context
import android.content.res.Resources
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.abs

import lk.slt.selfcare.R

class CustomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ViewPager(context, attrs), ViewPager.PageTransformer {

    private var maxScale = 0f
    private var mPageMargin: Int = 0

    init {
        setPageTransformer(false, this)
        // Keeps three pages on each side attached, so neighbours are already laid out when they
        // are scaled.
        offscreenPageLimit = 3
        mPageMargin = resources.getDimension(R.dimen.size_large).toInt()
    }

    fun dp2px(resource: Resources, dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resource.displayMetrics).toInt()
    }

    override fun transformPage(page: View, position: Float) {
        // A non-positive margin turns off both padding and scaling, and maxScale is never learned.
        if (mPageMargin <= 0) {
            return
        }
        page.setPadding(mPageMargin / 2, mPageMargin / 2, mPageMargin / 2, mPageMargin / 2)

        // the first partial offset seen becomes the scale factor
        if (maxScale == 0f) {
            if (position > 0 && position < 1) {
                maxScale = position
            }
        }
        // Example: with maxScale 0.2, position 0.7 gives diff 0.5 and scale 1 + 0.2 * 0.5 = 1.1,
        // while a page at diff 0 reaches 1.2.
        val diff = position - maxScale
        val absDiff = abs(diff)
        // Pages a full page or more from the reference keep whatever scale they were last given.
        if (diff <= -1 || diff >= 1) {
            return
        }
        if (diff == 0f) {
            page.scaleX = 1 + maxScale
            page.scaleY = 1 + maxScale
        } else {
            /* zoom in/out Animator */
            page.scaleX = 1 + maxScale * (1 - absDiff)
            page.scaleY = 1 + maxScale * (1 - absDiff)
        }
    }
}

/*
 * Serves a fixed array of fragments to a view pager, each page index mapping straight to the array
 * index and the page count to its size.
 */
package lk.slt.selfcare.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class AdapterAccountPager(private val fragments: Array<Fragment>, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}

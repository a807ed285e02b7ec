/*
 * Shows two account tabs in a swipeable pager, one fragment per page. The adapter gets both
 * fragments up front. setupWithViewPager then builds one tab per page, so the tab texts are set
 * after it, or it would replace them.
 */
package lk.slt.selfcare.view.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity

import lk.slt.selfcare.R
import lk.slt.selfcare.adapter.AdapterAccountPager
import lk.slt.selfcare.view.fragment.FragmentAccountBroadband
import lk.slt.selfcare.view.fragment.FragmentAccountSLT

class ActivityAccount : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        val viewPager = findViewById<ViewPager>(R.id.account_viewPager)
        viewPager.adapter = AdapterAccountPager(
            arrayOf<Fragment>(FragmentAccountSLT.newInstance(), FragmentAccountBroadband.newInstance()),
            supportFragmentManager)
        val tabLayout = findViewById<TabLayout>(R.id.account_tabLayout)
        tabLayout.setupWithViewPager(viewPager)
        // getTabAt returns null when there are fewer pages, and the ?. then skips that tab.
        tabLayout.getTabAt(0)?.setText(R.string.activityAccount_tabAccount)
        tabLayout.getTabAt(1)?.setText(R.string.activityAccount_tabBroadband)
    }
}

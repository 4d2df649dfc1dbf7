/*
 * Supplies a ViewPager2 with three message tabs (warning, remind and system), building a fresh
 * fragment from a position-keyed map of factories whenever the pager asks for a page.
 */
package com.calsalio.yl.b.standard.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.calsalio.yl.b.standard.fragment.RemindMessageFragment
import com.calsalio.yl.b.standard.fragment.SystemMessageFragment
import com.calsalio.yl.b.standard.fragment.WarningMessageFragment

class MessageCenterPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /**
     * Keys must run from 0 to size minus 1 with no gaps, because getItemCount returns the map size
     * and each position is looked up directly.
     */
    private val tabFragmentsCreators: Map<Int, () -> Fragment> = mapOf(
        0 to { WarningMessageFragment() },
        1 to { RemindMessageFragment() },
        2 to { SystemMessageFragment() },
    )

    override fun getItemCount(): Int {
        return tabFragmentsCreators.size
    }

    override fun createFragment(position: Int): Fragment {
        return tabFragmentsCreators[position]?.invoke() ?: throw IndexOutOfBoundsException()
    }
}

/*
 * ViewPager2 adapter that turns a list of tab ids into pages. The position gives the id, the id
 * selects a creator lambda, and that lambda builds a new fragment. For example, with list [1, 4],
 * position 1 yields a MineFragment.
 */
package com.calsalio.yl.b.standard.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.calsalio.yl.b.standard.activity.MainActivity
import com.calsalio.yl.b.standard.fragment.HomePageFragment
import com.calsalio.yl.b.standard.fragment.MineFragment
import com.calsalio.yl.b.standard.fragment.WorkTableFragment
import com.calsalio.yl.base.constant.HttpUrl
import com.calsalio.yl.base.fragment.CommonH5Fragment

class HomePagerFragmentAdapter(activity: MainActivity, val list: List<Int>) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Values are lambdas rather than fragments, so each createFragment call returns a new
     * instance.
     */
    private val tabFragmentsCreators: Map<Int, () -> Fragment> = mapOf(
        1 to { HomePageFragment() },
        2 to { WorkTableFragment() },
        3 to { CommonH5Fragment.newInstance(HttpUrl.H5_DATA) },
        4 to { MineFragment() }
    )

    override fun createFragment(position: Int): Fragment {
        // An id missing from the map throws IndexOutOfBoundsException, just as an out-of-range
        // position does.
        return tabFragmentsCreators[list[position]]?.invoke() ?: throw IndexOutOfBoundsException()
    }
}

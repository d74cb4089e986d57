/*
 * Serves a fixed set of fragments to a ViewPager. addFragment appends a fragment and its title
 * together, so the two lists stay the same length and position i always pairs fragment i with
 * title i.
 */
package com.welveza.ml.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The result tabs: each page keeps the title that TabLayout.setupWithViewPager shows for it.
 */
class ViewPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    private val mFragmentList = mutableListOf<Fragment>()
    private val mTitleList = mutableListOf<String>()

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mTitleList[position]
    }

    /**
     * Pages should be added before the adapter goes to the pager, since nothing here calls
     * notifyDataSetChanged.
     */
    fun addFragment(fragment: Fragment, title: String) {
        mFragmentList.add(fragment)
        mTitleList.add(title)
    }
}

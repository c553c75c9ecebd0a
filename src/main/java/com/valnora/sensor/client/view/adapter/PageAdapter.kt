/*
 * Serves a fixed list of fragments to a ViewPager2 page by page: the page count is the list size,
 * and each position returns the fragment stored at that index.
 */
package com.valnora.sensor.client.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PageAdapter(fa: FragmentActivity, fragmentList: List<Fragment>) : FragmentStateAdapter(fa) {
    private val fragments = fragmentList

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}

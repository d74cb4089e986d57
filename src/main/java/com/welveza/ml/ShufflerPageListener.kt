/*
 * When the shuffler pager settles on page 5, this posts a smooth scroll back to page 3 after one
 * second, so reaching that page loops the pager backward; other page events are ignored.
 */
package com.welveza.ml

import android.os.Handler
import androidx.viewpager.widget.ViewPager
import com.welveza.ml.classes.CustomViewPager

internal class ShufflerPageListener(private val activity: VietnamActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        if (position == 5) {
            Handler().postDelayed({ activity.findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(3, true) }, 1000)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}
}

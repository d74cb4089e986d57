/*
 * Watches page selection in the shuffler pager and, each time page 5 is selected, schedules
 * ShufflerScrollRunnable to move the pager back; scroll callbacks are ignored.
 */
package com.welveza.ml

import android.os.Handler
import androidx.viewpager.widget.ViewPager

internal class ShufflerPageChangeListener(val activity: ResultActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // On reaching page 5, move back to page 3 after one second
        if (position == 5) {
            // The no-argument Handler uses the calling thread's Looper, and each selection of page
            // 5 posts another one-second callback.
            Handler().postDelayed(ShufflerScrollRunnable(this), 1000)
        }
    }
}

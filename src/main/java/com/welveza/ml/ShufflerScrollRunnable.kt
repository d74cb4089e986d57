/*
 * A Runnable that smooth-scrolls the activity's shuffler pager to page 3 after page 5 is reached.
 */
package com.welveza.ml

import com.welveza.ml.classes.CustomViewPager

internal class ShufflerScrollRunnable(private val outer: ShufflerPageChangeListener) : Runnable {
    override fun run() {
        run {
            outer.activity.findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(3, true)
        }
    }
}

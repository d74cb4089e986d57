/*
 * A Runnable that starts the video of the activity's 5D shuffler fragment.
 */
package com.welveza.ml

internal class StartShuffler5DRunnable(private val outer: IntroAnimationListener) : Runnable {
    override fun run() {
        outer.activity.shuffler5DFragment.startVideo()
    }
}

/*
 * A Runnable that starts the video of the activity's 4D shuffler fragment.
 */
package com.welveza.ml

internal class StartShuffler4DRunnable(private val outer: IntroAnimationListener) : Runnable {
    override fun run() {
        outer.activity.shuffler4DFragment.startVideo()
    }
}

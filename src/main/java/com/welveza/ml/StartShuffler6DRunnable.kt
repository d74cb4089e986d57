/*
 * A Runnable that starts the video of the activity's 6D shuffler fragment.
 */
package com.welveza.ml

internal class StartShuffler6DRunnable(private val outer: IntroAnimationListener) : Runnable {
    override fun run() {
        outer.activity.shuffler6DFragment.startVideo()
    }
}

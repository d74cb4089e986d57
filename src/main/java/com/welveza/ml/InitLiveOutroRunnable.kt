/*
 * A Runnable that starts the activity's live outro, passing zero.
 */
package com.welveza.ml

internal class InitLiveOutroRunnable(private val outer: IntroAnimationListener) : Runnable {
    override fun run() {
        outer.activity.initLiveOutro(0)
    }
}

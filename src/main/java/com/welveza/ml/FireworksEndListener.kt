/*
 * Handles the end of the fireworks animation by queuing work on the UI thread that clears the
 * activity's live and static flags and then refreshes its result; the other animator callbacks do
 * nothing.
 */
package com.welveza.ml

import android.animation.Animator

internal class FireworksEndListener(private val outer: LiveOutroAnimationListener) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        outer.activity.runOnUiThread(object : Runnable {
            override fun run() {
                outer.activity.isLive = false
                outer.activity.isStatic = false
                // The flags are cleared first, so getDate, killShuffler and refreshResult all run
                // with isLive and isStatic false.
                outer.activity.getDate()
                outer.activity.killShuffler()
                outer.activity.refreshResult()
            }
        })
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }

}

/*
 * Listens for the end of the intro animation and acts only when the activity's isPlaying flag is
 * set. It hides the intro view, shows the result and shuffler views, then picks on gameName to
 * start the matching shuffler fragment's video or begin the live outro.
 */
package com.welveza.ml

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.welveza.ml.classes.CustomViewPager

// Once the intro finishes, shows the shuffler and starts the selected game
internal class VietnamIntroAnimationListener(private val activity: VietnamActivity) : AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        // If isPlaying is false when the intro ends, no views change and no game starts.
        if (activity.isPlaying) {
            activity.findViewById<LottieAnimationView>(R.id.resultAnimationView).visibility = View.VISIBLE
            activity.findViewById<CustomViewPager>(R.id.shufflerViewPager).visibility = View.VISIBLE
            activity.findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.GONE
            // A gameName outside these four leaves the shuffler visible but starts nothing.
            when (activity.gameName) {
                "4D" -> activity.runOnUiThread { activity.shuffler4DFragment.startVideo() }
                "5D" -> activity.runOnUiThread { activity.shuffler5DFragment.startVideo() }
                "6D" -> activity.runOnUiThread { activity.shuffler6DFragment.startVideo() }
                "OUTRO" -> activity.runOnUiThread { activity.initLiveOutro(0) }
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}

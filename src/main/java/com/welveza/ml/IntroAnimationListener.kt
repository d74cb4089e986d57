/*
 * When the intro animation ends while the activity is still playing, shows the result animation
 * and shuffler pager, hides the intro view, and then queues a game-specific Runnable on the UI
 * thread. The 4D, 5D and 6D cases start the video of the matching shuffler fragment, and OUTRO
 * starts the live outro. The start, repeat and cancel callbacks are empty.
 */
package com.welveza.ml

import android.animation.Animator
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.welveza.ml.classes.CustomViewPager

internal class IntroAnimationListener(val activity: ResultActivity) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        // If playback has stopped, this callback leaves every view unchanged and starts nothing.
        if (activity.isPlaying) {
            activity.findViewById<LottieAnimationView>(R.id.resultAnimationView).visibility = View.VISIBLE
            activity.findViewById<CustomViewPager>(R.id.shufflerViewPager).visibility = View.VISIBLE
            activity.findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.GONE
            // A gameName other than the four listed strings matches no branch, so the views still
            // switch but nothing starts.
            when (activity.gameName) {
                "4D" -> {
                    activity.runOnUiThread(StartShuffler4DRunnable(this))
                }

                "5D" -> {
                    activity.runOnUiThread(StartShuffler5DRunnable(this))
                }

                "6D" -> {
                    activity.runOnUiThread(StartShuffler6DRunnable(this))
                }

                "OUTRO" -> {
                    activity.runOnUiThread(InitLiveOutroRunnable(this))
                }
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }
}

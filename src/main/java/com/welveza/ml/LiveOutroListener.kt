/*
 * Chains two animations: when the watched animation ends, it reveals and sets up the fireworks
 * Lottie view, hides the placeholder image and plays the fireworks once. When the fireworks end,
 * it clears the activity's isLive and isStatic flags on the UI thread, then calls getDate,
 * killShuffler and refreshResult.
 */
package com.welveza.ml

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView

internal class LiveOutroListener(private val activity: VietnamActivity) : AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        // Only this visibility change is posted to the UI thread; the setup calls below run
        // directly on whichever thread delivers this callback.
        activity.runOnUiThread {
            activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView).visibility = View.VISIBLE
        }
        activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView).enableMergePathsForKitKatAndAbove(true)
        activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView).setAnimation("fireworks.json")
        // A repeat count of zero plays the fireworks once, so the inner end callback marks the
        // finish of a single run.
        activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView).repeatCount = 0
        // Resetting progress to zero makes playback start from the first frame.
        activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView).progress = 0f
        activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView).addAnimatorListener(object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                activity.runOnUiThread {
                    activity.isLive = false
                    activity.isStatic = false
                    activity.getDate()
                    activity.killShuffler()
                    activity.refreshResult()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        activity.findViewById<ImageView>(R.id.placeholderImage).visibility = View.GONE
        activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView).playAnimation()
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}

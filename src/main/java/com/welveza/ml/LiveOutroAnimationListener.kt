/*
 * Chains the fireworks animation after the live outro. When the outro ends, this listener queues
 * the fireworks view to become visible and loads fireworks.json to play once from its first frame.
 * It then attaches a FireworksEndListener, hides the placeholder image and starts playback.
 */
package com.welveza.ml

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView

internal class LiveOutroAnimationListener(val activity: ResultActivity) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        // runOnUiThread runs this immediately if the callback is already on the UI thread, before
        // the setup below, and otherwise posts it.
        activity.runOnUiThread(ShowFireworksRunnable(this))
        activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView).enableMergePathsForKitKatAndAbove(true)
        activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView).setAnimation("fireworks.json")
        // A repeat count of zero and progress of zero give a single pass starting from the
        // beginning.
        activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView).repeatCount = 0
        activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView).progress = 0f
        // The listener is added before playAnimation so that the end of this pass reaches
        // FireworksEndListener.
        activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView).addAnimatorListener(FireworksEndListener(this))
        activity.findViewById<ImageView>(R.id.placeholderImage).visibility = View.GONE
        activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView).playAnimation()
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }
}

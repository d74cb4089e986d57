/*
 * A Runnable that makes the activity's fireworks Lottie view visible; LiveOutroAnimationListener
 * posts it when the outro ends.
 */
package com.welveza.ml

import android.view.View
import com.airbnb.lottie.LottieAnimationView

internal class ShowFireworksRunnable(private val outer: LiveOutroAnimationListener) : Runnable {
    override fun run() {
        outer.activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView).visibility = View.VISIBLE
    }
}

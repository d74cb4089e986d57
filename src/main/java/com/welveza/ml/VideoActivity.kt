/*
 * Plays the bundled intro.zip Lottie animation once, then switches the same view to result.json
 * when it ends.
 */
package com.welveza.ml

import android.animation.Animator
import android.os.Bundle
import android.util.DisplayMetrics

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView
import com.welveza.ml.adapters.ShufflerPagerAdapter
import kotlinx.android.synthetic.main.activity_video.*

class VideoActivity : AppCompatActivity(){

	private var shufflerPagerAdapter: ShufflerPagerAdapter? = null
	private val displayMetrics = DisplayMetrics()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_video)
		animationView.enableMergePathsForKitKatAndAbove(true)
		animationView.setAnimation("intro.zip")
		// A repeat count of 0 plays each loaded animation once, so the end listener fires after
		// every run.
		animationView.repeatCount = 0
		animationView.addAnimatorListener(object : Animator.AnimatorListener {
			override fun onAnimationRepeat(animation: Animator?) {

			}

			override fun onAnimationEnd(animation: Animator?) {
				// The listener stays attached and the count stays 0, so result.json restarts each
				// time it ends, which loops it.
				animationView.setAnimation("result.json")
				animationView.playAnimation()
			}

			override fun onAnimationCancel(animation: Animator?) {

			}

			override fun onAnimationStart(animation: Animator?) {

			}

		})
		animationView.playAnimation()

	}
}

package com.welveza.ml

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.airbnb.lottie.TextDelegate
import com.welveza.ml.adapters.VietnamShufflerPagerAdapter
import com.welveza.ml.classes.CustomViewPager
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.models.LottoResult
import java.lang.ref.WeakReference

class VietnamActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener, On6DDoneListener, OnFragmentFinishLoad {

    private var isReplay = false
    lateinit var resultResponse: LottoResult.LottoResultResponse
    var gameName = ""
    private var isPlaying = false
    private val displayMetrics = DisplayMetrics()
    lateinit var shuffler4DFragment: VietnamShuffler4DFragment
    lateinit var shuffler5DFragment: VietnamShuffler5DFragment
    lateinit var shuffler6DFragment: VietnamShuffler6DFragment
    private lateinit var shufflerPagerAdapter: VietnamShufflerPagerAdapter
    private lateinit var textDelegate: TextDelegate

    internal class IntroAnimatorListener(activity: VietnamActivity) : Animator.AnimatorListener {

        /**
         * A weak reference stops the animation from keeping a finished activity alive. When it has
         * been collected, the callbacks do nothing.
         */
        private val mRef: WeakReference<VietnamActivity> = WeakReference(activity)

        override fun onAnimationRepeat(animation: Animator?) {}

        override fun onAnimationEnd(animation: Animator?) {
            mRef.get()?.apply activity@{

                findViewById<LottieAnimationView>(R.id.introAnimationView).apply {
                    // Listeners are cleared before pausing, so later end events on this view do
                    // not run this handler again.
                    removeAllAnimatorListeners()
                    pauseAnimation()
                    frame = 120
                    visibility = View.GONE
                }

                isPlaying = false

                MainViewModelFactory(
                    (application as LottoApplication).repository,
                    gameName
                ).create(HomeViewModel::class.java).apply {
                    // The observer is tied to the activity's lifecycle, and every emission posts
                    // another delayed outro.
                    getCurrentGameTimingLD().observe(this@activity, Observer {
                        Handler().postDelayed({
                            initLiveOutro(0)
                        },
                            if (it.countDownInMillis > 14000) {
                                // Each timing emission posts the outro after at least 3000 ms,
                                // plus any countdown beyond 14000 ms. For example, 20000 ms gives
                                // 3000 + 6000 = 9000 ms, and 14000 ms or less gives 3000 ms.
                                3000 + (it.countDownInMillis - 14000)
                            } else {
                                3000
                            }
                        )
                    })
                }
            }
        }

        override fun onAnimationCancel(animation: Animator?) {}

        override fun onAnimationStart(animation: Animator?) {
        }

    }

    internal class OutroAnimatorListener(activity: VietnamActivity) : Animator.AnimatorListener {

        private val mRef: WeakReference<VietnamActivity> = WeakReference(activity)

        override fun onAnimationRepeat(animation: Animator?) {}

        override fun onAnimationEnd(animation: Animator?) {

            mRef.get()?.apply activity@{
                findViewById<LottieAnimationView>(R.id.introAnimationView).apply {
                    removeAllAnimatorListeners()
                    pauseAnimation()
                    frame = 120
                    visibility = View.GONE
                }

                findViewById<ImageView>(R.id.placeholderImage).apply {
                    visibility = View.GONE
                }

                isPlaying = false
                // gameName is set to "IDLE" before the factory call, so the view model is built
                // for the idle state.
                gameName = "IDLE"

                MainViewModelFactory(
                    (application as LottoApplication).repository,
                    gameName
                ).create(HomeViewModel::class.java).apply {
                    getCurrentGameTimingLD().observe(this@activity, Observer {
                        // Each timing emission after the outro calls initIdle again.
                        initIdle()
                    })
                }

            }

        }

        override fun onAnimationCancel(animation: Animator?) {}

        override fun onAnimationStart(animation: Animator?) {
        }

    }

    internal class ShufflerPageChangeListener(activity: VietnamActivity) : ViewPager.OnPageChangeListener {

        private val mRef: WeakReference<VietnamActivity> = WeakReference(activity)

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            mRef.get()?.apply {

                // The adapter returns the fragment at the selected index, which must extend
                // BaseShufflerFragment for the cast to succeed.
                val fragment = shufflerPagerAdapter.getItem(position)

                (fragment as BaseShufflerFragment).let {
                    // The page is sized from the pager's measured height, which is 0 if the pager
                    // has not been laid out yet.
                    it.init(findViewById<CustomViewPager>(R.id.shufflerViewPager).measuredHeight)
                }

                // currentId is updated only after the selected page has been initialised.
                shufflerPagerAdapter.currentId = position
            }
        }

    }

    private fun initShuffler(result: LottoResult.LottoResultResponse) {
        // gameName is set to "4D" before initLottie so that the 4D result animation is loaded.
        // Because of this, the when below always moves the pager to page 1.
        gameName = "4D"
        initLottie()

        val args = Bundle().apply {
            putSerializable("result", result)
        }

        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width: Int = displayMetrics.widthPixels
        // For example, a width of 1080 px gives a height of 1776 px.
        val height = (width * 1.6444445f).toInt()      // fixed aspect ratio relative to the screen width
        val rlParams = RelativeLayout.LayoutParams(MATCH_PARENT, height)
        findViewById<CustomViewPager>(R.id.shufflerViewPager).layoutParams = rlParams

        shuffler4DFragment = VietnamShuffler4DFragment.newInstance(args)
        shuffler5DFragment = VietnamShuffler5DFragment.newInstance(args)
        shuffler6DFragment = VietnamShuffler6DFragment.newInstance(args)

        shufflerPagerAdapter = VietnamShufflerPagerAdapter(supportFragmentManager, (findViewById<CustomViewPager>(R.id.shufflerViewPager) as ViewPager))

        // Page order fixes the indices used by setCurrentItem: 0 ABC, 1 4D, 2 5D, 3 6D, 4 13ABC, 5
        // placeholder.
        shufflerPagerAdapter.addFragment(VietnamShufflerABCFragment.newInstance())
        shufflerPagerAdapter.addFragment(shuffler4DFragment)
        shufflerPagerAdapter.addFragment(shuffler5DFragment)
        shufflerPagerAdapter.addFragment(shuffler6DFragment)
        shufflerPagerAdapter.addFragment(VietnamShuffler13ABCFragment.newInstance(result.fourD.thirdPrize, result.fourD.secondPrize, result.fourD.firstPrize))
        shufflerPagerAdapter.addFragment(VietnamShufflerPlaceholderFragment.newInstance())

        findViewById<CustomViewPager>(R.id.shufflerViewPager).adapter = shufflerPagerAdapter
        // A limit of 5 keeps all six pages attached: the current page plus five others.
        findViewById<CustomViewPager>(R.id.shufflerViewPager).offscreenPageLimit = 5
        findViewById<CustomViewPager>(R.id.shufflerViewPager).addOnPageChangeListener(ShufflerPageChangeListener(this))

        when (gameName) {
            "4D" -> {
                runOnUiThread {
                    findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(1, false)
                }
            }
            "5D" -> {
                runOnUiThread {
                    findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(2, false)
                }
            }
            "6D" -> {
                runOnUiThread {
                    findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(3, false)
                }
            }
            "OUTRO" -> {
                runOnUiThread {
                    initLiveOutro(0)
                }
            }
        }
        runOnUiThread {

            findViewById<CustomViewPager>(R.id.shufflerViewPager).disableScroll(true)
            findViewById<CustomViewPager>(R.id.shufflerViewPager).invalidate()
        }
    }

    private fun initLottie() {
        findViewById<LottieAnimationView>(R.id.resultAnimationView).enableMergePathsForKitKatAndAbove(true)

        // runOnUiThread runs its block at once when called on the main thread, so needSkip is
        // already true when checked below. From another thread the block is queued and the check
        // still sees false.
        var needSkip = false

        when (gameName) {
            "4D" -> {
                runOnUiThread {
                    findViewById<LottieAnimationView>(R.id.resultAnimationView).setAnimation("result.json")
                }
            }
            "5D" -> {
                runOnUiThread {
                    findViewById<LottieAnimationView>(R.id.resultAnimationView).setAnimation("result_5d.json")
                }
            }
            "6D" -> {
                runOnUiThread {
                    findViewById<LottieAnimationView>(R.id.resultAnimationView).setAnimation("result_6d.json")
                }
            }
            "OUTRO" -> {
                runOnUiThread {
                    needSkip = true
                    initLiveOutro(0)
                }
            }
        }

        if (!needSkip) {
            findViewById<LottieAnimationView>(R.id.resultAnimationView).apply {

                repeatCount = 0
                textDelegate = TextDelegate(this)
                setTextDelegate(textDelegate)

                // The text layers keyed "1" to "5" start empty. 5D also blanks "6", and 6D or
                // jackpot blank "6" and "7".
                textDelegate.setText("1", "")
                textDelegate.setText("2", "")
                textDelegate.setText("3", "")
                textDelegate.setText("4", "")
                textDelegate.setText("5", "")

                if (gameName == "5D") {
                    textDelegate.setText("6", "")
                } else if (gameName == "6D" || gameName == "jackpot") {
                    textDelegate.setText("6", "")
                    textDelegate.setText("7", "")
                }
            }
        }
    }

    fun initIntro() {
        // isReplay makes the intro play only once per activity instance. Later calls do nothing.
        if (!isReplay) {
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width: Int = displayMetrics.widthPixels
            val height = (width * 1.6444445f).toInt()      // fixed aspect ratio relative to the screen width
            val rlParams = RelativeLayout.LayoutParams(MATCH_PARENT, height)
            findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = rlParams

            initShuffler(resultResponse)

            findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.introAnimationView).setRenderMode(RenderMode.Hardware)
            findViewById<LottieAnimationView>(R.id.introAnimationView).enableMergePathsForKitKatAndAbove(true)
            findViewById<LottieAnimationView>(R.id.introAnimationView).setAnimation("intro_vietnam.zip")
            findViewById<LottieAnimationView>(R.id.introAnimationView).apply {
                repeatCount = 0
                removeAllAnimatorListeners()
                // Old listeners are removed first, so only one IntroAnimatorListener reacts to the
                // end of the intro.
                addAnimatorListener(IntroAnimatorListener(this@VietnamActivity))
                playAnimation()
            }

            isReplay = true
            isPlaying = true
        }
    }

    private fun initLiveIntro(atSecond: Int) {
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width: Int = displayMetrics.widthPixels
        val height = (width * 1.6444445f).toInt()      // fixed aspect ratio relative to the screen width
        val rlParams = RelativeLayout.LayoutParams(MATCH_PARENT, height)
        findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = rlParams

        findViewById<LottieAnimationView>(R.id.introAnimationView).apply {
            visibility = View.VISIBLE
            removeAllAnimatorListeners()
            enableMergePathsForKitKatAndAbove(true)
            setAnimation("intro_vietnam.zip")
            repeatCount = 0
            // resume the 6-second intro at the given second
            if (atSecond in 2..6) {
                // For example, second 3 gives progress 0.5. Below 2 or above 6, the progress is
                // left unchanged.
                progress = (atSecond / 6.0).toFloat()
            }
            playAnimation()
        }
    }

    internal fun initLiveOutro(atSecond: Int) {
        // The placeholder image is shown under the outro, and OutroAnimatorListener hides it again
        // when the outro ends.
        findViewById<ImageView>(R.id.placeholderImage).apply {
            visibility = View.VISIBLE
        }

        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width: Int = displayMetrics.widthPixels
        val height = (width * 1.6444445f).toInt()      // fixed aspect ratio relative to the screen width
        val rlParams = RelativeLayout.LayoutParams(MATCH_PARENT, height)
        findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = rlParams

        runOnUiThread {

            findViewById<LottieAnimationView>(R.id.resultAnimationView).visibility = View.GONE
            findViewById<CustomViewPager>(R.id.shufflerViewPager).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.VISIBLE
        }

        findViewById<LottieAnimationView>(R.id.introAnimationView).apply {
            setRenderMode(RenderMode.Hardware)
            enableMergePathsForKitKatAndAbove(true)
            setAnimation("outro_vietnam.zip")
            repeatCount = 0
            removeAllAnimatorListeners()
            // Replacing the listeners ensures the outro's end is handled only by
            // OutroAnimatorListener, not by the intro listener.
            addAnimatorListener(OutroAnimatorListener(this@VietnamActivity))
            // resume the 6-second outro at the given second
            if (atSecond in 0..6) {
                // A value of 0 restarts the outro from the beginning, and 6 jumps to its end.
                progress = (atSecond / 6.0).toFloat()
            }
            playAnimation()
        }
    }

}

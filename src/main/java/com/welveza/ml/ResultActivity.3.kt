package com.welveza.ml

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.airbnb.lottie.TextDelegate
import com.welveza.ml.adapters.ShufflerPagerAdapter
import com.welveza.ml.classes.CustomViewPager
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.models.LottoResult

class ResultActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener,
    On6DDoneListener, OnFragmentFinishLoad {

    private val displayMetrics = DisplayMetrics()
    lateinit var resultResponse: LottoResult.LottoResultResponse
    private var isReplay = false
    internal lateinit var shufflerPagerAdapter: ShufflerPagerAdapter
    internal lateinit var shuffler4DFragment: Shuffler4DFragment
    internal lateinit var shuffler5DFragment: Shuffler5DFragment
    internal lateinit var shuffler6DFragment: Shuffler6DFragment
    private lateinit var textDelegate: TextDelegate
    internal var isPlaying = false
    internal var gameName = ""

    private fun initShuffler(result: LottoResult.LottoResultResponse) {
        // gameName is always "4D" at this point, so initLottie loads "result.json" and the page
        // switch below selects page 1.
        gameName = "4D"
        initLottie()
        val bundle = Bundle()
        // All three digit fragments receive this same Bundle instance.
        bundle.putSerializable("result", result)
        // The pager height is derived from the screen width, so metrics must be read before the
        // params are built.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The pager height follows the screen width at a fixed ratio
        val params =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ((displayMetrics.widthPixels * 1.6444445f).toInt())
            )
        findViewById<CustomViewPager>(R.id.shufflerViewPager).layoutParams = params
        shuffler4DFragment = Shuffler4DFragment.newInstance(bundle)
        shuffler5DFragment = Shuffler5DFragment.newInstance(bundle)
        shuffler6DFragment = Shuffler6DFragment.newInstance(bundle)
        shufflerPagerAdapter = ShufflerPagerAdapter(
            supportFragmentManager,
            findViewById<CustomViewPager>(R.id.shufflerViewPager)
        )
        // Page order sets the indices used by setCurrentItem: 0 ABC, 1 4D, 2 5D, 3 6D, 4 13ABC, 5
        // placeholder.
        shufflerPagerAdapter.addFragment(ShufflerABCFragment.newInstance())
        shufflerPagerAdapter.addFragment(shuffler4DFragment)
        shufflerPagerAdapter.addFragment(shuffler5DFragment)
        shufflerPagerAdapter.addFragment(shuffler6DFragment)
        // The prizes are passed third, second, first, in that order.
        shufflerPagerAdapter.addFragment(
            Shuffler13ABCFragment.newInstance(
                result.fourD.thirdPrize,
                result.fourD.secondPrize,
                result.fourD.firstPrize
            )
        )
        shufflerPagerAdapter.addFragment(ShufflerPlaceholderFragment.newInstance())
        findViewById<CustomViewPager>(R.id.shufflerViewPager).adapter = shufflerPagerAdapter
        // With six pages, a limit of 5 keeps every page alive from any current page.
        findViewById<CustomViewPager>(R.id.shufflerViewPager).offscreenPageLimit = 5
        findViewById<CustomViewPager>(R.id.shufflerViewPager).addOnPageChangeListener(
            ShufflerPageChangeListener(
                this
            )
        )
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
        // Scrolling is disabled only after the start page is chosen.
        runOnUiThread {
            findViewById<CustomViewPager>(R.id.shufflerViewPager).disableScroll(true)
            findViewById<CustomViewPager>(R.id.shufflerViewPager).invalidate()
        }
    }

    private fun initLottie() {
        // runOnUiThread runs its block at once only when already on the UI thread; only then is
        // isStop true by the check below.
        var isStop = false
        findViewById<LottieAnimationView>(R.id.resultAnimationView).enableMergePathsForKitKatAndAbove(true)
        when (gameName) {
            "4D" -> runOnUiThread {
                findViewById<LottieAnimationView>(R.id.resultAnimationView).setAnimation("result.json")
            }
            "5D" -> runOnUiThread { findViewById<LottieAnimationView>(R.id.resultAnimationView).setAnimation("result_5d.json") }
            "6D" -> runOnUiThread { findViewById<LottieAnimationView>(R.id.resultAnimationView).setAnimation("result_6d.json") }
            "OUTRO" -> runOnUiThread {
                isStop = true
                initLiveOutro(0)
            }
        }
        if (isStop) return
        findViewById<LottieAnimationView>(R.id.resultAnimationView).repeatCount = 0
        textDelegate = TextDelegate(findViewById<LottieAnimationView>(R.id.resultAnimationView))
        findViewById<LottieAnimationView>(R.id.resultAnimationView).setTextDelegate(textDelegate)
        // Text layers "1" to "5" are blanked for every game; 5D also blanks "6", and 6D or jackpot
        // blank "6" and "7".
        textDelegate.setText("1", "")
        textDelegate.setText("2", "")
        textDelegate.setText("3", "")
        textDelegate.setText("4", "")
        textDelegate.setText("5", "")
        when (gameName) {
            "5D" -> textDelegate.setText("6", "")
            "6D", "jackpot" -> {
                textDelegate.setText("6", "")
                textDelegate.setText("7", "")
            }
        }
    }

    /**
     * Runs only once: isReplay is set after the first call, so later calls do nothing.
     */
    fun initIntro() {
        if (!isReplay) {
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val params =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ((displayMetrics.widthPixels * 1.6444445f).toInt())
                )
            // The container is resized before initShuffler builds the pager inside it.
            findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = params
            initShuffler(resultResponse)
            findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.introAnimationView).setRenderMode(RenderMode.Hardware)
            findViewById<LottieAnimationView>(R.id.introAnimationView).enableMergePathsForKitKatAndAbove(true)
            findViewById<LottieAnimationView>(R.id.introAnimationView).setAnimation("intro.zip")
            findViewById<LottieAnimationView>(R.id.introAnimationView).repeatCount = 0
            // Clearing listeners first ensures only one IntroAnimatorListener is attached.
            findViewById<LottieAnimationView>(R.id.introAnimationView).removeAllAnimatorListeners()
            findViewById<LottieAnimationView>(R.id.introAnimationView).addAnimatorListener(
                IntroAnimatorListener(
                    this
                )
            )
            findViewById<LottieAnimationView>(R.id.introAnimationView).playAnimation()
            isReplay = true
            isPlaying = true
        }
    }

    private fun initLiveIntro(progress: Int) {
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val params =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ((displayMetrics.widthPixels * 1.6444445f).toInt())
            )
        findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = params
        findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.introAnimationView).removeAllAnimatorListeners()
        findViewById<LottieAnimationView>(R.id.introAnimationView).enableMergePathsForKitKatAndAbove(true)
        findViewById<LottieAnimationView>(R.id.introAnimationView).setAnimation("intro.zip")
        findViewById<LottieAnimationView>(R.id.introAnimationView).repeatCount = 0
        // Progress 2..6 maps to a fraction of the animation, e.g. 3 → 3 / 6.0 = 0.5; outside that
        // range the progress is left as is.
        if (progress in 2..6) findViewById<LottieAnimationView>(R.id.introAnimationView).progress = (progress / 6.0).toFloat()
        findViewById<LottieAnimationView>(R.id.introAnimationView).playAnimation()
    }

    /**
     * The intro view is reused to play "outro.zip", and the result view and pager are hidden.
     */
    internal fun initLiveOutro(progress: Int) {
        findViewById<ImageView>(R.id.placeholderImage).visibility = View.VISIBLE
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val params =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ((displayMetrics.widthPixels * 1.6444445f).toInt())
            )
        findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = params
        runOnUiThread {
            findViewById<LottieAnimationView>(R.id.resultAnimationView).visibility = View.GONE
            findViewById<CustomViewPager>(R.id.shufflerViewPager).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.VISIBLE
        }

        findViewById<LottieAnimationView>(R.id.introAnimationView).setRenderMode(RenderMode.Hardware)
        findViewById<LottieAnimationView>(R.id.introAnimationView).enableMergePathsForKitKatAndAbove(true)
        findViewById<LottieAnimationView>(R.id.introAnimationView).setAnimation("outro.zip")
        findViewById<LottieAnimationView>(R.id.introAnimationView).repeatCount = 0
        // Clearing listeners replaces any IntroAnimatorListener with OutroAnimatorListener.
        findViewById<LottieAnimationView>(R.id.introAnimationView).removeAllAnimatorListeners()
        findViewById<LottieAnimationView>(R.id.introAnimationView).addAnimatorListener(
            OutroAnimatorListener(
                this
            )
        )
        // Progress 0..6 maps to 0.0..1.0, e.g. 0 starts at the beginning and 6 at the end; other
        // values leave the progress unchanged.
        if (progress in 0..6) findViewById<LottieAnimationView>(R.id.introAnimationView).progress = (progress / 6.0).toFloat()
        findViewById<LottieAnimationView>(R.id.introAnimationView).playAnimation()
    }

}

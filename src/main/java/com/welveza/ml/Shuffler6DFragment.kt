/*
 * Plays the 6D draw page: a muted background video and a Lottie animation whose six text layers
 * hold the prize digits, while the host ResultActivity's display fills in one digit at a time. The
 * host must be a ResultActivity. Outside live mode, the prize is the 6D first prize from the
 * "result" argument. In live mode, it comes from newInstanceLive and then from the activity's
 * currentPrize and currentSelection. onViewCreated builds the animation and then prepares the
 * player. startVideo or playVideo start playback. On completion, a live page calls showResult;
 * otherwise it calls on6DDoneReceived two seconds later.
 */
package com.welveza.ml

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.airbnb.lottie.TextDelegate
import com.welveza.ml.classes.BaseFragment
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.models.LottoResult

/**
 * Page 3 of the shuffler pager: the 6D first prize, or a jackpot prize once jackpot() has run.
 */
class Shuffler6DFragment : BaseFragment() {

    /**
     * Reused and refilled on every prepare.
     */
    private val displayMetrics = DisplayMetrics()
    private lateinit var result: LottoResult.LottoResultResponse
    private lateinit var mMediaPlayer: MediaPlayer
    private lateinit var textDelegate: TextDelegate
    /**
     * Cleared after the first prepare, so onFinish reaches the activity once per fragment.
     */
    private var isFirstInit = true
    /**
     * Each of the six flags lets its animation window call updateText only once, even though
     * several frames fall inside one window; playVideo clears them for a replay.
     */
    private var state1: Boolean = false
    private var state2: Boolean = false
    private var state3: Boolean = false
    private var state4: Boolean = false
    private var state5: Boolean = false
    private var state6: Boolean = false
    private var progress: Int = 0
    private var isLive: Boolean = false
    /**
     * Changes only the kind that a live page passes to showResult: "jackpot" instead of "6D".
     */
    private var jackpotMode: Boolean = false
    /**
     * Filled by newInstanceLive or by initVideo before the animation listener or playLottie reads
     * it.
     */
    private lateinit var currentPrize: String
    private lateinit var currentSelection: String

    private lateinit var parentActivity: ResultActivity

    var on6DDoneListener: On6DDoneListener? = null

    companion object {

        fun newInstance(bundle: Bundle): Shuffler6DFragment {
            val fragment = Shuffler6DFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * A live instance has no arguments; prize and label come from these fields and from the
         * activity.
         */
        fun newInstanceLive(progress: Int, currentPrize: String, isJackpot: Boolean, selection: String): Shuffler6DFragment {
            val fragment = Shuffler6DFragment()
            fragment.currentPrize = currentPrize
            fragment.progress = progress
            fragment.isLive = true
            fragment.jackpotMode = isJackpot
            fragment.currentSelection = selection
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_shuffler, container, false)
        view.setBackgroundColor(Color.WHITE)
        if (!isLive) {
            // Outside live mode, a serializable "result" argument is required.
            result = arguments?.getSerializable("result") as LottoResult.LottoResultResponse
        }
        // The cast throws when the host is not a ResultActivity, so this page works only inside
        // that screen.
        parentActivity = activity as ResultActivity

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initLottie()
        initVideo()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // With a host that is not an On6DDoneListener, the trace is printed and the listener
            // stays null.
            on6DDoneListener = activity as On6DDoneListener
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    // The player made with the view goes with it, when fragmentSuicide has not released it already.
    override fun onDestroyView() {
        super.onDestroyView()
        if (::mMediaPlayer.isInitialized) mMediaPlayer.release()
    }

    override fun fragmentSuicide() {
        // Removing every pending callback also cancels an on6DDoneReceived still waiting out its
        // two seconds.
        handler.removeCallbacksAndMessages(null)
        if (::mMediaPlayer.isInitialized) {
            mMediaPlayer.stop()
            mMediaPlayer.release()
        }
        if (::parentActivity.isInitialized) {
            // Removing the fragment leads to onDestroyView, which also releases the player.
            parentActivity.supportFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    fun isJackpot(): Boolean {
        return jackpotMode
    }

    fun jackpot() {
        jackpotMode = true
    }

    /**
     * Digit i of the prize, or "" when the prize is shorter, as a letter-prefixed jackpot number
     * can be.
     */
    private fun digit(prize: String, i: Int): String {
        // For "12345", digit 5 is "", so the sixth slot stays blank.
        return prize.getOrNull(i)?.toString() ?: ""
    }

    private fun initLottie() {
        view!!.findViewById<LottieAnimationView>(R.id.animationView).run {
            setRenderMode(RenderMode.HARDWARE)
            enableMergePathsForKitKatAndAbove(true)
        }
        view!!.findViewById<LottieAnimationView>(R.id.animationView).setAnimation("6d.zip")
        view!!.findViewById<LottieAnimationView>(R.id.animationView).repeatCount = 0
        view!!.findViewById<LottieAnimationView>(R.id.animationView).addAnimatorUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {

                // In live mode, the activity's values are read on every frame, so a prize changed
                // during play shows up in the later digits.
                var prize = currentPrize
                var selection = currentSelection
                if (isLive) {
                    prize = parentActivity.currentPrize
                    selection = parentActivity.currentSelection
                }
                // One more digit at each window, as on the 5D page; only the last passes the label.
                when {
                    // Each window is 0.01 wide and the windows are 0.11 apart: a frame at 0.405
                    // shows the first digit, and one at 0.955 shows all six and the label.
                    animation?.animatedFraction!! > 0.40f && animation.animatedFraction < 0.41f -> {
                        if (!state1) {
                            state1 = true
                            parentActivity.updateText(digit(prize, 0), "", "", "", "", "", "")
                        }
                    }
                    animation.animatedFraction > 0.51f && animation.animatedFraction < 0.52f -> {
                        if (!state2) {
                            state2 = true
                            parentActivity.updateText(digit(prize, 0), digit(prize, 1), "", "", "", "", "")
                        }
                    }
                    animation.animatedFraction > 0.62f && animation.animatedFraction < 0.63f -> {
                        if (!state3) {
                            state3 = true
                            parentActivity.updateText(digit(prize, 0), digit(prize, 1), digit(prize, 2), "", "", "", "")
                        }
                    }
                    animation.animatedFraction > 0.73f && animation.animatedFraction < 0.74f -> {
                        if (!state4) {
                            state4 = true
                            parentActivity.updateText(digit(prize, 0), digit(prize, 1), digit(prize, 2), digit(prize, 3), "", "", "")
                        }
                    }
                    animation.animatedFraction > 0.84f && animation.animatedFraction < 0.85f -> {
                        if (!state5) {
                            state5 = true
                            parentActivity.updateText(digit(prize, 0), digit(prize, 1), digit(prize, 2), digit(prize, 3), digit(prize, 4), "", "")
                        }
                    }
                    animation.animatedFraction > 0.95f && animation.animatedFraction < 0.96f -> {
                        if (!state6) {
                            state6 = true
                            parentActivity.updateText(digit(prize, 0), digit(prize, 1), digit(prize, 2), digit(prize, 3), digit(prize, 4), digit(prize, 5), selection)
                        }
                    }
                }
            }
        })
        // playLottie writes through this delegate, so initLottie must run before any playback
        // starts.
        textDelegate = TextDelegate(view!!.findViewById<LottieAnimationView>(R.id.animationView))
        view!!.findViewById<LottieAnimationView>(R.id.animationView).setTextDelegate(textDelegate)
    }

    /**
     * The animation is rewound to 0 before its six text slots "1" to "6" are filled with the
     * prize digits.
     */
    private fun playLottie(progress: Int) {
        view!!.findViewById<LottieAnimationView>(R.id.animationView).progress = 0f
        val prize = if (isLive) parentActivity.currentPrize else currentPrize
        for (i in 0..5) {
            textDelegate.setText((i + 1).toString(), digit(prize, i))
        }
        // Progress counts seconds of the video, so the animation goes to the same share of its
        // length.
        val seconds = mMediaPlayer.duration / 1000
        // With a 12 000 ms clip, seconds is 12 and progress 3 starts at 0.25. Progress 13, or a
        // clip under one second, leaves the animation at 0.
        if (seconds > 0 && progress in 0..seconds) {
            view!!.findViewById<LottieAnimationView>(R.id.animationView).progress = (progress.toDouble() / seconds).toFloat()
        }
        view!!.findViewById<LottieAnimationView>(R.id.animationView).resumeAnimation()
    }

    private fun initVideo() {
        mMediaPlayer = MediaPlayer()
        // The raw clip is looked up by the name "sixd" and addressed by its resource id in an
        // android.resource URI.
        val id = resources.getIdentifier("sixd", "raw", parentActivity.packageName)
        val videoUri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + id)
        if (!isLive) {
            // The 6D first prize is the only 6D number; the other 6D rows are derived from it.
            currentPrize = result.sixD.firstPrize
            currentSelection = "6D First Prize"
        }

        mMediaPlayer.setOnPreparedListener {

            parentActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)

            // Height over width of the video, as on the other pages.
            val screenWidth = displayMetrics.widthPixels
            // A 1080-pixel-wide screen gives the surface a height of 1776.
            val layoutParams = RelativeLayout.LayoutParams(screenWidth, (screenWidth * 1.6444445f).toInt())
            mMediaPlayer.setVolume(0f, 0f)
            view!!.findViewById<SurfaceView>(R.id.backgroundSurfaceView).layoutParams = layoutParams
            view!!.findViewById<SurfaceView>(R.id.backgroundSurfaceView).requestLayout()

            // Outside live mode, each prepare leaves the player at 1 ms; live playback is
            // positioned by playVideo.
            if (!isLive) mMediaPlayer.seekTo(1)

            // The activity is told the player is ready only on the first prepare.
            if (isFirstInit) {
                parentActivity.onFinish("shuffler6D", true)
                isFirstInit = false
            }
        }

        mMediaPlayer.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                Log.d("rendering", "6d")
                // The activity's placeholder image is hidden when the first video frame is drawn;
                // returning false leaves the event unhandled.
                if (parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility != View.GONE) {
                    parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility = View.GONE
                }
            }
            return@setOnInfoListener false
        }

        mMediaPlayer.setOnCompletionListener {
            if (isLive) {
                // Uses the prize and label that playVideo last copied from the activity.
                parentActivity.showResult(currentPrize, currentSelection, if (jackpotMode) "jackpot" else "6D")
            } else {
                // Posted on handler so that fragmentSuicide can cancel it.
                handler.postDelayed({
                    parentActivity.on6DDoneReceived()
                }, 2000)
            }
        }
        view!!.findViewById<SurfaceView>(R.id.backgroundSurfaceView).visibility = View.VISIBLE

        view!!.findViewById<SurfaceView>(R.id.backgroundSurfaceView).holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // The surface may be created after prepare; the player draws to it from then on.
                mMediaPlayer.setDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {

            }
        })
        // All listeners are attached first; prepare then runs synchronously on the main thread.
        mMediaPlayer.setDataSource(parentActivity, videoUri)
        mMediaPlayer.prepare()
    }

    fun startVideo() {
        mMediaPlayer.seekTo(1)
        mMediaPlayer.start()
        playLottie(0)
    }

    fun playVideo(progress: Int) {
        playLottie(progress)
        // Out-of-range progress seeks to the end of the video; in range, seconds become
        // milliseconds.
        if (progress !in 0..mMediaPlayer.duration / 1000) {
            mMediaPlayer.seekTo(mMediaPlayer.duration)
        } else {
            mMediaPlayer.seekTo(progress * 1000)
        }
        // The flags are cleared so every digit window fires again during the replay.
        state1 = false
        state2 = false
        state3 = false
        state4 = false
        state5 = false
        state6 = false

        // The live replay takes its prize and label from the activity.
        currentPrize = parentActivity.currentPrize
        currentSelection = parentActivity.currentSelection

        mMediaPlayer.start()
    }
}

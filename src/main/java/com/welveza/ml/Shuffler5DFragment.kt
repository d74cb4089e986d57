/*
 * Plays a muted background video alongside a Lottie animation and sends a five-digit prize to the
 * host activity one digit at a time. In normal mode it then works through the third, second and
 * first prizes before notifying the host and the pager adapter that it is done. initVideo prepares
 * the MediaPlayer and links each completion to the next prize. initLottie listens to animation
 * progress and sends digits to ResultActivity.updateText, and playVideo and startVideo restart the
 * video and the animation together. In live mode the digits and label come from ResultActivity
 * rather than from the serialized result.
 */
package com.welveza.ml

import android.animation.Animator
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

import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.airbnb.lottie.TextDelegate
import com.welveza.ml.adapters.ShufflerPagerAdapter
import com.welveza.ml.classes.BaseFragment
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.models.LottoResult

class Shuffler5DFragment : BaseFragment() {

    private val displayMetrics = DisplayMetrics()
    /**
     * Set only when not live. Each fiveD prize string is emptied once it is taken, so the three
     * fields work as a queue for the completion listener.
     */
    private lateinit var result: LottoResult.LottoResultResponse
    lateinit var mMediaPlayer: MediaPlayer
    lateinit var mSurface: SurfaceHolder
    lateinit var mActiveSurface: SurfaceHolder
    lateinit var textDelegate: TextDelegate
    private var isFirstInit = true
    /**
     * One flag per digit reveal, so each reveal fires once per pass. The update listener can land
     * inside the same narrow fraction window on several frames. playVideo clears these flags;
     * startVideo does not.
     */
    var state1: Boolean = false
    var state2: Boolean = false
    var state3: Boolean = false
    var state4: Boolean = false
    var state5: Boolean = false
    var progress: Int = 0
    var isLive: Boolean = false
    /**
     * Must hold at least five characters, because the reveal code and playLottie index positions 0
     * to 4.
     */
    lateinit var currentPrize: String
    lateinit var currentSelection: String

    private lateinit var pager: ViewPager
    private lateinit var parentActivity: ResultActivity

    var on5DDoneListener: On5DDoneListener? = null

    companion object {

        /**
         * The bundle must carry a LottoResult.LottoResultResponse under "result", which
         * onCreateView reads when the fragment is not live.
         */
        fun newInstance(bundle: Bundle): Shuffler5DFragment {
            val fragment = Shuffler5DFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Stores its values in fields rather than in the arguments bundle. Setting isLive makes
         * onCreateView skip the "result" lookup.
         */
        fun newInstanceLive(progress: Int, currentPrize: String,currentSelection:String):Shuffler5DFragment {
            val fragment = Shuffler5DFragment()
            fragment.currentPrize = currentPrize
            fragment.progress = progress
            fragment.isLive = true
            fragment.currentSelection = currentSelection
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_shuffler, container, false)
        view.setBackgroundColor(Color.WHITE)
        if (!isLive) {
            result = arguments?.getSerializable("result") as LottoResult.LottoResultResponse
        }
        // The fragment assumes a ViewPager container and a ResultActivity host; either cast throws
        // otherwise. The pager is used later to reach ShufflerPagerAdapter.
        pager = (container as ViewPager)
        parentActivity = activity as ResultActivity

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initLottie runs first so that textDelegate already exists when playback starts.
        initLottie()
        initVideo()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host does not implement On5DDoneListener, the stack trace is printed and the
            // listener stays null.
            on5DDoneListener = activity as On5DDoneListener
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

    }

    // The player made with the view goes with it, when fragmentSuicide has not released it already.
    override fun onDestroyView() {
        super.onDestroyView()
        if (::mMediaPlayer.isInitialized) mMediaPlayer.release()
    }

    override fun fragmentSuicide() {
        // Drops pending posted work, including any chained playVideo or done notification from the
        // completion listener, before the player is released.
        handler.removeCallbacksAndMessages(null)
        if (::mMediaPlayer.isInitialized) {
            mMediaPlayer.stop()
            mMediaPlayer.release()
        }
        if (::parentActivity.isInitialized) {
            // Removal only happens once onCreateView has stored the host activity.
            parentActivity.supportFragmentManager.beginTransaction().remove(this).commit()

        }
    }

    private fun initLottie() {
        // Loads "5d.zip" from assets and plays it once, since repeatCount is 0.
        view!!.findViewById<LottieAnimationView>(R.id.animationView).run {
            setRenderMode(RenderMode.HARDWARE)
            enableMergePathsForKitKatAndAbove(true)
        }
        view!!.findViewById<LottieAnimationView>(R.id.animationView).setAnimation("5d.zip")
        view!!.findViewById<LottieAnimationView>(R.id.animationView).repeatCount = 0
        view!!.findViewById<LottieAnimationView>(R.id.animationView).addAnimatorUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {

                // In live mode the prize and label are re-read from the host on every frame, so
                // changes the host makes appear at the next reveal.
                var prize = currentPrize
                var selection = currentSelection
                if (isLive) {
                    prize = parentActivity.currentPrize
                    selection = parentActivity.currentSelection
                }
                // Reveal one more digit at each step of the animation
                when {
                    // A digit appears only if some frame's fraction lands inside its 0.01-wide
                    // window. For example, fraction 0.405 sends prize[0] plus five empty strings,
                    // once.
                    animation?.animatedFraction!! > 0.40f && animation?.animatedFraction!! < 0.41f -> {
                        if (!state1) {
                            state1 = true
                            updateText(prize[0].toString(), "", "", "", "", "")
                        }
                    }
                    animation?.animatedFraction!! > 0.54f && animation?.animatedFraction!! < 0.55f -> {
                        if (!state2) {
                            state2 = true
                            updateText(prize[0].toString(), prize[1].toString(), "", "", "", "")

                        }
                    }
                    animation?.animatedFraction!! > 0.68f && animation?.animatedFraction!! < 0.69f -> {
                        if (!state3) {
                            state3 = true
                            updateText(prize[0].toString(), prize[1].toString(), prize[2].toString(), "", "", "")

                        }
                    }
                    animation?.animatedFraction!! > 0.82f && animation?.animatedFraction!! < 0.83f -> {
                        if (!state4) {
                            state4 = true
                            updateText(prize[0].toString(), prize[1].toString(), prize[2].toString(), prize[3].toString(), "", "")

                        }
                    }
                    animation?.animatedFraction!! > 0.95f && animation.animatedFraction < 0.96f -> {
                        if (!state5) {
                            state5 = true

                            // Only the last window passes the selection label as the sixth
                            // argument; earlier steps send it empty.
                            updateText(prize[0].toString(), prize[1].toString(), prize[2].toString(), prize[3].toString(), prize[4].toString(), selection)
                        }
                    }

                }
            }

        })
        // Created here and reused by playLottie, which builds a new delegate only if none exists
        // yet.
        textDelegate = TextDelegate(view!!.findViewById<LottieAnimationView>(R.id.animationView))
        view!!.findViewById<LottieAnimationView>(R.id.animationView).setTextDelegate(textDelegate)
        view!!.findViewById<LottieAnimationView>(R.id.animationView).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
    }

    fun updateText(one: String, two: String, three: String, four: String, five: String, prize: String) {
        // Passes the five digit strings and the label straight to the host, which owns the
        // on-screen text.
        parentActivity.updateText(one, two, three, four, five, prize)
    }

    /**
     * Rewinds to the start, fills text layers "1" to "5" with the prize digits, and optionally
     * jumps forward before resuming.
     */
    private fun playLottie(progress: Int) {
        view!!.findViewById<LottieAnimationView>(R.id.animationView).progress = 0f
        if (!::textDelegate.isInitialized) {
            textDelegate = TextDelegate(view!!.findViewById<LottieAnimationView>(R.id.animationView))
            view!!.findViewById<LottieAnimationView>(R.id.animationView).setTextDelegate(textDelegate)

        }



        when {
            isLive -> {
                textDelegate.setText("1", parentActivity.currentPrize[0].toString())
                textDelegate.setText("2", parentActivity.currentPrize[1].toString())
                textDelegate.setText("3", parentActivity.currentPrize[2].toString())
                textDelegate.setText("4", parentActivity.currentPrize[3].toString())
                textDelegate.setText("5", parentActivity.currentPrize[4].toString())

            }
            !isLive -> {
                textDelegate.setText("1", currentPrize[0].toString())
                textDelegate.setText("2", currentPrize[1].toString())
                textDelegate.setText("3", currentPrize[2].toString())
                textDelegate.setText("4", currentPrize[3].toString())
                textDelegate.setText("5", currentPrize[4].toString())

            }
        }
        // Progress is in the same unit playVideo(progress) uses for seconds. For example, 25 gives
        // 25 / 51 ≈ 0.49. Values outside 0..51 leave the animation at the start.
        if (progress in 0..51) {
            view!!.findViewById<LottieAnimationView>(R.id.animationView).progress = (progress.toDouble() / 51.0).toFloat()

        }
        view!!.findViewById<LottieAnimationView>(R.id.animationView).resumeAnimation()
    }

    private fun initVideo() {
        mMediaPlayer = MediaPlayer()
        // Looks up the raw resource "fived" by name and builds an android.resource URI from its
        // numeric id.
        val id = resources.getIdentifier("fived", "raw", parentActivity.packageName)
        var videoUri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + id)
        if (!isLive) {
            // The first pass in normal mode takes the third prize and empties it, so the
            // completion listener moves on to the second prize.
            currentPrize = result.fiveD.thirdPrize
            currentSelection = "5D Third Prize"
            result.fiveD.thirdPrize = ""
        }

        mMediaPlayer.setOnPreparedListener {

            parentActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)

            // Height-to-width ratio for the surface. For example, a 1080-pixel-wide screen gives
            // 1080 × 1.6444445 ≈ 1776 pixels of height.
            val videoRatio = 1.6444445f
            val screenWidth = displayMetrics.widthPixels
            val layoutParams = RelativeLayout.LayoutParams(screenWidth, ((screenWidth) * videoRatio).toInt())
            // Sound is muted on every prepare.
            mMediaPlayer.setVolume(0f, 0f)
            view!!.findViewById<SurfaceView>(R.id.backgroundSurfaceView).layoutParams = layoutParams
            view!!.findViewById<SurfaceView>(R.id.backgroundSurfaceView).requestLayout()

            when {
                !isLive -> mMediaPlayer.seekTo(1)
            }

            when {
                // The host hears "shuffler5D" finished only on the first prepare of this fragment.
                isFirstInit -> {
                    parentActivity.onFinish("shuffler5D", true)
                    isFirstInit = false
                }

            }
        }

        mMediaPlayer.setOnInfoListener { mp, what, extra ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                Log.d("rendering", "5d")
                // Once the first video frame renders, the host's placeholder image is hidden.
                // Returning false leaves the info event marked as not handled.
                if (parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility != View.GONE) {
                    parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility = View.GONE
                }
            }
            return@setOnInfoListener false
        }

        // In live mode this hands the result to the host. Otherwise it takes the next non-empty
        // prize in the order third, second, first, empties it, and replays after 2000 ms. When
        // none remain, it notifies the host and the adapter after 2000 ms.
        mMediaPlayer.setOnCompletionListener {
            if (isLive) {
                parentActivity.showResult(currentPrize, currentSelection, "5D")
            } else {
                if (result.fiveD.thirdPrize.isNotEmpty()) {
                    this.currentPrize = result.fiveD.thirdPrize
                    currentSelection = "5D Third Prize"
                    result.fiveD.thirdPrize = ""
                    handler.postDelayed(
                            {
                                playVideo()
                            }, 2000)
                } else if (result.fiveD.secondPrize.isNotEmpty()) {
                    this.currentPrize = result.fiveD.secondPrize
                    currentSelection = "5D Second Prize"
                    result.fiveD.secondPrize = ""
                    handler.postDelayed(
                            {
                                playVideo()
                            }, 2000)
                } else if (result.fiveD.firstPrize.isNotEmpty()) {
                    this.currentPrize = result.fiveD.firstPrize
                    currentSelection = "5D First Prize"
                    result.fiveD.firstPrize = ""
                    handler.postDelayed(
                            {
                                playVideo()
                            }, 2000)
                } else {
                    handler.postDelayed({
                        parentActivity.on5DDoneReceived()
                        (pager.adapter as ShufflerPagerAdapter).on5DDoneReceived()
                    }, 2000)
                }
            }

        }
        view!!.findViewById<SurfaceView>(R.id.backgroundSurfaceView).visibility = View.VISIBLE

        // The player's display is attached only once the surface exists. Nothing is shown before
        // surfaceCreated.
        view!!.findViewById<SurfaceView>(R.id.backgroundSurfaceView).holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                mSurface = holder
                if (videoUri != null) {
                    mMediaPlayer.setDisplay(mSurface)
                    mActiveSurface = mSurface
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {

            }
        })
        // prepare() is synchronous, so onViewCreated waits on the calling thread until the video
        // is ready.
        mMediaPlayer.setDataSource(parentActivity, videoUri)
        mMediaPlayer.prepare()

    }

    /**
     * The reveal flags are not reset here, so digits already revealed on an earlier pass are not
     * sent again.
     */
    fun startVideo() {
        mMediaPlayer.seekTo(1)
        mMediaPlayer.start()
        playLottie(0)
    }


    /**
     * Used for each chained prize. Clearing the flags lets all five reveals fire again for the new
     * currentPrize.
     */
    fun playVideo() {
        mMediaPlayer.seekTo(1)
        mMediaPlayer.start()
        state1 = false
        state2 = false
        state3 = false
        state4 = false
        state5 = false
        playLottie(0)
    }

    fun playVideo(progress: Int) {
        playLottie(progress)
        // Out-of-range progress seeks to the end of the video. Otherwise progress counts seconds;
        // for example, 10 seeks to 10000 ms while the animation starts at 10 / 51 ≈ 0.196.
        if (progress !in 0..51) {
            mMediaPlayer.seekTo(mMediaPlayer.duration)
        } else {
            mMediaPlayer.seekTo(progress * 1000)
        }
        state1 = false
        state2 = false
        state3 = false
        state4 = false
        state5 = false

        // playLottie above already read the host's prize in live mode. These copies keep the
        // fields in step for the completion listener.
        currentPrize = parentActivity.currentPrize
        currentSelection = parentActivity.currentSelection

        mMediaPlayer.start()
    }
}

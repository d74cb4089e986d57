/*
 * Drives a prize reveal: a muted video from a raw resource plays on a surface while a Lottie
 * animation runs, and at set points of that animation the parent VietnamActivity is told which
 * prize characters to show. In the non-live path the serialized result's fiveD prizes are taken
 * third, then second, then first, each cleared once taken, and each video completion schedules the
 * next one two seconds later until none is left. Then the activity and the pager adapter get
 * on5DDoneReceived. In the live path the prize and selection come from the activity, and
 * completion passes them to showResult. onCreateView must set result, pager and parentActivity
 * before onViewCreated builds the animation and the player.
 */
package com.welveza.ml

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.RenderMode
import com.airbnb.lottie.TextDelegate
import com.welveza.ml.adapters.VietnamShufflerPagerAdapter
import com.welveza.ml.classes.BaseFragment
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.models.LottoResult

import kotlinx.android.synthetic.main.fragment_shuffler.*

class VietnamShuffler5DFragment: BaseFragment() {

    companion object {
        /**
         * The bundle must hold a LottoResult.LottoResultResponse under "result", because
         * onCreateView casts it without a null fallback.
         */
        fun newInstance(bundle: Bundle): VietnamShuffler5DFragment {
            val fragment = VietnamShuffler5DFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * No arguments are set here, so onCreateView skips reading "result" and every later read
         * of result stays behind a !isLive check.
         */
        fun newInstanceLive(progress: Int, currentPrize: String, currentSelection: String): VietnamShuffler5DFragment {
            val fragment = VietnamShuffler5DFragment()
            fragment.currentPrize = currentPrize
            fragment.progress = progress
            fragment.isLive = true
            fragment.currentSelection = currentSelection
            return fragment
        }
    }

    // Must have at least five characters whenever playLottie or the update listener runs, since
    // both index 0 through 4.
    lateinit var currentPrize: String
    lateinit var currentSelection: String
    private val displayMetrics = DisplayMetrics()
    lateinit var textDelegate: TextDelegate

    // There is one flag per reveal step. A step sets its flag so it fires once per run even when
    // several frames fall inside its window, and both playVideo overloads clear the flags.
    var state1 = false
    var state2 = false
    var state3 = false
    var state4 = false
    var state5 = false

    var isLive = false
    var progress = 0
    // Stays null when the activity does not implement On5DDoneListener, because the failed cast is
    // only printed.
    var on5DDoneListener: On5DDoneListener? = null

    lateinit var mMediaPlayer: MediaPlayer
    private lateinit var result: LottoResult.LottoResultResponse
    // Keeps parentActivity.onFinish("shuffler5D", true) to the first prepare of this fragment.
    private var isFirstInit = true
    private lateinit var pager: ViewPager

    // Both are filled in surfaceCreated. mActiveSurface is only set once the player has been given
    // the surface.
    lateinit var mSurface: SurfaceHolder
    lateinit var mActiveSurface: SurfaceHolder

    private lateinit var parentActivity: VietnamActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_shuffler, container, false)
        root.setBackgroundColor(Color.WHITE)
        if (!isLive) {
            result = arguments?.getSerializable("result") as LottoResult.LottoResultResponse
        }
        // The cast assumes the fragment sits directly in a ViewPager, whose adapter is told when
        // all prizes are done.
        pager = container as ViewPager
        parentActivity = activity as VietnamActivity
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initLottie()
        initVideo()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A failed cast is caught so that attaching still completes.
            on5DDoneListener = activity as On5DDoneListener
        } catch(e: ClassCastException) {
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
        // Pending delayed playVideo or done callbacks are dropped first, so none can run on the
        // fragment after it is removed.
        handler.removeCallbacksAndMessages(null)
        if (this::mMediaPlayer.isInitialized) {
            mMediaPlayer.stop()
            mMediaPlayer.release()
        }
        if (this::parentActivity.isInitialized) {
            parentActivity.supportFragmentManager.beginTransaction().remove(this@VietnamShuffler5DFragment).commit()
        }
    }

    private fun initLottie() {
        animationView.setRenderMode(RenderMode.HARDWARE)

        animationView.enableMergePathsForKitKatAndAbove(true)
        animationView.setAnimation("5d.zip")
        // A repeat count of zero plays the animation once per playLottie call.
        animationView.repeatCount = 0



        // Reveals one more digit of the prize at each step of the animation
        animationView.addAnimatorUpdateListener { animation ->

            var prize = currentPrize
            var selection = currentSelection
            // In live mode the activity's values are read again on every frame, so a change there
            // shows up in the next step that fires.
            if (isLive) {
                prize = parentActivity.currentPrize
                selection = parentActivity.currentSelection
            }

            // For example, a frame at fraction 0.405 with state1 false shows only the first
            // character and sets state1. A later frame at 0.407 then matches no branch because the
            // flag is set.
            if (animation.animatedFraction > 0.40f && animation.animatedFraction < 0.41f && !state1) {
                state1 = true
                updateText(prize[0].toString(), "", "", "", "", "")
            } else if (animation.animatedFraction > 0.54f && animation.animatedFraction < 0.55f && !state2) {
                state2 = true
                updateText(prize[0].toString(), prize[1].toString(), "", "", "", "")
            } else if (animation.animatedFraction > 0.68f && animation.animatedFraction < 0.69f && !state3) {
                state3 = true
                updateText(
                    prize[0].toString(),
                    prize[1].toString(),
                    prize[2].toString(),
                    "",
                    "",
                    ""
                )
            } else if (animation.animatedFraction > 0.82f && animation.animatedFraction < 0.83f && !state4) {
                state4 = true
                updateText(
                    prize[0].toString(),
                    prize[1].toString(),
                    prize[2].toString(),
                    prize[3].toString(),
                    "",
                    ""
                )
            } else if (animation.animatedFraction > 0.95f && animation.animatedFraction < 0.96f && !state5) {
                // The last step also passes the selection label as the sixth value, next to all
                // five characters.
                state5 = true
                updateText(
                    prize[0].toString(),
                    prize[1].toString(),
                    prize[2].toString(),
                    prize[3].toString(),
                    prize[4].toString(),
                    selection
                )
            }

        }

        // The delegate replaces the animation's text for keys "1" to "5". playLottie creates one
        // if this has not run yet.
        textDelegate = TextDelegate(animationView)
        animationView.setTextDelegate(textDelegate)

        animationView.addAnimatorListener(object : Animator.AnimatorListener {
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

    // The six strings go straight to the activity, so the characters appear in its views.
    fun updateText(one: String, two: String, three: String, four: String, five: String, prize: String) {
        parentActivity.updateText(one, two, three, four, five, prize)
    }

    private fun playLottie(progress: Int) {

        // The animation is reset to the start before the text is filled in, so a run begins at
        // frame zero unless a progress in range moves it.
        animationView.progress = 0f

        if (!this::textDelegate.isInitialized) {
            textDelegate = TextDelegate(animationView)
            animationView.setTextDelegate(textDelegate)
        }

        if (isLive) {
            textDelegate.setText("1", parentActivity.currentPrize[0].toString())
            textDelegate.setText("2", parentActivity.currentPrize[1].toString())
            textDelegate.setText("3", parentActivity.currentPrize[2].toString())
            textDelegate.setText("4", parentActivity.currentPrize[3].toString())
            textDelegate.setText("5", parentActivity.currentPrize[4].toString())
        } else  if (!isLive) {
            textDelegate.setText("1", currentPrize[0].toString())
            textDelegate.setText("2", currentPrize[1].toString())
            textDelegate.setText("3", currentPrize[2].toString())
            textDelegate.setText("4", currentPrize[3].toString())
            textDelegate.setText("5", currentPrize[4].toString())
        }

        // Progress is scaled over 51. For example, 25 gives 25/51 ≈ 0.49, which is already past
        // the 0.40 window, so only steps two to five can fire. Values outside 0..51 leave the
        // animation at zero.
        if (progress in 0..51) {
            animationView.progress = (progress.toDouble() / 51.0).toFloat()
        }

        // Resuming continues from the progress set above instead of jumping back to the start.
        animationView.resumeAnimation()
    }

    private fun initVideo() {
        mMediaPlayer = MediaPlayer()
        val identifier = resources.getIdentifier("fived", "raw", parentActivity.packageName)
        // The raw resource id found above is built into an android.resource URI under the app's
        // package name.
        val videoUri = Uri.parse("android.resource://" + parentActivity.packageName + '/' + identifier)
        // The third prize is shown first, and clearing it makes the completion listener move on to
        // the second prize.
        if (!isLive) {
            currentPrize = result.fiveD.thirdPrize
            currentSelection = "5D Third Prize"
            result.fiveD.thirdPrize = ""
        }
        mMediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                parentActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
                val width = displayMetrics.widthPixels
                // The height follows the screen width. A 1080 px wide display gives (1080 ×
                // 1.64444444444).toInt() = 1775 px.
                val height = (width * 1.64444444444f).toInt()

                val layoutParams =  RelativeLayout.LayoutParams(width, height)
                mp!!.setVolume(0f, 0f)
                backgroundSurfaceView.layoutParams = layoutParams
                backgroundSurfaceView.requestLayout()
                // Non-live playback is moved to 1 ms once prepared. Live playback is positioned
                // later by playVideo(progress).
                if (!isLive) {
                    mMediaPlayer.seekTo(1)
                }
                if (isFirstInit) {
                    parentActivity.onFinish("shuffler5D", true)
                    isFirstInit = false
                }

            }
        })


        mMediaPlayer.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                // When the first video frame renders, the activity's placeholder image is hidden
                // so the surface shows through.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    Log.d("rendering", "5d")
                    val placeholderImage = parentActivity.findViewById<ImageView>(R.id.placeholderImage)
                    if (placeholderImage.visibility != View.GONE) {
                        placeholderImage.visibility = View.GONE
                    }
                }
                return false
            }
        })

        mMediaPlayer.setOnCompletionListener {
            if (isLive) {
                parentActivity.showResult(currentPrize, currentSelection, "5D")
            } else {
                // Each non-empty prize is cleared as it is taken, so the chain goes third, second,
                // first and then to the done branch. Each step waits two seconds on handler, which
                // fragmentSuicide clears.
                val thirdPrizeLength = result.fiveD.thirdPrize.length
                val secondPrizeLength = result.fiveD.secondPrize.length
                val firstPrizeLength = result.fiveD.firstPrize.length

                if (thirdPrizeLength != 0) {
                    currentPrize = result.fiveD.thirdPrize
                    currentSelection = "5D Third Prize"
                    result.fiveD.thirdPrize = ""
                    handler.postDelayed({
                        playVideo()
                    }, 2000)

                } else if (secondPrizeLength != 0) {
                    currentPrize = result.fiveD.secondPrize
                    currentSelection = "5D Second Prize"
                    result.fiveD.secondPrize = ""
                    handler.postDelayed({
                        playVideo()
                    }, 2000)
                } else if (firstPrizeLength != 0) {
                    currentPrize = result.fiveD.firstPrize
                    currentSelection = "5D First Prize"
                    result.fiveD.firstPrize = ""
                    handler.postDelayed({
                        playVideo()
                    }, 2000)
                } else {
                    // Once all three prize strings are empty, both the activity and the pager
                    // adapter are told the round is done.
                    handler.postDelayed({
                        parentActivity.on5DDoneReceived()
                        (pager.adapter as VietnamShufflerPagerAdapter).on5DDoneReceived()
                    }, 2000)
                }
            }
        }

        backgroundSurfaceView.visibility = View.VISIBLE
        backgroundSurfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {

            }

            override fun surfaceCreated(holder: SurfaceHolder?) {
                // The surface is handed to the player only when Android creates it, so video
                // frames show only after this callback.
                mSurface = holder!!
                if (videoUri != null) {
                    mMediaPlayer.setDisplay(mSurface)
                    mActiveSurface = mSurface
                }
            }

        })

        mMediaPlayer.setDataSource(parentActivity, videoUri)
        // prepare() runs synchronously here, so the player is prepared before onViewCreated
        // returns.
        mMediaPlayer.prepare()
    }

    // Unlike playVideo, this leaves the step flags as they are, so steps already fired in an
    // earlier run will not fire again.
    fun startVideo() {
        mMediaPlayer.seekTo(1)
        mMediaPlayer.start()
        playLottie(0)
    }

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

    // Progress counts seconds. For example, 10 seeks the video to 10000 ms and the animation to
    // 10/51 ≈ 0.196. A value such as -1 or 60 seeks the video to its end and leaves the animation
    // at zero.
    fun playVideo(progress: Int) {
        playLottie(progress)
        if (progress < 0 || progress > 51) {
            mMediaPlayer.seekTo(mMediaPlayer.duration)
        } else {
            mMediaPlayer.seekTo(progress * 1000)
        }
        state1 = false
        state2 = false
        state3 = false
        state4 = false
        state5 = false
        // Current values are copied from the activity so that a later completion passes them to
        // showResult.
        currentPrize = parentActivity.currentPrize
        currentSelection = parentActivity.currentSelection

        mMediaPlayer.start()
    }
}

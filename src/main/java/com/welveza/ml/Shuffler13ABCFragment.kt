/*
 * Plays a three-stage 4D result reveal: a muted full-width video behind a Lottie animation whose
 * text slots "1", "2" and "3" show the first character of each prize drawn so far. onViewCreated
 * sets up the animation and prepares the first clip. on4DDoneReceived then picks the clip and
 * animation for the current stage from how many characters are known, and starts both. When the
 * animation ends, the activity's text is updated. Outside live mode, the next stage is then loaded
 * from secondPrize and then firstPrize, each started after a 2 s delay, until the third stage ends
 * and the activity and pager adapter are told. In live mode each stage ends with showResult
 * instead, and playback can join partway into a clip.
 */
package com.welveza.ml

import android.animation.Animator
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
import com.welveza.ml.classes.On4DDoneListener

/**
 * Must be hosted by a ResultActivity inside a ViewPager, since onCreateView casts both; stage
 * state lives in fields shared by the animation listener and the posted runnables.
 */
class Shuffler13ABCFragment : BaseFragment(), On4DDoneListener {

    /**
     * The stage is built from the characters already shown (abc) plus result's first character, so
     * result must be non-empty, and onAnimationEnd later needs at least five characters. For
     * example abc = [] and result "71234" give pastPrize ["7"], stage 1, clip abc13_01 and
     * animation 13abc01.zip.
     */
    override fun on4DDoneReceived(
        abc: List<String>, result: String, prize: String, progress: Int
    ) {

        this.pastPrize = abc.toMutableList()

        pastPrize.add(result[0].toString())

        // The list size picks the stage: 1, 2 or 3 loads the matching clip and animation, while
        // any other size keeps whatever is already loaded.
        when (pastPrize.size) {

            1 -> {
                val videoId = resources.getIdentifier("abc13_01", "raw", parentActivity.packageName)

                val uri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + videoId)

                // reset returns the player to idle so a new data source can be set, and prepare
                // blocks until the clip is ready, so the seek and start below act on the new clip.
                mMediaPlayer.reset()

                mMediaPlayer.setDataSource(parentActivity, uri)

                mMediaPlayer.prepare()

                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("13abc01.zip")

            }

            2 -> {
                val videoId = resources.getIdentifier("abc13_12", "raw", parentActivity.packageName)

                val uri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + videoId)

                mMediaPlayer.reset()

                mMediaPlayer.setDataSource(parentActivity, uri)

                mMediaPlayer.prepare()

                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("13abc12.zip")

            }

            3 -> {
                val videoId = resources.getIdentifier("abc13_23", "raw", parentActivity.packageName)

                val uri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + videoId)

                mMediaPlayer.reset()

                mMediaPlayer.setDataSource(parentActivity, uri)

                mMediaPlayer.prepare()

                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("13abc23.zip")

            }

        }

        // TextDelegate replaces animation text reading "1", "2", "3" with the characters in order;
        // slots beyond the list's size are not touched here.
        pastPrize.forEachIndexed { i, it ->
            textDelegate.setText((i + 1).toString(), it)
        }

        this.result = result
        // The prefix is kept for onAnimationEnd, so prize "X" with result "71234" is later shown
        // as "4D X 7".
        this.prize = "4D $prize"

        // Live playback joins partway through. Progress counts seconds of the 20 s clip: the player
        // seeks to it in milliseconds and playLottie scales it against 20.
        if (!this.isLive) {
            mMediaPlayer.seekTo(1)
            mMediaPlayer.start()
            playLottie(0)
        } else {
            mMediaPlayer.seekTo(progress * 1000)
            mMediaPlayer.start()
            playLottie(progress)
        }
    }

    var progress = 0

    lateinit var mSurface: SurfaceHolder
    lateinit var mActiveSurface: SurfaceHolder
    lateinit var mMediaPlayer: MediaPlayer

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the ViewPager adds the returned view itself.
        val view = inflater.inflate(R.layout.fragment_shuffler, container, false)
        view.setBackgroundColor(Color.WHITE)

        // parentActivity is set only here, and initVideo, fragmentSuicide and both listeners read
        // it; the casts throw if the host is not a ResultActivity or the container not a
        // ViewPager.
        parentActivity = activity as ResultActivity
        pager = container as ViewPager
        return view
    }

    private lateinit var parentActivity: ResultActivity
    private var isFirstInit = true
    /**
     * Characters of the prizes revealed so far, in reveal order; its size is the current stage.
     */
    var pastPrize = mutableListOf<String>()

    // The player made with the view goes with it, when fragmentSuicide has not released it already.
    override fun onDestroyView() {
        super.onDestroyView()
        if (::mMediaPlayer.isInitialized) mMediaPlayer.release()
    }

    override fun fragmentSuicide() {
        // Dropping queued callbacks first keeps a pending 2 s stage transition from starting a
        // released player or touching a removed view.
        handler.removeCallbacksAndMessages(null)
        if(this::mMediaPlayer.isInitialized) {
            mMediaPlayer.stop()
            mMediaPlayer.release()
        }

        // Skipped when onCreateView never ran, since there is then no activity to remove the
        // fragment through.
        if(this::parentActivity.isInitialized) {
            parentActivity.supportFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initLottie runs first so textDelegate exists before any playback; both need the view and
        // the parentActivity set in onCreateView.
        initLottie()
        initVideo()
    }

    private fun initLottie() {

        requireView().findViewById<LottieAnimationView>(R.id.animationView).setRenderMode(RenderMode.HARDWARE)
        requireView().findViewById<LottieAnimationView>(R.id.animationView).enableMergePathsForKitKatAndAbove(true)
        // Stage 1 is preloaded, and repeat count 0 plays each animation once, so onAnimationEnd
        // fires once per stage.
        requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("13abc01.zip")
        requireView().findViewById<LottieAnimationView>(R.id.animationView).setRepeatCount(0)
        textDelegate = TextDelegate(requireView().findViewById<LottieAnimationView>(R.id.animationView))
        requireView().findViewById<LottieAnimationView>(R.id.animationView).setTextDelegate(textDelegate)
        requireView().findViewById<LottieAnimationView>(R.id.animationView)
            .addAnimatorListener(object : Animator.AnimatorListener {

                override fun onAnimationRepeat(p0: Animator?) {

                }

                // Shows the four characters after result's first and the prize label with that
                // first character appended, e.g. result "71234" and prize "4D Second Prize" give
                // 1, 2, 3, 4 and "4D Second Prize 7".
                override fun onAnimationEnd(p0: Animator?) {

                    (activity as ResultActivity).updateText(
                        result[1].toString(),
                        result[2].toString(),
                        result[3].toString(),
                        result[4].toString(),
                        "$prize ${result[0]}"
                    )

                    if (!isLive) {

                        // A copy is extended so pastPrize still holds the finished stage until the
                        // delayed start replaces it; the size checked here is the stage just
                        // finished.
                        val updatedPast: MutableList<String> = pastPrize.toMutableList()

                        when (updatedPast.size) {

                            1 -> {
                                // secondPrize and firstPrize are set by the three-prize
                                // newInstance, which leaves isLive false so this branch is the one
                                // that reads them.
                                updatedPast.add(secondPrize!![0].toString())
                                val videoId = resources.getIdentifier("abc13_12", "raw", parentActivity.packageName)

                                val uri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + videoId)

                                mMediaPlayer.reset()

                                mMediaPlayer.setDataSource(parentActivity, uri)

                                mMediaPlayer.prepare()

                                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("13abc12.zip")
                                requireView().findViewById<LottieAnimationView>(R.id.animationView).progress = 0f

                                updatedPast.forEachIndexed { i, it ->
                                    textDelegate.setText((i + 1).toString(), it)
                                }

                                // result and prize move to the next stage now, so the next
                                // onAnimationEnd reports the second prize.
                                result = secondPrize!!
                                prize = "4D Second Prize"

                                // The new stage waits 2 s so the finished one stays on screen,
                                // then starts at 1 ms and zero progress as a non-live
                                // on4DDoneReceived does.
                                handler.postDelayed({
                                    mMediaPlayer.seekTo(1)
                                    mMediaPlayer.start()
                                    playLottie(0)
                                    pastPrize = updatedPast
                                    requireView().findViewById<LottieAnimationView>(R.id.animationView).progress = 0f
                                }, 2000)
                            }

                            // Second stage done: the same steps with firstPrize, clip abc13_23 and
                            // animation 13abc23.zip.
                            2 -> {
                                updatedPast.add(firstPrize!![0].toString())

                                val videoId = resources.getIdentifier("abc13_23", "raw", parentActivity.packageName)

                                val uri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + videoId)

                                mMediaPlayer.reset()

                                mMediaPlayer.setDataSource(parentActivity, uri)

                                mMediaPlayer.prepare()

                                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("13abc23.zip")
                                requireView().findViewById<LottieAnimationView>(R.id.animationView).progress = 0f

                                updatedPast.forEachIndexed { i, it ->
                                    textDelegate.setText((i + 1).toString(), it)
                                }

                                result = firstPrize!!
                                prize = "4D First Prize"

                                handler.postDelayed({
                                    mMediaPlayer.seekTo(1)
                                    mMediaPlayer.start()
                                    playLottie(0)
                                    pastPrize = updatedPast
                                    requireView().findViewById<LottieAnimationView>(R.id.animationView).progress = 0f
                                }, 2000)
                            }

                            // Third stage done: after the same 2 s pause the activity and the
                            // pager's adapter are both told, and nothing more is loaded.
                            3 -> {
                                handler.postDelayed({
                                    parentActivity.on4DFinishReceived()
                                    (pager.adapter as ShufflerPagerAdapter).on4DFinishReceived()
                                }, 2000)
                            }
                        }
                    } else {
                        // Live stages are not chained here; the activity gets the result with the
                        // label set in on4DDoneReceived.
                        parentActivity.showResult(result, prize, "4D")
                    }
                }

                override fun onAnimationCancel(p0: Animator?) {

                }

                override fun onAnimationStart(p0: Animator?) {

                }
            })
    }

    lateinit var textDelegate: TextDelegate
    private lateinit var pager: ViewPager
    var result: String = ""
    var prize = ""
    var firstPrize: String? = null
    var secondPrize: String? = null
    var thirdPrize: String? = null
    var isLive = false

    /**
     * Resetting to 0 first means an out-of-range value (below 0 or above 20) plays from the start.
     * For example progress 5 gives 5 / 20 = 0.25, a quarter in, and resumeAnimation continues from
     * there.
     */
    internal fun playLottie(progress: Int) {

        requireView().findViewById<LottieAnimationView>(R.id.animationView).progress = 0f

        // Covers calls made before initLottie has set the delegate.
        if (!::textDelegate.isInitialized) {
            textDelegate = TextDelegate(requireView().findViewById<LottieAnimationView>(R.id.animationView))
            requireView().findViewById<LottieAnimationView>(R.id.animationView).setTextDelegate(textDelegate)
        }

        if (progress in 0..20) {
            requireView().findViewById<LottieAnimationView>(R.id.animationView).progress = progress.toFloat() / 20
        }

        requireView().findViewById<LottieAnimationView>(R.id.animationView).resumeAnimation()
    }

    /**
     * Reused buffer, refilled with the display size each time onPrepared runs.
     */
    private val displayMetrics = DisplayMetrics()

    /**
     * Creates the single player whose listeners are set here once; on4DDoneReceived and
     * onAnimationEnd later reset and re-prepare this same player.
     */
    private fun initVideo() {
        mMediaPlayer = MediaPlayer()

        val videoId = resources.getIdentifier("abc13_01", "raw", parentActivity.packageName)

        val uri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + videoId)

        mMediaPlayer.setOnPreparedListener { mediaPlayer ->
            parentActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)

            val videoProportion: Float = 1.6444445f

            // The surface spans the screen width and is 1.6444445 times as tall, e.g. 1080 px wide
            // gives 1776 px high.
            val width = displayMetrics.widthPixels
            val height = (width.toFloat() * videoProportion).toInt()

            val lp = RelativeLayout.LayoutParams(width, height)

            mediaPlayer.setVolume(0f, 0f)

            requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).layoutParams = lp
            requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).requestLayout()

            if (!isLive) {
                mMediaPlayer.seekTo(1)
            }

            // Reports readiness with the tag "shuffler13ABC" only on the first prepare this
            // fragment sees, not on later clip swaps.
            if (isFirstInit) {
                parentActivity.onFinish("shuffler13ABC", true)
                isFirstInit = false
            }
        }

        mMediaPlayer.setOnInfoListener { mediaPlayer, what, _ ->
            // Hide the placeholder once the first video frame is rendered
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                Log.d("rendering", "13abcfragment")
                if (parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility != View.GONE) {
                    parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility = View.GONE
                }

            }

            // Returning false reports the event as not handled.
            false

        }

        requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).visibility = (View.VISIBLE)

        requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).holder
            .addCallback(object : SurfaceHolder.Callback {
                // The player gets its display only once the surface exists, which can come after
                // the synchronous prepare below.
                override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                    mSurface = surfaceHolder
                    if (uri != null) {
                        mMediaPlayer.setDisplay(mSurface)
                        mActiveSurface = mSurface
                    }
                }

                override fun surfaceChanged(
                    surfaceHolder: SurfaceHolder, format: Int, width: Int,
                    height: Int
                ) {
                }

                override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {}
            })

        // Loads the stage 1 clip from the app's raw resources by its resolved id; prepare blocks
        // until it can play.
        mMediaPlayer.setDataSource(parentActivity, uri)
        mMediaPlayer.prepare()
    }

    companion object {

        /**
         * Builds a fragment for the chained, non-live reveal; isLive stays false.
         */
        fun newInstance(thirdPrize: String, secondPrize: String, firstPrize: String): Shuffler13ABCFragment {
            val fragment = Shuffler13ABCFragment()

            fragment.firstPrize = firstPrize
            fragment.secondPrize = secondPrize
            fragment.thirdPrize = thirdPrize

            return fragment
        }

        /**
         * Builds a fragment whose stages come from on4DDoneReceived calls; the prize fields are
         * left null.
         */
        fun newInstance(isLive: Boolean): Shuffler13ABCFragment {
            val fragment = Shuffler13ABCFragment()

            fragment.isLive = isLive

            return fragment
        }
    }
}

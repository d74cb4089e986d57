/*
 * Runs a three-stage prize reveal by playing a muted background video on a SurfaceView in step
 * with a Lottie animation whose text layers show the prize characters revealed so far. The
 * activity feeds each stage through on4DDoneReceived, where the count of revealed characters picks
 * the matching raw video and Lottie file. When an animation ends, its result goes to the activity.
 * In the non-live case the next stage is loaded and started after a 2000 ms pause, and after the
 * third stage the activity and the pager adapter are told the sequence is over. onCreateView must
 * set parentActivity and pager before onViewCreated builds the Lottie view and then the player,
 * and fragmentSuicide tears down pending callbacks, the player and the fragment.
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
import com.welveza.ml.classes.BaseFragment
import com.welveza.ml.classes.On4DDoneListener

import com.welveza.ml.adapters.VietnamShufflerPagerAdapter

class VietnamShuffler13ABCFragment: BaseFragment(), On4DDoneListener {

    /**
     * Only the three-argument newInstance sets these prizes, and the non-live chain in
     * onAnimationEnd reads secondPrize and firstPrize with !!, so that path needs them set.
     */
    var firstPrize: String? = null
    var secondPrize: String? = null
    var thirdPrize: String? = null
    private lateinit var pager: ViewPager
    private lateinit var parentActivity: VietnamActivity

    var progress = 0
    var isLive = false
    /**
     * The current draw string: index 0 is the character revealed in the animation, and indices 1
     * to 4 go to updateText when the animation ends, so it needs at least five characters by then.
     */
    var result = ""
    var prize = ""
    /**
     * Holds the characters revealed so far, one per stage, and its size of 1 to 3 selects the
     * stage's video and animation.
     */
    var pastPrize: List<String> = ArrayList()
    lateinit var mMediaPlayer: MediaPlayer
    lateinit var textDelegate: TextDelegate
    lateinit var mSurface: SurfaceHolder
    lateinit var mActiveSurface: SurfaceHolder
    private val displayMetrics = DisplayMetrics()
    /**
     * Limits the onFinish report to the first prepare, so the prepares after each reset between
     * stages do not report again.
     */
    private var isFirstInit = true

    companion object {
        fun newInstance(isLive: Boolean): VietnamShuffler13ABCFragment {
            val fragment = VietnamShuffler13ABCFragment()
            fragment.isLive = isLive
            return fragment
        }

        fun newInstance(thirdPrize: String, secondPrize: String, firstPrize: String): VietnamShuffler13ABCFragment {
            val fragment = VietnamShuffler13ABCFragment()
            fragment.firstPrize = firstPrize
            fragment.secondPrize = secondPrize
            fragment.thirdPrize = thirdPrize
            return fragment
        }
    }

    /**
     * For example, abc ["7","3"] with result "51234" gives pastPrize ["7","3","5"]: size 3 loads
     * abc13_23 and 13abc23.zip, and text layers "1", "2", "3" show 7, 3 and 5. An empty result
     * throws at result[0], and both lateinit fields must already be set by onViewCreated.
     */
    override fun on4DDoneReceived(
        abc: List<String>,
        result: String,
        prize: String,
        progress: Int
    ) {
        // The copy keeps the caller's list unchanged while one character is appended.
        pastPrize = abc.toMutableList()
        (pastPrize as MutableList<String>).add(result[0].toString())

        // Any other size matches no branch, so the player and the animation keep whatever was
        // loaded before.
        when (pastPrize.size) {
            1 -> {
                val video = "abc13_01"
                // The raw resource is looked up by name at runtime and turned into an
                // android.resource URI for the player.
                val id = resources.getIdentifier(video, "raw", parentActivity.packageName)
                val uri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + id)
                // The player must be reset to idle before it accepts a new data source, and
                // prepare() blocks until the clip is ready.
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("13abc01.zip")
            }
            2 -> {
                val video = "abc13_12"
                val id = resources.getIdentifier(video, "raw", parentActivity.packageName)
                val uri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + id)
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("13abc12.zip")
            }
            3 -> {
                val video = "abc13_23"
                val id = resources.getIdentifier(video, "raw", parentActivity.packageName)
                val uri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + id)
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("13abc23.zip")
            }
        }

        // TextDelegate swaps text that reads "1", "2", "3" in the composition for the revealed
        // characters, by position.
        for ((index, value) in pastPrize.withIndex()) {
            textDelegate.setText((index + 1).toString(), value)
        }

        this.result = result
        // The "4D " prefix is kept here, and onAnimationEnd appends result[0] to this label for
        // updateText.
        this.prize = "4D $prize"
        if (!isLive) {
            // Non-live playback starts each stage from its beginning: the video at 1 ms and the
            // Lottie at progress 0.
            mMediaPlayer.seekTo(1)
            mMediaPlayer.start()
            playLottie(0)
        } else {
            // Progress counts seconds of the 20 s clip: the video seeks to it in milliseconds and
            // it is scaled against 20 for the Lottie position.
            mMediaPlayer.seekTo(progress * 1000)
            mMediaPlayer.start()
            playLottie(progress)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_shuffler, container, false)
        view.setBackgroundColor(Color.WHITE)
        parentActivity = activity as VietnamActivity
        // The fragment must be hosted directly in a ViewPager and in a VietnamActivity; otherwise
        // these casts throw.
        pager = container as ViewPager

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initLottie runs first so textDelegate exists before the prepared video can lead the
        // activity to send the first stage.
        initLottie()
        initVideo()
    }

    // The player made with the view goes with it, when fragmentSuicide has not released it already.
    override fun onDestroyView() {
        super.onDestroyView()
        if (::mMediaPlayer.isInitialized) mMediaPlayer.release()
    }

    override fun fragmentSuicide() {
        // Pending delayed stage changes are dropped first so they cannot run against the released
        // player.
        handler.removeCallbacksAndMessages(null)
        if (this::mMediaPlayer.isInitialized) {
            mMediaPlayer.stop()
            mMediaPlayer.release()
        }

        // The removal happens only once onCreateView has set the activity.
        if (this::parentActivity.isInitialized) {
            parentActivity.supportFragmentManager.beginTransaction()
                .remove(this)
                .commit()
        }
    }

    private fun initLottie() {
        // A repeatCount of 0 plays each composition once, so onAnimationEnd marks the end of every
        // stage.
        requireView().findViewById<LottieAnimationView>(R.id.animationView).setRenderMode(RenderMode.HARDWARE)
        requireView().findViewById<LottieAnimationView>(R.id.animationView).enableMergePathsForKitKatAndAbove(true)
        requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("13abc01.zip")
        requireView().findViewById<LottieAnimationView>(R.id.animationView).repeatCount = 0

        textDelegate = TextDelegate(requireView().findViewById<LottieAnimationView>(R.id.animationView))
        requireView().findViewById<LottieAnimationView>(R.id.animationView).setTextDelegate(textDelegate)

        requireView().findViewById<LottieAnimationView>(R.id.animationView).addAnimatorListener(object :
            Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // Reports the finished stage through updateText, using result[1] to result[4] plus the
            // label with result[0].
            override fun onAnimationEnd(animation: Animator?) {
                (activity as VietnamActivity).updateText(result[1].toString(), result[2].toString(), result[3].toString(), result[4].toString(), "$prize ${result[0]}")
                if (!isLive) {
                    // pastPrize is only replaced inside the delayed runnable, so the size checked
                    // here is still that of the stage that just finished.
                    val updatedPast = pastPrize.toMutableList()
                    when (updatedPast.size) {
                        // After stage one, the first character of secondPrize is appended and the
                        // second-stage clip, animation and texts are loaded; the first frame then
                        // waits out the 2000 ms pause before playing.
                        1 -> {
                            updatedPast.add(secondPrize!![0].toString())
                            val video = "abc13_12"
                            val id = resources.getIdentifier(video, "raw", parentActivity.packageName)
                            val uri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + id)
                            mMediaPlayer.reset()
                            mMediaPlayer.setDataSource(parentActivity, uri)
                            mMediaPlayer.prepare()
                            requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("13abc12.zip")
                            requireView().findViewById<LottieAnimationView>(R.id.animationView).progress = 0f

                            for((index, value) in updatedPast.withIndex()) {
                                textDelegate.setText((index + 1).toString(), value)
                            }
                            // result and prize switch now so that the next onAnimationEnd reports
                            // the second prize.
                            result = secondPrize!!
                            prize = "4D Second Prize"

                            handler.postDelayed({
                                mMediaPlayer.seekTo(1)
                                mMediaPlayer.start()
                                playLottie(0)
                                pastPrize = updatedPast

                                requireView().findViewById<LottieAnimationView>(R.id.animationView).progress = 0f
                            }, 2000)
                        }
                        2 -> {
                            // After stage two, the same steps load the third stage with the first
                            // character of firstPrize.
                            updatedPast.add(firstPrize!![0].toString())
                            val video = "abc13_23"
                            val id = resources.getIdentifier(video, "raw", parentActivity.packageName)
                            val uri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + id)
                            mMediaPlayer.reset()
                            mMediaPlayer.setDataSource(parentActivity, uri)
                            mMediaPlayer.prepare()
                            requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("13abc23.zip")
                            requireView().findViewById<LottieAnimationView>(R.id.animationView).progress = 0f


                            for((index, value) in updatedPast.withIndex()) {
                                textDelegate.setText((index + 1).toString(), value)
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
                        3 -> {
                            // After the third stage no more media is loaded, and only the finish
                            // notifications are sent after the pause.
                            handler.postDelayed({
                                parentActivity.on4DFinishReceived()
                                (pager.adapter as VietnamShufflerPagerAdapter).on4DFinishReceived()
                            }, 2000)
                        }
                    }
                } else {
                    // In live mode the stages do not chain here; the result goes to the activity,
                    // and the next stage arrives through on4DDoneReceived.
                    parentActivity.showResult(result, prize, "4D")
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
    }

    /**
     * progress is seconds into a 20 s clip, so 10 gives 0.5 and 20 gives 1.0, while values outside
     * 0 to 20 leave the position at 0. resumeAnimation then continues from that position instead
     * of restarting.
     */
    internal fun playLottie(progress: Int) {
        requireView().findViewById<LottieAnimationView>(R.id.animationView).progress = 0f

        // Builds and attaches a TextDelegate here if initLottie has not done so yet.
        if (!this::textDelegate.isInitialized) {
            textDelegate = TextDelegate(requireView().findViewById<LottieAnimationView>(R.id.animationView))
            requireView().findViewById<LottieAnimationView>(R.id.animationView).setTextDelegate(textDelegate)
        }


        if (progress in 0..20) {
            requireView().findViewById<LottieAnimationView>(R.id.animationView).progress = (progress / 20.0).toFloat()
        }
        requireView().findViewById<LottieAnimationView>(R.id.animationView).resumeAnimation()
    }

    private fun initVideo() {
        // A new player is made on each onViewCreated, and onDestroyView releases it with the view.
        mMediaPlayer = MediaPlayer()
        val video = "abc13_01"

        val id = resources.getIdentifier(video, "raw", parentActivity.packageName)
        val uri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + id)


        mMediaPlayer.setOnPreparedListener {
            (parentActivity.windowManager).defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val layoutP = RelativeLayout.LayoutParams(width, (width * 1.6444445f).toInt())

            it.setVolume(0f, 0f)
            requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).layoutParams = layoutP
            requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).requestLayout()
            if (!isLive) {
                // In non-live mode, seeking to 1 ms shows the clip's first frame before playback
                // starts.
                mMediaPlayer.seekTo(1)
            }

            if (isFirstInit) {
                parentActivity.onFinish("shuffler13ABC", true)
                isFirstInit = false
            }
        }

        // Hides the activity's placeholder image once the first video frame is drawn, and returns
        // false so the event is not marked as handled.
        mMediaPlayer.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                //RENDERING START HERE
                Log.d("rendering", "13abcfragment")
                if (parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility != View.GONE) {
                    parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility = View.GONE
                }
            }
            return@setOnInfoListener false
        }

        requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).visibility = View.VISIBLE
        // The surface is created after layout, so the player is attached to it here rather than at
        // setup.
        requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                mSurface = surfaceHolder
                if (uri != null) {
                    mMediaPlayer.setDisplay(mSurface)
                    mActiveSurface = mSurface
                }
            }
            override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
            }
        })

        // Loads the first-stage clip, which is also what on4DDoneReceived loads for a single
        // revealed character.
        mMediaPlayer.setDataSource(parentActivity, uri)
        mMediaPlayer.prepare()
    }
}

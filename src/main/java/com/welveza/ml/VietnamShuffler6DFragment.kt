/*
 * Plays the 6D shuffler: a muted background clip on a surface view, with a Lottie animation over
 * it that reveals the prize digit by digit through the parent VietnamActivity. In a replay, the
 * prize comes from the "result" argument. In a live draw, newInstanceLive sets the fields, and the
 * update listener reads the activity's currentPrize and currentSelection instead. onViewCreated
 * builds the animation and then prepares the player. The first prepare reports "shuffler6D" ready
 * to the activity, and startVideo or playVideo later start the clip and the animation together. On
 * completion, a live page asks the activity to show the result, while a replay reports 6D done two
 * seconds later.
 */
package com.welveza.ml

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

import com.airbnb.lottie.RenderMode
import com.airbnb.lottie.TextDelegate
import com.welveza.ml.classes.BaseFragment
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.models.LottoResult

import kotlinx.android.synthetic.main.fragment_shuffler.*

class VietnamShuffler6DFragment: BaseFragment() {

    companion object {
        /**
         * Builds a replay page. The bundle must hold a LottoResult.LottoResultResponse under
         * "result", which onCreateView reads whenever the page is not live.
         */
        fun newInstance(bundle: Bundle): VietnamShuffler6DFragment {
            val fragment = VietnamShuffler6DFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Builds a live page with no arguments. These private fields are set before any view
         * exists, so onCreateView skips reading "result" and initVideo keeps this prize and
         * selection.
         */
        fun newInstanceLive(progress: Int, currentPrize: String, isJackpot: Boolean, currentSelection: String): VietnamShuffler6DFragment {
            val fragment = VietnamShuffler6DFragment()
            fragment.currentPrize = currentPrize
            fragment.progress = progress
            fragment.isLive = true
            fragment.jackpotMode = isJackpot
            fragment.currentSelection = currentSelection
            return fragment
        }
    }

    // Set by newInstanceLive for a live page and by initVideo for a replay. playVideo later
    // overwrites both from the activity, and the completion listener passes them to showResult.
    private lateinit var currentPrize: String
    private lateinit var currentSelection: String
    private val displayMetrics = DisplayMetrics()
    private lateinit var textDelegate: TextDelegate

    // Each flag records that its reveal step has already fired. An update frame that lands in the
    // same 0.01-wide window again therefore does not repeat updateText. Only playVideo clears
    // them; startVideo keeps them as they are.
    private var state1 = false
    private var state2 = false
    private var state3 = false
    private var state4 = false
    private var state5 = false
    private var state6 = false

    // When true, the update listener and playLottie take the prize from the activity rather than
    // from this fragment's fields.
    private var isLive = false
    // Set by newInstanceLive or jackpot(). It only changes the game name that a live page passes
    // to showResult: "jackpot" instead of "6D".
    private var jackpotMode = false
    private var progress = 0
    var on6DDoneListener: On6DDoneListener? = null

    private lateinit var mMediaPlayer: MediaPlayer
    private lateinit var result: LottoResult.LottoResultResponse
    // Keeps the ready report to the activity to a single call, even if the player is prepared
    // again.
    private var isFirstInit = true

    private lateinit var parentActivity: VietnamActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_shuffler, container, false)
        root.setBackgroundColor(Color.WHITE)
        // A replay reads its result here. initVideo depends on it, because it takes firstPrize
        // from this object.
        if (!isLive) {
            result = arguments?.getSerializable("result") as LottoResult.LottoResultResponse
        }
        // The page only works inside a VietnamActivity; the cast throws for any other host.
        parentActivity = activity as VietnamActivity
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initLottie runs first so the animation, its update listener and its text delegate exist
        // before the player is prepared and can report ready.
        initLottie()
        initVideo()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host is not an On6DDoneListener, the stack trace is printed and the listener
            // stays null.
            on6DDoneListener = activity as On6DDoneListener
        } catch(e: ClassCastException) {
            e.printStackTrace()
        }
    }

    // The player made with the view goes with it, when fragmentSuicide has not released it already.
    override fun onDestroyView() {
        super.onDestroyView()
        // Guarded because the player exists only once initVideo has run.
        if (::mMediaPlayer.isInitialized) mMediaPlayer.release()
    }

    override fun fragmentSuicide() {
        // Drops the pending on6DDoneReceived post, so it cannot reach the activity after this page
        // is removed.
        handler.removeCallbacksAndMessages(null)
        if (this::mMediaPlayer.isInitialized) {
            mMediaPlayer.stop()
            mMediaPlayer.release()
        }
        // parentActivity is set only in onCreateView, so a page that never built its view skips
        // the removal.
        if (this::parentActivity.isInitialized) {
            parentActivity.supportFragmentManager.beginTransaction().remove(this@VietnamShuffler6DFragment).commit()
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
        // Example: digit("037378", 2) gives "3", and digit("0373", 5) gives "".
        return prize.getOrNull(i)?.toString() ?: ""
    }

    private fun initLottie() {
        animationView.setRenderMode(RenderMode.HARDWARE)

        animationView.enableMergePathsForKitKatAndAbove(true)
        // The animation plays once per start, with no repeats.
        animationView.setAnimation("6d.zip")
        animationView.repeatCount = 0

        // Reveals one more digit of the prize at each step of the animation
        animationView.addAnimatorUpdateListener { animation ->

            var prize = currentPrize
            var selection = currentSelection
            if (isLive) {
                prize = parentActivity.currentPrize
                selection = parentActivity.currentSelection
            }

            // Six windows at fractions 0.40, 0.51, 0.62, 0.73, 0.84 and 0.95, each 0.11 apart,
            // each show one more digit. Only the last also passes the selection as the seventh
            // value. For "037378", the 0.62 window shows 0, 3 and 7 followed by blanks.
            if (animation.animatedFraction > 0.40f && animation.animatedFraction < 0.41f && !state1) {
                state1 = true
                parentActivity.updateText(digit(prize, 0), "", "", "", "", "", "")
            } else if (animation.animatedFraction > 0.51f && animation.animatedFraction < 0.52f && !state2) {
                state2 = true
                parentActivity.updateText(digit(prize, 0), digit(prize, 1), "", "", "", "", "")
            } else if (animation.animatedFraction > 0.62f && animation.animatedFraction < 0.63f && !state3) {
                state3 = true
                parentActivity.updateText(
                    digit(prize, 0),
                    digit(prize, 1),
                    digit(prize, 2),
                    "",
                    "",
                    "",
                    ""
                )
            } else if (animation.animatedFraction > 0.73f && animation.animatedFraction < 0.74f && !state4) {
                state4 = true
                parentActivity.updateText(
                    digit(prize, 0),
                    digit(prize, 1),
                    digit(prize, 2),
                    digit(prize, 3),
                    "",
                    "",
                    ""
                )
            } else if (animation.animatedFraction > 0.84f && animation.animatedFraction < 0.85f && !state5) {
                state5 = true
                parentActivity.updateText(
                    digit(prize, 0),
                    digit(prize, 1),
                    digit(prize, 2),
                    digit(prize, 3),
                    digit(prize, 4),
                    "",
                    ""
                )
            } else if (animation.animatedFraction > 0.95f && animation.animatedFraction < 0.96f && !state6) {
                state6 = true
                parentActivity.updateText(
                    digit(prize, 0),
                    digit(prize, 1),
                    digit(prize, 2),
                    digit(prize, 3),
                    digit(prize, 4),
                    digit(prize, 5),
                    selection
                )
            }

        }

        // The delegate lets playLottie replace the text of the animation's layers named "1" to
        // "6".
        textDelegate = TextDelegate(animationView)
        animationView.setTextDelegate(textDelegate)
    }

    private fun playLottie(progress: Int) {

        // Resets to the start first, so a progress outside 0..51 leaves the animation at 0 when it
        // resumes.
        animationView.progress = 0f

        // Recreates the delegate if playLottie runs before initLottie has made one.
        if (!this::textDelegate.isInitialized) {
            textDelegate = TextDelegate(animationView)
            animationView.setTextDelegate(textDelegate)
        }

        if (isLive) {
            // Writes all six digits into the animation's own layers before playback; missing
            // digits become "".
            textDelegate.setText("1", digit(parentActivity.currentPrize, 0))
            textDelegate.setText("2", digit(parentActivity.currentPrize, 1))
            textDelegate.setText("3", digit(parentActivity.currentPrize, 2))
            textDelegate.setText("4", digit(parentActivity.currentPrize, 3))
            textDelegate.setText("5", digit(parentActivity.currentPrize, 4))
            textDelegate.setText("6", digit(parentActivity.currentPrize, 5))
        } else {
            textDelegate.setText("1", digit(currentPrize, 0))
            textDelegate.setText("2", digit(currentPrize, 1))
            textDelegate.setText("3", digit(currentPrize, 2))
            textDelegate.setText("4", digit(currentPrize, 3))
            textDelegate.setText("5", digit(currentPrize, 4))
            textDelegate.setText("6", digit(currentPrize, 5))
        }

        // Progress 0..51 maps linearly onto the animation, as on the 5D page.
        if (progress in 0..51) {
            // Example: progress 42 gives 42 / 51 ≈ 0.82, and 51 gives 1.0.
            animationView.progress = (progress.toDouble() / 51.0).toFloat()
        }

        // Continues from the progress set above, not from wherever the animation last stopped.
        animationView.resumeAnimation()
    }

    private fun initVideo() {
        mMediaPlayer = MediaPlayer()
        // Looks up the raw clip "sixd" by name in the app's package and turns its id into an
        // android.resource URI.
        val identifier = resources.getIdentifier("sixd", "raw", parentActivity.packageName)
        val videoUri = Uri.parse("android.resource://" + parentActivity.packageName + '/' + identifier)
        if (!isLive) {
            // 6D has one drawn prize; the lower 6D prizes are derived from it.
            currentPrize = result.sixD.firstPrize
            currentSelection = "6D First Prize"
        }
        mMediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                parentActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
                val width = displayMetrics.widthPixels
                // Height is the screen width times a fixed factor, so the surface keeps one shape
                // at any screen width.
                val height = (width * 1.64444444444f).toInt()

                val layoutParams =  RelativeLayout.LayoutParams(width, height)
                // Both channels are set to 0, so the clip plays silently.
                mp!!.setVolume(0f, 0f)
                backgroundSurfaceView.layoutParams = layoutParams
                backgroundSurfaceView.requestLayout()
                if (!isLive) {
                    // A replay is parked at 1 ms, the same point startVideo seeks to.
                    mMediaPlayer.seekTo(1)
                }
                // The activity is told this shuffler is ready only the first time the player is
                // prepared.
                if (isFirstInit) {
                    parentActivity.onFinish("shuffler6D", true)
                    isFirstInit = false
                }

            }
        })

        mMediaPlayer.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                // On the clip's first rendered frame, hides the activity's placeholder image.
                // Returning false leaves the info unmarked as handled.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    Log.d("rendering", "6d")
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
                // Hands the live prize, the selection and the game name to the activity.
                parentActivity.showResult(currentPrize, currentSelection, if (jackpotMode) "jackpot" else "6D")
            } else {
                // The single 6D prize has played, so the activity is told 6D is done.
                handler.postDelayed({
                    parentActivity.on6DDoneReceived()
                }, 2000)
            }
        }

        backgroundSurfaceView.visibility = View.VISIBLE
        // The player gets its display only when the surface exists, which can be after prepare has
        // finished.
        backgroundSurfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {

            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                mMediaPlayer.setDisplay(holder)
            }

        })

        mMediaPlayer.setDataSource(parentActivity, videoUri)
        // Prepares synchronously on the calling thread and throws if the clip cannot be opened.
        mMediaPlayer.prepare()
    }

    // Called from VietnamIntroAnimationListener when the intro ends for "6D". It restarts the clip
    // at 1 ms and the animation at 0.
    fun startVideo() {
        mMediaPlayer.seekTo(1)
        mMediaPlayer.start()
        playLottie(0)
    }

    // Starts playback part-way through, taking the prize and selection from the activity.
    fun playVideo(progress: Int) {
        playLottie(progress)
        // Progress counts seconds of the clip. Example: 19 seeks to 19000 ms and sets the
        // animation to 19/51 ≈ 0.37. Outside 0..51, the clip jumps to its end while the animation
        // stays at 0.
        if (progress < 0 || progress > 51) {
            mMediaPlayer.seekTo(mMediaPlayer.duration)
        } else {
            mMediaPlayer.seekTo(progress * 1000)
        }
        // Cleared so all six reveal steps can fire again for this playback.
        state1 = false
        state2 = false
        state3 = false
        state4 = false
        state5 = false
        state6 = false
        // Copied after playLottie, which already read the activity directly on a live page. These
        // copies are what completion hands to showResult.
        currentPrize = parentActivity.currentPrize
        currentSelection = parentActivity.currentSelection

        mMediaPlayer.start()
    }
}

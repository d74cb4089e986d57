/*
 * Plays a muted raw video behind a Lottie animation that reveals the four digits of a prize, then
 * moves on to the next prize. In the normal mode the draw result comes from the arguments, and a
 * sequence of key characters picks each prize. The first character of a prize string is its key
 * and characters 1 to 4 are its digits; in live mode the digits are read from the activity's
 * currentPrize instead. initVideo prepares the player and picks the first prize, startVideo or
 * playVideo start a run, the animator listener pushes digits to the activity at fixed fractions,
 * and the completion listener reports the prize and queues the next one.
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

import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.RenderMode
import com.airbnb.lottie.TextDelegate
import com.welveza.ml.adapters.VietnamShufflerPagerAdapter
import com.welveza.ml.classes.BaseFragment
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.models.LottoResult

import kotlinx.android.synthetic.main.fragment_shuffler.*

class VietnamShuffler4DFragment : BaseFragment() {

    private lateinit var parentActivity: VietnamActivity

    var progress: Int = 0

    // Prize being shown: character 0 is its key, compared with sequence entries, and characters 1
    // to 4 are the digits, so it needs at least five characters; for example "A1234" reveals 1, 2,
    // 3, 4.
    lateinit var currentPrize: String
    // Key characters of the prizes picked so far, one added each time a prize is picked; the whole
    // list goes to the done listener on completion.
    private var pastPrize: MutableList<String> = mutableListOf()

    // Only read in non-live mode, where its sequence and its third, second and first prizes are
    // consumed as the runs go on.
    private lateinit var result: LottoResult.LottoResultResponse

    // Taken from the surface callback; the player draws to it once the surface exists.
    lateinit var mSurface: SurfaceHolder
    lateinit var mActiveSurface: SurfaceHolder

    lateinit var mMediaPlayer: MediaPlayer

    lateinit var textDelegate: TextDelegate

    // True until the first prepared callback has called onFinish on the activity.
    private var isFirstInit = true
    // Set once the sequence is used up and the third prize has been queued; playVideo then reports
    // the finish instead of playing.
    private var isThirdPrizeNext = false
    var isLive = false

    var on4DDoneListener: On4DDoneListener? = null

    // One flag per digit reveal. Each is set when its window of the animation is crossed, so the
    // reveal fires only once per run; playVideo clears all four.
    var state1 = false
    var state2 = false
    var state3 = false
    var state4 = false

    private lateinit var pager: ViewPager
    // Reused buffer that the prepared callback fills with the screen size.
    private val displayMetrics = DisplayMetrics()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_shuffler, container, false)
        rootView.setBackgroundColor(Color.WHITE)

        // Only non-live fragments carry a result argument; newInstanceLive sets no arguments, so
        // the cast would fail on the missing value.
        if (!isLive) {
            result = arguments?.getSerializable("result") as LottoResult.LottoResultResponse
        }

        // The fragment must be added straight into a ViewPager, which the completion listener
        // later scrolls back to page 0.
        pager = container as ViewPager
        // The host must be a VietnamActivity, which supplies live prizes, digit text updates and
        // onFinish.
        parentActivity = activity as VietnamActivity

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both steps use views from the inflated layout, so they run here rather than in
        // onCreateView.
        initLottie()
        initVideo()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // If the activity does not implement On4DDoneListener the cast fails, the trace is
            // printed and the listener stays null.
            on4DDoneListener = activity as On4DDoneListener
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }

    }

    // The player made with the view goes with it, when fragmentSuicide has not released it already.
    override fun onDestroyView() {
        super.onDestroyView()
        if (::mMediaPlayer.isInitialized) mMediaPlayer.release()
    }

    // Stops and frees the player, then removes this fragment through the activity's fragment
    // manager; each step is skipped if its field was never set.
    override fun fragmentSuicide() {
        if (::mMediaPlayer.isInitialized) {
            mMediaPlayer.stop()
            mMediaPlayer.release()
        }
        if (::parentActivity.isInitialized) {
            parentActivity.supportFragmentManager.beginTransaction()
                .remove(this)
                .commit()
        }
    }

    private fun initLottie() {
        animationView.setRenderMode(RenderMode.HARDWARE)
        animationView.enableMergePathsForKitKatAndAbove(true)
        animationView.setAnimation("4d.zip")
        // A repeat count of 0 plays the animation once per run.
        animationView.repeatCount = 0
        animationView.addAnimatorUpdateListener { }

        // Reveals the digits one by one at fixed points of the animation
        animationView.addAnimatorUpdateListener { animation ->
            var prize = currentPrize
            // In live mode the prize is read from the activity on every frame rather than taken
            // from this fragment.
            if (isLive)
                prize = parentActivity.currentPrize

            // Each window is one hundredth of the animation wide, and the flag stops a second
            // frame inside the same window from repeating the reveal. Each step resends the
            // earlier digits with one more added, and the prize argument is always empty here.
            if (animation.animatedFraction > 0.48f && animation.animatedFraction < 0.49f && !state1) {
                Log.d("4d animator", "1")
                state1 = true
                updateText(prize[1].toString(), "", "", "", "")
            } else if (animation.animatedFraction > 0.64f && animation.animatedFraction < 0.65f && !state2) {
                Log.d("4d animator", "2")
                state2 = true
                updateText(prize[1].toString(), prize[2].toString(), "", "", "")


            } else if (animation.animatedFraction > 0.80f && animation.animatedFraction < 0.81f && !state3) {
                Log.d("4d animator", "3")
                state3 = true
                updateText(prize[1].toString(), prize[2].toString(), prize[3].toString(), "", "")


            } else if (animation.animatedFraction > 0.97f && animation.animatedFraction < 0.98f && !state4) {
                Log.d("4d animator", "4")
                state4 = true
                updateText(prize[1].toString(), prize[2].toString(), prize[3].toString(), prize[4].toString(), "")

            }
        }

        // playLottie creates the delegate itself if it is missing here.
        textDelegate = TextDelegate(animationView)
        animationView.setTextDelegate(textDelegate)
    }

    fun updateText(one: String, two: String, three: String, four: String, prize: String) {
        parentActivity.updateText(one, two, three, four, prize)
    }

    // Rewinds, fills the text layers named "1" to "4" with the digits, then jumps to the given
    // offset and resumes. The offset is read on a scale of 43: 21 gives 21 / 43, about 0.488, just
    // inside the first reveal window, and anything below 0 or above 43 goes to the end.
    private fun playLottie(progress: Int) {

        animationView.progress = 0f

        if (!::textDelegate.isInitialized) {
            textDelegate = TextDelegate(animationView)
            animationView.setTextDelegate(textDelegate)
        }

        if (isLive) {
            Log.d("textdelegate", parentActivity.currentPrize)
            textDelegate.setText("1", parentActivity.currentPrize[1].toString())
            textDelegate.setText("2", parentActivity.currentPrize[2].toString())
            textDelegate.setText("3", parentActivity.currentPrize[3].toString())
            textDelegate.setText("4", parentActivity.currentPrize[4].toString())
        } else {
            Log.d("textdelegate", currentPrize)
            textDelegate.setText("1", currentPrize[1].toString())
            textDelegate.setText("2", currentPrize[2].toString())
            textDelegate.setText("3", currentPrize[3].toString())
            textDelegate.setText("4", currentPrize[4].toString())
        }

        if (progress < 0 || progress > 43) {
            animationView.progress = 1f
        } else {
            animationView.progress = progress / 43f
        }

        animationView.resumeAnimation()
    }

    /**
     * Initialize MediaPlayer with an Uri
     */
    private fun initVideo() {

        mMediaPlayer = MediaPlayer()
        // The video is looked up by name among the raw resources and addressed through an
        // android.resource URI built from the package name and that id.
        val resourceId: Int = resources.getIdentifier("fourd", "raw", parentActivity.packageName)
        val uri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + resourceId)

        mMediaPlayer.setOnPreparedListener {
            parentActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)

            // Only the width is kept. The surface spans the full width at width × 1.6444445 high,
            // so 1080 px wide gives 1776 px high.
            val (_, screenWidth) = arrayOf(displayMetrics.heightPixels, displayMetrics.widthPixels)

            val height = (screenWidth * 1.6444445f).toInt()

            val params = RelativeLayout.LayoutParams(screenWidth, height)
            mMediaPlayer.setVolume(0f, 0f)

            backgroundSurfaceView.layoutParams = params
            backgroundSurfaceView.requestLayout()

            // In non-live mode the player is parked at 1 ms, so its first frame can show before
            // playback starts.
            if (!isLive) {
                mMediaPlayer.seekTo(1)
            }

            if (isFirstInit) {
                parentActivity.onFinish("shuffler4D", isFirstInit)
                isFirstInit = false
            }
        }

        mMediaPlayer.setOnInfoListener { mp, what, extra ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                Log.d("rendering", "4d")
                if (parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility != View.GONE)
                    parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility = View.GONE
            }

            false
        }

        mMediaPlayer.setOnCompletionListener {

            // Live runs do nothing here. Otherwise the prize name is found by checking
            // consolation, special, third, second and first in that order. Third, second and first
            // are blanked once matched, so the same value cannot be named again.
            if (!isLive) {
                val prize = if (isStringInList(currentPrize, result.fourD.consolationPrize) != -1) {
                    "Consolation Prize"
                } else if (isStringInList(currentPrize, result.fourD.specialPrize) != -1) {
                    "Special Prize"
                } else if (currentPrize == result.fourD.thirdPrize) {
                    result.fourD.thirdPrize = ""
                    "Third Prize"
                } else if (currentPrize == result.fourD.secondPrize) {
                    result.fourD.secondPrize = ""
                    "Second Prize"
                } else if (currentPrize == result.fourD.firstPrize) {
                    result.fourD.firstPrize = ""
                    "First Prize"
                } else {
                    ""
                }

                on4DDoneListener!!.on4DDoneReceived(pastPrize, currentPrize, prize, 0)

                // The next prize is the last consolation prize whose key equals the sequence head,
                // else the last special prize with that key, else the current prize stays. For
                // example, head "B" with consolation prizes "A1234", "B5678" and "B9012" picks
                // "B9012". With an empty sequence the third prize is queued instead, if it is
                // still set.
                if (result.fourD.sequence.isNotEmpty()) {
                    val sequenceHead = result.fourD.sequence[0]
                    val consolationIndex = result.fourD.consolationPrize.indexOfLast { m: String -> m.toCharArray()[0].toString() == sequenceHead }
                    val specialIndex =
                        if (consolationIndex == -1) result.fourD.specialPrize.indexOfLast { m: String -> m.toCharArray()[0].toString() == sequenceHead } else -1
                    currentPrize = if (consolationIndex != -1)
                        result.fourD.consolationPrize[consolationIndex]
                    else
                        if (specialIndex != -1) result.fourD.specialPrize[specialIndex] else currentPrize
                    result.fourD.sequence = result.fourD.sequence.drop(1)
                } else if (result.fourD.thirdPrize.isNotEmpty()) {
                    currentPrize = result.fourD.thirdPrize
                    isThirdPrizeNext = true
                }

                // The key of whichever prize is now current is recorded, even if it did not
                // change; the pager, animation and video are then rewound for the next run.
                pastPrize.add(currentPrize.toCharArray()[0].toString())
                pager.setCurrentItem(0, true)
                animationView.progress = 0f
                mMediaPlayer.seekTo(1)
            }
        }


        backgroundSurfaceView.visibility = View.VISIBLE
        // The data source is set and prepared below, possibly before the surface exists; the
        // display is attached only when surfaceCreated runs.
        backgroundSurfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder?) {
                mSurface = surfaceHolder!!
                if (uri != null) {
                    mMediaPlayer.setDisplay(mSurface)
                    mActiveSurface = mSurface
                }
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder?, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder?) {
            }
        })
        mMediaPlayer.setDataSource(parentActivity, uri)

        mMediaPlayer.prepare()


        if (!isLive) {
            // Picks the first prize the same way the completion listener does. The sequence must
            // not be empty here, since its first element is read directly, and its head is dropped
            // afterwards.
            val sequenceHead = result.fourD.sequence[0]
            val consolationIndex = result.fourD.consolationPrize.indexOfLast { m: String -> m.toCharArray()[0].toString() == sequenceHead }
            val specialIndex = if (consolationIndex == -1) result.fourD.specialPrize.indexOfLast { m: String -> m.toCharArray()[0].toString() == sequenceHead } else -1
            currentPrize = if (consolationIndex != -1)
                result.fourD.consolationPrize[consolationIndex]
            else
                if (specialIndex != -1) result.fourD.specialPrize[specialIndex] else currentPrize

            pastPrize.add(currentPrize.toCharArray()[0].toString())
            result.fourD.sequence = result.fourD.sequence.drop(1)

        }

    }

    // Starts from 1 ms with the animation at its start; unlike playVideo, it leaves state1 to
    // state4 unchanged.
    fun startVideo() {
        mMediaPlayer.seekTo(1)
        mMediaPlayer.start()
        playLottie(0)

    }

    fun playVideo() {

        val thirdPrize = result.fourD.thirdPrize

        // Once the sequence has run out and the third prize is queued, the adapter is told the run
        // is done and nothing more plays (a last special equal to the third prize still plays).
        if (currentPrize == thirdPrize) {
            if (isThirdPrizeNext) {
                // The pager's adapter must be a VietnamShufflerPagerAdapter; it receives a new
                // empty list, not the field pastPrize.
                val adapter = pager.adapter as VietnamShufflerPagerAdapter
                val pastPrize = mutableListOf<String>()
                adapter.onABCFinishReceived(pastPrize, currentPrize, "Third Prize", 0)
                return
            }
        }

        mMediaPlayer.seekTo(1)
        mMediaPlayer.start()

        // Cleared so all four reveals can fire again in this run.
        state1 = false
        state2 = false
        state3 = false
        state4 = false

        playLottie(0)
    }

    // Joins a run part way. With 12, the animation starts at 12 / 43 of its length and the video
    // at 12000 ms; below 0 or above 44 the video jumps to its end, while playLottie uses 43 as its
    // own limit.
    fun playVideo(progress: Int) {
        playLottie(progress)

        if (progress < 0 || progress > 44) {
            mMediaPlayer.seekTo(mMediaPlayer.duration)
        } else {
            mMediaPlayer.seekTo(progress * 1000)
        }

        state1 = false
        state2 = false
        state3 = false
        state4 = false

        this.mMediaPlayer.start()
    }

    // Index of the exact string in the list, or -1 when it is absent.
    private fun isStringInList(string: String, listString: List<String>): Int {
        return listString.indexOf(string)
    }

    companion object {
        /**
         * Non-live instance; the bundle must hold the draw result under the key "result".
         */
        fun newInstance(bundle: Bundle): VietnamShuffler4DFragment {
            val fragment = VietnamShuffler4DFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Live instance with no arguments; the prize is set directly, and during playback the
         * digits are read from the activity.
         */
        fun newInstanceLive(progress: Int, currentPrize: String): VietnamShuffler4DFragment {
            val fragment = VietnamShuffler4DFragment()
            fragment.currentPrize = currentPrize
            fragment.progress = progress
            fragment.isLive = true
            return fragment
        }
    }
}

/*
 * Plays a muted background video beside a Lottie animation that reveals a prize string digit by
 * digit, and in non-live mode steps through the result's prize sequence to choose each next
 * number. onViewCreated sets up the animation listeners and then the video. initVideo prepares the
 * MediaPlayer and, when not live, takes the first prize from the sequence. startVideo and the
 * playVideo overloads restart both the video and the animation. When the video completes, the
 * completion listener labels the prize, notifies the activity, picks the next prize and returns
 * the pager to page 0.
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
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.RenderMode
import com.airbnb.lottie.TextDelegate
import com.welveza.ml.adapters.ShufflerPagerAdapter
import com.welveza.ml.classes.BaseFragment
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.models.LottoResult
import kotlinx.android.synthetic.main.fragment_shuffler.view.*

class Shuffler4DFragment : BaseFragment() {
    // Assigned from the container handed to onCreateView, so the fragment must be added directly
    // to a ViewPager or that cast throws.
    private lateinit var pager: ViewPager
    private lateinit var parentActivity: ResultActivity
    // Only assigned when isLive is false. Live instances never read it from arguments.
    private lateinit var result: LottoResult.LottoResultResponse
    lateinit var mMediaPlayer: MediaPlayer
    lateinit var mSurface: SurfaceHolder
    lateinit var mActiveSurface: SurfaceHolder
    var progress = 0
    var isLive = false
    // Characters 1 to 4 fill the four animated digits and character 0 is recorded in pastPrize, so
    // the string needs at least five characters.
    lateinit var currentPrize: String
    // Each flag marks that its digit has already been sent for the current run. Both playVideo
    // overloads clear them before playing again.
    var state1 = false
    var state2 = false
    var state3 = false
    var state4 = false
    lateinit var textDelegate: TextDelegate
    var on4DDoneListener: On4DDoneListener? = null
    // Holds the first character of each prize chosen so far, in order. It is passed to
    // on4DDoneReceived on every completion.
    private var pastPrize = mutableListOf<String>()
    private val displayMetrics = DisplayMetrics()
    // Ensures the activity gets onFinish("shuffler4D", true) only from the first prepared
    // callback.
    private var isFirstInit=true
    // Set once the sequence is exhausted and the third prize becomes current. playVideo then
    // reports the third prize through the pager adapter instead of replaying.
    private var isThirdPrizeNext = false

    companion object {
        /**
         * The bundle must carry a Serializable LottoResultResponse under "result", which
         * onCreateView reads.
         */
        fun newInstance(bundle: Bundle): Shuffler4DFragment {
            val fragment = Shuffler4DFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Live values are stored in fields, not in arguments. While animating, the prize is
         * re-read from the activity's currentPrize rather than this field.
         */
        fun newInstanceLive(progress: Int, currentPrize: String): Shuffler4DFragment {
            val fragment = Shuffler4DFragment()
            fragment.currentPrize = currentPrize
            fragment.progress = progress
            fragment.isLive = true
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_shuffler, container, false)
        rootView.setBackgroundColor(Color.WHITE)
        if (!isLive)
            // A missing or null "result" argument makes this cast throw.
            result = arguments?.getSerializable("result") as LottoResult.LottoResultResponse
        pager = container as ViewPager
        parentActivity = activity as ResultActivity
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both setup steps call requireView, which only returns the view from this callback
        // onward.
        initLottie()
        initVideo()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A failed cast is only logged, leaving the listener null. The completion handler
            // dereferences it with !!.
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

    // Stops and releases the player, then removes this fragment through the activity's fragment
    // manager if the activity reference was set.
    override fun fragmentSuicide() {
        if (this::mMediaPlayer.isInitialized) {
            mMediaPlayer.stop()
            mMediaPlayer.release()
        }
        if (this::parentActivity.isInitialized) {
            parentActivity.supportFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    private fun initLottie() {
        requireView().animationView.setRenderMode(RenderMode.HARDWARE)
        requireView().animationView.enableMergePathsForKitKatAndAbove(true)
        requireView().animationView.setAnimation("4d.zip")
        requireView().animationView.repeatCount = 0
        requireView().animationView.addAnimatorUpdateListener {
        }
        requireView().animationView.addAnimatorUpdateListener(object :
            ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                // In live mode the digits come from the activity's current prize, read on every
                // frame.
                var prize = currentPrize
                if (isLive) {
                    prize = parentActivity.currentPrize
                }
                // Each digit is sent once, when the animation fraction falls inside a 0.01-wide
                // window. For example, 0.485 reveals character 1 and sets state1, so later frames
                // in the same window do nothing. A digit is only sent if some frame lands inside
                // its window.
                if (valueAnimator.animatedFraction > 0.480f && valueAnimator.animatedFraction < 0.490f && !state1) {
                    Log.d("4d animator", "1")
                    state1 = true
                    updateText(prize[1].toString(), "", "", "", "")
                } else if (valueAnimator.animatedFraction > 0.640f && valueAnimator.animatedFraction < 0.650f && !state2) {
                    Log.d("4d animator", "2")
                    state2 = true
                    updateText(prize[1].toString(), prize[2].toString(), "", "", "")
                } else if (valueAnimator.animatedFraction > 0.800f && valueAnimator.animatedFraction < 0.810f && !state3) {
                    Log.d("4d animator", "3")
                    state3 = true
                    updateText(
                        prize[1].toString(),
                        prize[2].toString(),
                        prize[3].toString(),
                        "",
                        ""
                    )
                } else if (valueAnimator.animatedFraction > 0.970f && valueAnimator.animatedFraction < 0.980f && !state4) {
                    Log.d("4d animator", "4")
                    state4 = true
                    updateText(
                        prize[1].toString(),
                        prize[2].toString(),
                        prize[3].toString(),
                        prize[4].toString(),
                        ""
                    )
                }
            }
        })
        // The same delegate is reused by playLottie to set the layers keyed "1" to "4".
        textDelegate = TextDelegate(requireView().animationView)
        requireView().animationView.setTextDelegate(textDelegate)
    }

    // Forwards to the activity. The fifth argument is a prize label, which the animator always
    // passes as empty.
    fun updateText(one: String, two: String, three: String, four: String, prize: String) {
        parentActivity.updateText(one, two, three, four, prize)
    }

    // Writes all four digits into the animation up front, then jumps to a position scaled from
    // progress and resumes from there.
    private fun playLottie(progress: Int) {
        requireView().animationView.progress = 0F
        if(!this::textDelegate.isInitialized){
            textDelegate = TextDelegate(requireView().animationView)
            requireView().animationView.setTextDelegate(textDelegate)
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
        // progress is scaled over 43 steps: 21 gives 21/43 ≈ 0.488, which lies inside the first
        // digit's window. Values below 0 or above 43 jump straight to the end.
        if (progress in 0..43) {
            requireView().animationView.progress = progress / 43F
        } else {
            requireView().animationView.progress = 1F
        }
        requireView().animationView.resumeAnimation()
    }

    private fun initVideo() {
        // A new player is created on every view creation. onDestroyView releases it.
        mMediaPlayer = MediaPlayer()

        // The raw resource is looked up by name at runtime and turned into an android.resource URI
        // for setDataSource.
        val resourceId = resources.getIdentifier("fourd", "raw", parentActivity.packageName)
        val uri: Uri? = Uri.parse("android.resource://${parentActivity.packageName}/${resourceId}")
        mMediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(player: MediaPlayer) {
                parentActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
                val width = displayMetrics.widthPixels
                // The surface height is fixed at 1.6444445 times the screen width, for example
                // 1080 px wide gives 1776 px tall.
                val height = (width * 1.6444445f).toInt()
                val params =
                    RelativeLayout.LayoutParams(width, height)
                // The video is always muted.
                player.setVolume(0F, 0F)
                requireView().backgroundSurfaceView.layoutParams = params
                requireView().backgroundSurfaceView.requestLayout()
                if (!isLive) {
                    // Non-live runs rest at 1 ms, the same position every replay seeks to before
                    // starting.
                    mMediaPlayer.seekTo(1)

                }
                if(isFirstInit) {
                    parentActivity.onFinish("shuffler4D",true)
                    isFirstInit = false
                }
            }
        })
        mMediaPlayer.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            override fun onInfo(player: MediaPlayer?, what: Int, extra: Int): Boolean {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    Log.d("rendering", "4d")
                    // The activity's placeholder image is hidden once the first video frame
                    // renders. Returning false leaves the event unhandled.
                    if (parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility != View.GONE) {
                        parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility =
                            View.GONE
                    }
                }
                return false
            }

        })

        mMediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {

            override fun onCompletion(mediaPlayer: MediaPlayer?) {
                if (!isLive) {
                    var prize = ""
                    // Consolation and special lists are checked before the single top prizes. A
                    // matched third, second or first prize is cleared to "" so the same number
                    // cannot match it again. With no match, the label stays empty.
                    if (isStringInList(
                            currentPrize,
                            result.fourD.consolationPrize
                        ) != -1
                    ) {
                        prize = "Consolation Prize"
                    } else if (isStringInList(
                            currentPrize,
                            result.fourD.specialPrize
                        ) != -1
                    ) {
                        prize = "Special Prize"
                    } else {
                        if (currentPrize == result.fourD.thirdPrize) {
                            prize = "Third Prize"
                            result.fourD.thirdPrize = ""
                        } else if (currentPrize == result.fourD.secondPrize) {
                            prize = "Second Prize"
                            result.fourD.secondPrize = ""
                        } else if (currentPrize == result.fourD.firstPrize) {
                            prize = "First Prize"
                            result.fourD.firstPrize = ""
                        }
                    }
                    // Throws if the activity does not implement On4DDoneListener, since onAttach
                    // leaves the listener null in that case.
                    on4DDoneListener!!.on4DDoneReceived(
                        pastPrize,
                        currentPrize,
                        prize,
                        0
                    )
                    // Next prize is the last one whose first digit matches the head of the sequence
                    if (result.fourD.sequence.isNotEmpty()) {
                        // Both lists are scanned from the end, consolation before special. If
                        // neither has a match, currentPrize stays unchanged but the head is still
                        // dropped.
                        var sequenceHead = result.fourD.sequence[0]
                        var indexOfNumber = -1
                        for ((index, number) in result.fourD.consolationPrize.withIndex().reversed()) {
                            if (number[0].toString() == sequenceHead) {
                                indexOfNumber = index
                                break
                            }
                        }
                        if (indexOfNumber == -1) {
                            indexOfNumber = -1
                            for ((index, number) in result.fourD.specialPrize.withIndex().reversed()) {
                                if (number[0].toString() == sequenceHead) {
                                    indexOfNumber = index
                                    break
                                }
                            }
                            if (indexOfNumber != -1) {
                                currentPrize = result.fourD.specialPrize[indexOfNumber]
                            }
                        } else {
                            currentPrize = result.fourD.consolationPrize[indexOfNumber]
                        }
                        result.fourD.sequence =
                            result.fourD.sequence.slice(1 until result.fourD.sequence.size)
                    } else if (result.fourD.thirdPrize.isNotEmpty()) {
                        currentPrize = result.fourD.thirdPrize
                        isThirdPrizeNext = true
                    }
                    // Appended even when currentPrize did not change.
                    pastPrize.add(currentPrize[0].toString())
                    // Returns the pager to page 0 and rewinds the animation and video. Playback is
                    // not restarted here; that is left to startVideo or playVideo.
                    pager.setCurrentItem(0, true)
                    requireView().animationView.progress = 0F
                    mMediaPlayer.seekTo(1)
                }

            }
        });
        requireView().backgroundSurfaceView.visibility = View.VISIBLE

        // The player is attached to the surface only once the surface exists, and mActiveSurface
        // records that holder.
        requireView().backgroundSurfaceView.holder.addCallback(object : SurfaceHolder.Callback {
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
        // prepare blocks until the player is ready, so the resource must be readable here or this
        // call throws.
        mMediaPlayer.prepare()
        if (!isLive) {
            // Unlike the completion handler, this reads the sequence head without an emptiness
            // check, so a non-live result must have a non-empty sequence.
            var sequenceHead = result.fourD.sequence[0]
            var indexOfNumber = -1
            for ((index, number) in result.fourD.consolationPrize.withIndex().reversed()) {
                if (number[0].toString() == sequenceHead) {
                    indexOfNumber = index
                    break
                }
            }
            if (indexOfNumber == -1) {
                indexOfNumber = -1
                for ((index, number) in result.fourD.specialPrize.withIndex().reversed()) {
                    if (number[0].toString() == sequenceHead) {
                        indexOfNumber = index
                        break
                    }
                }
                if (indexOfNumber != -1) {
                    currentPrize = result.fourD.specialPrize[indexOfNumber]
                }
            } else {
                currentPrize = result.fourD.consolationPrize[indexOfNumber]
            }
            // Records the first prize before any playback, so pastPrize already holds one entry at
            // the first completion.
            pastPrize.add(currentPrize[0].toString())
            result.fourD.sequence = result.fourD.sequence.slice(1 until result.fourD.sequence.size)
        }
    }


    // Starts the video from 1 ms and the animation from 0, without clearing the digit flags.
    fun startVideo() {
        mMediaPlayer.seekTo(1)
        mMediaPlayer.start()
        playLottie(0)
    }

    fun playVideo() {
        // When the sequence has run out and the third prize is queued, the adapter is told directly
        // instead of playing again (a last special equal to the third prize still plays). The
        // local list shadows the field, so the adapter receives an empty list.
        if (currentPrize == result.fourD.thirdPrize && isThirdPrizeNext) {
            var pastPrize = mutableListOf<String>()
            val pagerAdapter = pager.adapter as ShufflerPagerAdapter
            pagerAdapter.onABCFinishReceived(
                pastPrize,
                currentPrize,
                "Third Prize",
                0
            )
        } else {
            // Clearing the four flags lets each digit window fire again on this run.
            mMediaPlayer.seekTo(1)
            mMediaPlayer.start()
            state1 = false
            state2 = false
            state3 = false
            state4 = false
            playLottie(0)
        }
    }

    // progress is treated as seconds for the video: 10 seeks to 10000 ms, while the animation goes
    // to 10/43. Video values above 44 seek to the player's duration, whereas the animation already
    // saturates above 43.
    fun playVideo(progress: Int) {
        playLottie(progress)
        if (progress in 0..44)
            mMediaPlayer.seekTo(progress * 1000)
        else
            mMediaPlayer.seekTo(mMediaPlayer.duration)
        state1 = false
        state2 = false
        state3 = false
        state4 = false
        mMediaPlayer.start()
    }

    // Returns the index of the first exact match, or -1 when the string is absent.
    private fun isStringInList(string: String, list: List<String>): Int {
        return list.indexOf(string)
    }
}

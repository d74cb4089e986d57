/*
 * Plays a muted background video and a Lottie animation together to reveal a list of entries, as a
 * page inside a ViewPager hosted by VietnamActivity. onViewCreated sets up the animation view, its
 * TextDelegate and a MediaPlayer drawing onto the background SurfaceView. on4DDoneReceived must
 * arrive only after that: it picks the clip and animation for the entry count, writes the entries
 * into the animation's text layers and starts both. When the animation ends, a replay moves the
 * pager on after two seconds, while a live run hands result and prize to the activity.
 * fragmentSuicide cancels pending callbacks, releases the player and removes the fragment.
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
import kotlinx.android.synthetic.main.fragment_shuffler.view.*

class VietnamShufflerABCFragment : BaseFragment(), On4DDoneListener {
    // Filled by the prepared listener each time it runs, so one instance is reused instead of a
    // new one per call.
    private val displayMetrics = DisplayMetrics()
    // Cleared by the first prepared callback, so parentActivity.onFinish("shufflerABC", true) is
    // reported at most once per fragment instance, even if the player is prepared again.
    private var isFirstInit: Boolean = true

    companion object {
        fun newInstance() = VietnamShufflerABCFragment()

        /**
         * isLive is set right after construction, before any lifecycle call. on4DDoneReceived and
         * the animation-end listener both branch on it: false seeks to the start of the clip,
         * while true resumes partway through.
         */
        fun newInstance(isLive: Boolean) = VietnamShufflerABCFragment().also {
            it.isLive = isLive
        }
    }

    // Assigned only in the SurfaceView's surfaceCreated callback, so reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var mSurface: SurfaceHolder
    lateinit var mActiveSurface: SurfaceHolder
    private lateinit var parentActivity: VietnamActivity
    // Created in initLottie and shared with playLottie; on4DDoneReceived writes each entry into it
    // under its 1-based position.
    lateinit var textDelegate: TextDelegate
    // Created by initVideo during onViewCreated, so on4DDoneReceived can run only once the view
    // exists; otherwise this lateinit access throws.
    lateinit var mMediaPlayer: MediaPlayer
    private lateinit var pager: ViewPager
    var progress = 0
    // The completion listener reads characters 0 to 4, so result needs at least five characters by
    // the time the clip ends.
    var result = ""
    // Stored with a "4D " prefix, which both the completion listener and showResult receive as is.
    var prize = ""
    var isLive = false
    // Rebuilt from the incoming list on every on4DDoneReceived call and trimmed there once the
    // count passes 12.
    var pastPrize: List<String> = ArrayList()

    // The count of entries after the optional live append selects one clip and one animation. The
    // entries are then written into text slots "1", "2" and so on. Finally the clip and animation
    // start, either from the beginning or from progress seconds in. Example: a replay with 14
    // entries plays clip abc1314, keeps the last two entries and shows them with abc12.zip.
    override fun on4DDoneReceived(
            abc: List<String>,
            result: String,
            prize: String,
            progress: Int
    ) {
        Log.d("pastPrize", abc.size.toString())

        // toMutableList makes a new list, so the appends and drops below leave the caller's abc
        // untouched.
        pastPrize = abc.toMutableList()
        if (isLive) {
            // Live mode adds the first character of result as the newest entry, so result must not
            // be empty here. For example, four entries in abc plus result "51234" give five
            // entries, which selects the abc45 pair.
            pastPrize += result[0].toString()
        }

        // From the 13th entry on, the clip sequence restarts and only the entries past the first 12 are kept.
        val rawId: Int
        // A count n selects the raw clip named "abc", then n-1, then n (abc01 for one entry). For
        // counts up to 12 the Lottie asset has the same name. Counts of 0 or above 23 match no
        // branch, so whatever clip and animation were loaded before are played again.
        when (pastPrize.size) {
            1 -> {
                rawId = resources.getIdentifier("abc01", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                // reset returns the player to the idle state, the only state in which
                // setDataSource accepts a new source.
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                // prepare is synchronous, so the clip is ready before the seekTo and start calls
                // after the when.
                mMediaPlayer.prepare()
                requireView().animationView.setAnimation("abc01.zip")
            }
            2 -> {
                rawId = resources.getIdentifier("abc12", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                requireView().animationView.setAnimation("abc12.zip")
            }
            3 -> {
                rawId = resources.getIdentifier("abc23", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                requireView().animationView.setAnimation("abc23.zip")
            }
            4 -> {
                rawId = resources.getIdentifier("abc34", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                requireView().animationView.setAnimation("abc34.zip")
            }
            5 -> {
                rawId = resources.getIdentifier("abc45", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                requireView().animationView.setAnimation("abc45.zip")
            }
            6 -> {
                rawId = resources.getIdentifier("abc56", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                requireView().animationView.setAnimation("abc56.zip")
            }
            7 -> {
                rawId = resources.getIdentifier("abc67", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                requireView().animationView.setAnimation("abc67.zip")
            }
            8 -> {
                rawId = resources.getIdentifier("abc78", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                requireView().animationView.setAnimation("abc78.zip")
            }
            9 -> {
                rawId = resources.getIdentifier("abc89", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                requireView().animationView.setAnimation("abc89.zip")
            }
            10 -> {
                rawId = resources.getIdentifier("abc910", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                requireView().animationView.setAnimation("abc910.zip")
            }
            11 -> {
                rawId = resources.getIdentifier("abc1011", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                requireView().animationView.setAnimation("abc1011.zip")
            }
            12 -> {
                rawId = resources.getIdentifier("abc1112", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                requireView().animationView.setAnimation("abc1112.zip")
            }
            13 -> {
                rawId = resources.getIdentifier("abc1213", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                if (pastPrize.size > 12) {
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                // After the trim one entry is left (13 - 12), so the one-entry animation abc01.zip
                // shows it, while the video plays the abc1213 transition.
                requireView().animationView.setAnimation("abc01.zip")
            }
            14 -> {
                rawId = resources.getIdentifier("abc1314", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                if (pastPrize.size > 12) {
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                // Example: 14 entries play clip abc1314, the list keeps entries 13 and 14 as slots
                // "1" and "2", and abc12.zip displays them.
                requireView().animationView.setAnimation("abc12.zip")
            }
            15 -> {
                rawId = resources.getIdentifier("abc1415", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                if (pastPrize.size > 12) {
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().animationView.setAnimation("abc23.zip")
            }
            16 -> {
                rawId = resources.getIdentifier("abc1516", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                if (pastPrize.size > 12) {
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().animationView.setAnimation("abc34.zip")
            }
            17 -> {
                rawId = resources.getIdentifier("abc1617", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                if (pastPrize.size > 12) {
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().animationView.setAnimation("abc45.zip")
            }
            18 -> {
                rawId = resources.getIdentifier("abc1718", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                if (pastPrize.size > 12) {
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().animationView.setAnimation("abc56.zip")
            }
            19 -> {
                rawId = resources.getIdentifier("abc1819", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                if (pastPrize.size > 12) {
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().animationView.setAnimation("abc67.zip")
            }
            20 -> {
                rawId = resources.getIdentifier("abc1920", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                if (pastPrize.size > 12) {
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().animationView.setAnimation("abc78.zip")
            }
            21 -> {
                rawId = resources.getIdentifier("abc2021", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                if (pastPrize.size > 12) {
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().animationView.setAnimation("abc89.zip")
            }
            22 -> {
                rawId = resources.getIdentifier("abc2122", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                if (pastPrize.size > 12) {
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().animationView.setAnimation("abc910.zip")
            }
            23 -> {
                rawId = resources.getIdentifier("abc2223", "raw", parentActivity.packageName)
                val path = "android.resource://" + parentActivity.packageName + "/" + rawId
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, Uri.parse(path))
                mMediaPlayer.prepare()
                if (pastPrize.size > 12) {
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                // The last handled count: 23 entries leave 11 after the trim, shown with
                // abc1011.zip while clip abc2223 plays.
                requireView().animationView.setAnimation("abc1011.zip")
            }
        }

        Log.d("past prize", pastPrize.toString())

        // TextDelegate.setText swaps a text layer whose text equals the first argument. For
        // example, entries ["7","3"] map "1" to "7" and "2" to "3".
        pastPrize.forEachIndexed { index, s ->
            textDelegate.setText("${index + 1}", s)
        }

        this.result = result
        // The "4D " prefix is added here, so the completion text and showResult both receive it
        // already attached.
        this.prize = "4D $prize"

        if (!isLive) {
            // Seeks to 1 ms, just past the start, and playLottie(0) runs the animation from its
            // first frame, so both start together.
            mMediaPlayer.seekTo(1)
            mMediaPlayer.start()
            playLottie(0)
        } else {
            // Progress counts seconds of the 20 s clip: seekTo takes it in milliseconds, and
            // playLottie treats it as a step from 2 to 20.
            mMediaPlayer.seekTo(progress * 1000)
            // Example: progress 5 seeks to 5000 ms, and playLottie(5) sets the animation to 5 / 20
            // = 0.25.
            mMediaPlayer.start()
            playLottie(progress)
        }
    }

    // The activity must be a VietnamActivity, and the container must be the ViewPager itself.
    // Either cast throws otherwise, and a null container also fails the non-null cast.
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_shuffler, container, false)
        view.setBackgroundColor(Color.WHITE)

        parentActivity = activity as VietnamActivity
        pager = container as ViewPager

        return view
    }

    // Both init steps use requireView, which works only from this point on, and on4DDoneReceived
    // relies on the textDelegate and player they create.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initLottie()
        initVideo()
    }

    // The player made with the view goes with it, when fragmentSuicide has not released it already.
    override fun onDestroyView() {
        super.onDestroyView()
        // The guard covers a view that was destroyed before initVideo created the player.
        if (::mMediaPlayer.isInitialized) mMediaPlayer.release()
    }

    // Cancels pending work first, then releases the player, then removes the fragment. This order
    // stops a delayed pager step from running against a fragment that is being removed.
    override fun fragmentSuicide() {
        // A null token clears every callback and message on handler, including the two-second
        // pager step posted by onAnimationEnd.
        handler.removeCallbacksAndMessages(null)
        if (::mMediaPlayer.isInitialized) {
            mMediaPlayer.stop()
            mMediaPlayer.release()
        }

        // parentActivity is set only in onCreateView, so a fragment that never built its view is
        // not removed here.
        if (::parentActivity.isInitialized) {
            parentActivity.supportFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    // Prepares the animation view with abc01.zip, playing once (repeatCount 0) so onAnimationEnd
    // fires once per play. The listener is added only here, so it serves every later play started
    // by playLottie.
    private fun initLottie() {
        requireView().animationView.setRenderMode(RenderMode.HARDWARE)
        requireView().animationView.enableMergePathsForKitKatAndAbove(true)
        requireView().animationView.setAnimation("abc01.zip")
        requireView().animationView.repeatCount = 0
        textDelegate = TextDelegate(requireView().animationView)
        requireView().animationView.setTextDelegate(textDelegate)
        requireView().animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            // A replay waits two seconds, then moves the pager to page 1 and tells the adapter.
            // The step is posted on handler so fragmentSuicide can cancel it. A live run shows the
            // stored result and prize at once.
            override fun onAnimationEnd(animator: Animator) {
                if (!isLive) {
                    handler.postDelayed({
                        pager.setCurrentItem(1, true)
                        (pager.adapter as VietnamShufflerPagerAdapter).onABCDoneReceived()
                    }, 2000)
                } else {
                    parentActivity.showResult(result, prize, "4D")
                }
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
    }

    // Only values 2 to 20 act as a start point, at progress / 20 of the animation; for example, 10
    // gives 0.5. Any other value, including 0 and 1, plays from the beginning.
    private fun playLottie(progress: Int) {
        // Resetting first means a value outside 2..20 plays the whole animation, rather than
        // continuing from where the last play stopped.
        requireView().animationView.progress = 0f

        // Covers a call made before initLottie has created the delegate.
        if (!::textDelegate.isInitialized) {
            textDelegate = TextDelegate(requireView().animationView)
            requireView().animationView.setTextDelegate(textDelegate)
        }

        if (progress in 2..20) {
            requireView().animationView.progress = (progress / 20.0).toFloat()
        }

        // resumeAnimation plays from the progress just set.
        requireView().animationView.resumeAnimation()
    }

    // Builds the player with clip abc01, matching the first animation loaded by initLottie. The
    // player is bound to the SurfaceView's holder once the surface exists, and its listeners size
    // the view, hide the placeholder and push the final text.
    private fun initVideo() {
        mMediaPlayer = MediaPlayer()

        val rawId = resources.getIdentifier("abc01", "raw", parentActivity.packageName)
        val uri = Uri.parse("android.resource://" + parentActivity.packageName + "/" + rawId)

        mMediaPlayer.setOnPreparedListener {
            // Stretch the background video to the screen width, keeping its aspect ratio.
            parentActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            // The height is the screen width times a fixed factor; for example, a width of 1080
            // gives 1776.00006, stored as 1776.
            val height = (width * 1.6444445f)
            val params = RelativeLayout.LayoutParams(width, height.toInt())
            // Both channels are set to zero, so the video plays silently.
            it.setVolume(0f, 0f)
            requireView().backgroundSurfaceView.layoutParams = params
            requireView().backgroundSurfaceView.requestLayout()

            // A live run leaves the position alone, because on4DDoneReceived seeks to progress
            // seconds itself.
            if (!isLive) {
                mMediaPlayer.seekTo(1)
            }

            if (isFirstInit) {
                parentActivity.onFinish("shufflerABC", true)
                isFirstInit = false
            }
        }

        mMediaPlayer.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                Log.d("rendering", "abcfragment")
                // The placeholder image is hidden only once the first video frame renders, so it
                // stays visible until then.
                if (parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility != View.GONE) {
                    parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility = View.GONE
                }
            }
            // Returning false reports the info event as not handled by this listener.
            return@setOnInfoListener false
        }

        // Example: result "51234" and stored prize "4D First" give updateText("1", "2", "3", "4",
        // "4D First 5").
        mMediaPlayer.setOnCompletionListener {
            (activity as VietnamActivity).updateText(
                    result[1].toString(),
                    result[2].toString(),
                    result[3].toString(),
                    result[4].toString(),
                    "$prize ${
                    result[0].toString()
                    }"
            )
        }

        // The SurfaceView is made visible before the callback is added, so its surface can be
        // created and handed to the player.
        requireView().backgroundSurfaceView.visibility = View.VISIBLE
        requireView().backgroundSurfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                mSurface = holder

                if (uri != null) {
                    // The player draws onto this holder from now on; mActiveSurface ends up
                    // holding the same one.
                    mMediaPlayer.setDisplay(mSurface)

                    mActiveSurface = mSurface
                }
            }

            // Size changes are ignored, because the prepared listener sets the view's layout size
            // instead.
            override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
            ) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
            }
        }
        )

        // setDataSource and the blocking prepare run here, before surfaceCreated may have fired,
        // so the surface is attached to the player separately when it appears.
        mMediaPlayer.setDataSource(parentActivity, uri)
        mMediaPlayer.prepare()
    }
}

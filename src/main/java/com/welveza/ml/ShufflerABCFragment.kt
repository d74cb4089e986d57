/*
 * Plays a background video and a Lottie animation together for a 4D result draw, as a page of a
 * ViewPager hosted by ResultActivity. Once the view exists, initLottie sets up the animation view
 * and its text delegate, and initVideo builds a muted MediaPlayer, binds it to the SurfaceView and
 * prepares the first clip. on4DDoneReceived chooses the next clip and animation from how many past
 * entries it is given, writes those entries into numbered text layers, and starts both either from
 * the beginning or, when live, from an offset. When the animation ends, a non-live run moves the
 * pager on after a delay and a live run asks the activity to show the result.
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
 * The fragment's view must be placed in a ViewPager inside a ResultActivity, because onCreateView
 * casts both the container and the activity.
 */
class ShufflerABCFragment: BaseFragment(),On4DDoneListener {
    companion object {
        fun newInstance() = ShufflerABCFragment()
        /**
         * The mode must be chosen here, before the view is created, because initVideo and
         * on4DDoneReceived both read isLive as they run.
         */
        fun newInstance(isLive:Boolean) = ShufflerABCFragment().apply {
            this.isLive = isLive
        }
    }
    /**
     * Set in onCreateView by casting the host activity. Any other host throws ClassCastException.
     */
    private lateinit var parentActivity: ResultActivity
    private lateinit var pager:ViewPager
    var isLive = false
    /**
     * Reused on each onPrepared call to read the current screen width.
     */
    private val displayMetrics = DisplayMetrics()
    /**
     * Created once in initVideo. Each later clip reuses the same player through reset,
     * setDataSource and prepare.
     */
    lateinit var mMediaPlayer: MediaPlayer
    lateinit var mSurface: SurfaceHolder
    lateinit var mActiveSurface: SurfaceHolder
    /**
     * Inside on4DDoneReceived the parameter of the same name shadows this field, so that method
     * uses the value passed in.
     */
    var progress = 0
    /**
     * Maps the animation's text keys "1", "2" and so on to entry strings. Values set earlier stay
     * in it, because the same delegate is kept across calls.
     */
    lateinit var textDelegate:TextDelegate
    /**
     * Read by index in onCompletion as result[0] to result[4], so it must hold at least five
     * characters by the time a clip completes.
     */
    var result = ""
    var prize = ""
    /**
     * Replaced with a fresh copy on every callback. It holds the entries written to the text
     * layers.
     */
    var pastPrize: MutableList<String> = ArrayList()
    /**
     * Keeps the activity's onFinish notification to a single call, even if onPrepared runs again
     * for later clips.
     */
    private var isFirstInit = true

    /**
     * The list size, after the optional live entry is added, selects the clip pair. For example,
     * three entries in live mode become four and load abc34. Sizes 13 to 23 use their own videos
     * but reuse the first eleven animations and keep only the entries after the twelfth. A size of
     * 0 or above 23 matches no branch, so nothing new is loaded and the clip and animation set
     * earlier are used.
     */
    override fun on4DDoneReceived(
        abc: List<String>,
        result:String,
        prize: String,
        progress:Int
    ) {

        Log.d("pastPrize",abc.size.toString())
        // Copied so that the live append below does not change the caller's list.
        pastPrize = abc.toMutableList()
        if(isLive){
            // Live mode counts the first character of the current result as one more entry. An
            // empty result throws here.
            pastPrize.add(result[0].toString())
        }

        when(pastPrize.size){
            1 -> {
                // Each branch looks up the raw resource by name and builds an android.resource URI
                // from it. reset returns the player to idle so setDataSource is allowed again, and
                // prepare blocks until the clip is ready.
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc01","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                // setAnimation with a string loads the named zip from the app's assets.
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc01.zip")
            }
            2 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc12","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc12.zip")

            }
            3 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc23","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc23.zip")

            }
            4 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc34","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc34.zip")
            }
            5 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc45","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc45.zip")
            }
            6 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc56","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc56.zip")
            }
            7 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc67","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc67.zip")
            }
            8 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc78","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc78.zip")

            }
            9 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc89","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc89.zip")

            }
            10 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc910","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc910.zip")

            }
            11 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc1011","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc1011.zip")

            }
            12 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc1112","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc1112.zip")

            }
            13 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc1213","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                // Within sizes 13 to 23 this check always holds. drop(12) keeps the entries after
                // the first twelve, so 13 entries leave one entry, shown under key "1" with
                // animation abc01.
                if(pastPrize.size > 12){
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc01.zip")

            }
            14 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc1314","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()

                if(pastPrize.size > 12){
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                // 14 entries trimmed to 2 pair with abc12, the same animation used for two
                // entries.
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc12.zip")

            }
            15 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc1415","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()

                if(pastPrize.size > 12){
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc23.zip")

            }
            16 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc1516","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()

                if(pastPrize.size > 12){
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc34.zip")

            }
            17 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc1617","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()

                if(pastPrize.size > 12){
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc45.zip")

            }
            18 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc1718","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()

                if(pastPrize.size > 12){
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc56.zip")

            }
            19 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc1819","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()

                if(pastPrize.size > 12){
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc67.zip")

            }
            20 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc1920","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()

                if(pastPrize.size > 12){
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc78.zip")

            }
            21 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc2021","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                if(pastPrize.size > 12){
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc89.zip")

            }
            22 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc2122","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                if(pastPrize.size > 12){
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc910.zip")

            }
            23 -> {
                val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc2223","raw", parentActivity.getPackageName()))
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(parentActivity, uri)
                mMediaPlayer.prepare()
                if(pastPrize.size > 12){
                    pastPrize = pastPrize.drop(12).toMutableList()
                }
                requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc1011.zip")

            }

        }
        Log.d("past prize",pastPrize.toString())
        // Keys are the 1-based positions, so entry 0 goes to layer "1". Keys beyond the current
        // count keep any text set by an earlier call.
        pastPrize.forEachIndexed { index, s ->
            textDelegate.setText((index+1).toString(),s)

        }
        this.result = result
        // Stored with the "4D " prefix. onCompletion later appends the first result character to
        // this label.
        this.prize = "4D $prize"
        if(!isLive){
            // Replay mode starts the video 1 ms in and the animation from frame zero.
            mMediaPlayer.seekTo(1)
            mMediaPlayer.start()
            playLottie(0)

        }else{
            // The same integer is used as seconds for the video and as twentieths of the
            // animation in playLottie.
            mMediaPlayer.seekTo(progress * 1000)
            mMediaPlayer.start()
            // For example, progress 5 seeks the video to 5000 ms and sets the animation to 0.25.
            // Progress 1 seeks to 1000 ms, but the animation stays at 0.
            playLottie(progress)

        }

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it, since the ViewPager adds the page itself.
        val view = inflater.inflate(R.layout.fragment_shuffler, container, false)
        view.setBackgroundColor(Color.WHITE)
        parentActivity = activity as ResultActivity
        // The container must be a non-null ViewPager. The animation-end handler later uses it to
        // change page.
        pager = container as ViewPager

        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Both steps run here because they need requireView(). initLottie runs first so
        // textDelegate exists before any result callback writes to it.
        initLottie()
        initVideo()
    }


    // The player made with the view goes with it, when fragmentSuicide has not released it already.
    override fun onDestroyView() {
        super.onDestroyView()
        if (::mMediaPlayer.isInitialized) mMediaPlayer.release()
    }

    /**
     * Tears the page down: it drops pending work, stops and frees the player, and asks the
     * activity's fragment manager to remove this fragment. commit is asynchronous, so the removal
     * happens later on the main thread.
     */
    override fun fragmentSuicide(){
        // Passing null removes every pending callback on this handler, including the delayed page
        // change posted when the animation ends.
        handler.removeCallbacksAndMessages(null)
        if(::mMediaPlayer.isInitialized){
            mMediaPlayer?.stop()
            mMediaPlayer?.release()

        }
        if(::parentActivity.isInitialized){
            parentActivity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
        }

    }
    /**
     * The view is looked up on every call instead of being cached. The animation loads abc01
     * first, matching the clip initVideo prepares.
     */
    private fun initLottie(){
        requireView().findViewById<LottieAnimationView>(R.id.animationView).setRenderMode(RenderMode.HARDWARE);
        requireView().findViewById<LottieAnimationView>(R.id.animationView).enableMergePathsForKitKatAndAbove(true);
        requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("abc01.zip")
        // With a repeat count of 0 the animation plays once, so onAnimationEnd fires once per play
        // and drives the next step.
        requireView().findViewById<LottieAnimationView>(R.id.animationView).setRepeatCount(0);
        // The delegate is created once here and attached to the view. playLottie creates one only
        // if this has not run.
        textDelegate = TextDelegate(requireView().findViewById<LottieAnimationView>(R.id.animationView));
        requireView().findViewById<LottieAnimationView>(R.id.animationView).setTextDelegate(textDelegate);
        requireView().findViewById<LottieAnimationView>(R.id.animationView).addAnimatorListener(object:
            Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }
            // Ending the animation is the signal that this draw step is finished, whatever state
            // the video is in.
            override fun onAnimationEnd(animation: Animator?) {
                if(!isLive){
                    // The 2000 ms delay holds the final frame before the pager moves on. The
                    // handler is the fragment's own, on the main looper.
                    handler.postDelayed(
                        {
                            // Page 1 is shown with smooth scrolling, then the pager's adapter is
                            // told the ABC step is done.
                            pager.setCurrentItem(1,true)
                            (pager.adapter as ShufflerPagerAdapter).onABCDoneReceived()

                        }, 2000)

                }
                else{
                    // Live mode skips the page change and hands the stored result and prefixed
                    // prize to the activity with the "4D" kind.
                    parentActivity.showResult(result,prize,"4D")

                }

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        });
    }
    /**
     * Always resets to frame zero first, then jumps to progress/20 only for values 2 to 20.
     * resumeAnimation then plays from that position, which playAnimation would not do.
     */
    private fun playLottie(progress:Int){
        requireView().findViewById<LottieAnimationView>(R.id.animationView).progress = 0f
        // Recreates the delegate only if initLottie has not set it, so entries already written are
        // kept.
        if(!::textDelegate.isInitialized){
            textDelegate = TextDelegate(requireView().findViewById<LottieAnimationView>(R.id.animationView));
            requireView().findViewById<LottieAnimationView>(R.id.animationView).setTextDelegate(textDelegate);
        }
        if(progress in 2..20){
            // 20.toFloat() binds before the division, so this is a float division. For example, 10
            // gives 0.5.
            requireView().findViewById<LottieAnimationView>(R.id.animationView).progress = progress/20.toFloat()
        }
        requireView().findViewById<LottieAnimationView>(R.id.animationView).resumeAnimation()

    }
    /**
     * Listeners and the surface callback are registered before setDataSource and prepare, so the
     * prepare at the end already triggers them. The SurfaceView callback may run after prepare,
     * and it attaches the display whenever the surface appears.
     */
    private fun initVideo(){
        mMediaPlayer = MediaPlayer()

        // The first clip is abc01, the same one the one-entry branch of on4DDoneReceived loads.
        val uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + resources.getIdentifier("abc01","raw", parentActivity.getPackageName()))
        // Runs when a clip is prepared. It resizes the surface, mutes the player and, in replay
        // mode, moves to 1 ms.
        mMediaPlayer.setOnPreparedListener(object:MediaPlayer.OnPreparedListener{
            override fun onPrepared(player: MediaPlayer?) {
                parentActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
                // The surface is made as wide as the screen and 1.6444445 times as tall, for
                // example 1080 px gives 1776 px.
                val width = displayMetrics.widthPixels

                val height = (width * 1.6444445f).toInt()
                val params = RelativeLayout.LayoutParams(width, height)
                // Volume 0 on both channels, set again for every prepared clip.
                player?.setVolume(0f,0f)
                requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).layoutParams = params
                requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).requestLayout()
                if(!isLive){
                    mMediaPlayer.seekTo(1)
                }
                if(isFirstInit){
                    // Reports the tag "shufflerABC" to the activity once, on the first prepared
                    // clip only.
                    parentActivity.onFinish("shufflerABC",true)
                    isFirstInit = false
                }
            }
        })
        mMediaPlayer.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            override fun onInfo(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
                // The first rendered video frame hides the activity's placeholder image. Returning
                // false leaves the event to any other handling.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    Log.d("rendering","abcfragment")

                    if(parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility != View.GONE){
                        parentActivity.findViewById<ImageView>(com.welveza.ml.R.id.placeholderImage).visibility =
                            View.GONE

                    }
                    // video started; hide the placeholder.
                }
                return false

            }
        })
        mMediaPlayer.setOnCompletionListener(object:MediaPlayer.OnCompletionListener{
            override fun onCompletion(p0: MediaPlayer?) {
                // Digits result[1] to result[4] and the label made from the prize and result[0]
                // are passed to the activity when a clip finishes.
                if(result != null){
                    run {
                        (activity as ResultActivity).updateText(result[1].toString(),result[2].toString(),result[3].toString(),
                            result[4].toString(),"$prize ${result[0].toString()}")
                    }
                }
            }
        })
        requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).visibility = View.VISIBLE
        requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).holder.addCallback(
            object : SurfaceHolder.Callback {
                // Each new surface is attached to the player, which is needed before video frames
                // can show. mActiveSurface keeps the same holder.
                override fun surfaceCreated(holder: SurfaceHolder) {
                    mSurface = holder
                    if(uri != null) {
                        mMediaPlayer.setDisplay(mSurface)
                        mActiveSurface = mSurface
                    }
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                }
            }
        )

        // Data source and prepare come last, after every listener is in place, so the first
        // onPrepared and onInfo events are not missed.
        mMediaPlayer.setDataSource(parentActivity, uri)
        mMediaPlayer.prepare()
    }
}

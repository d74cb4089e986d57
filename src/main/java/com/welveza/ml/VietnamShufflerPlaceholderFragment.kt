/*
 * Shows a white screen and plays a bundled raw video, muted, on a SurfaceView sized to the screen
 * width, then hides the activity's placeholder image once the first video frame renders.
 * onCreateView stores the host activity, onViewCreated builds the player and onDestroyView
 * releases it. initVideo wires listeners for preparation (resize, mute, seek), info (hide
 * placeholder) and surface creation (attach display), then sets the data source and prepares.
 */
package com.welveza.ml

import android.content.ContentResolver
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

import com.welveza.ml.classes.BaseFragment

class VietnamShufflerPlaceholderFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, which runs before onViewCreated, so initVideo and its listeners
     * can rely on it.
     */
    private lateinit var parentActivity: VietnamActivity

    /**
     * One buffer, refilled by getMetrics each time the player is prepared.
     */
    private val displayMetrics = DisplayMetrics()

    lateinit var mSurface: SurfaceHolder
    lateinit var mActiveSurface: SurfaceHolder
    /**
     * Created in initVideo and released in onDestroyView, so each view gets its own player.
     */
    lateinit var mMediaPlayer: MediaPlayer;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_shuffler_placeholder, container, false)
        view.setBackgroundColor(Color.WHITE)
        // Throws ClassCastException if the fragment is hosted by any other activity.
        parentActivity = activity as VietnamActivity
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initVideo()
    }

    // The player made with the view goes with it.
    override fun onDestroyView() {
        super.onDestroyView()
        mMediaPlayer.release()
    }

    private fun initVideo() {
        mMediaPlayer = MediaPlayer()
        // Builds an android.resource URI from the package name and the raw resource's numeric id.
        val uri: Uri = Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + parentActivity.packageName + "/" + resources.getIdentifier(
                "sixd",
                "raw",
                parentActivity.packageName
            )
        );
        mMediaPlayer.setOnPreparedListener {mediaPlayer ->
            parentActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            val screenWidth = displayMetrics.widthPixels
            val videoRatio = 1.6444445f
            // Height follows the screen width, e.g. a width of 1080 gives 1776.0, cut to 1776 by
            // toInt below.
            val surfaceHeight = screenWidth*videoRatio
            val params = RelativeLayout.LayoutParams(
                screenWidth,
                surfaceHeight.toInt()
            )
            mediaPlayer.setVolume(0f, 0f);

            requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).setLayoutParams(params)
            requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).requestLayout()
            mMediaPlayer.seekTo(1)
        }

        mMediaPlayer.setOnInfoListener { mp, what, extra ->
            if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                Log.d("rendering", "6ds")
                // The placeholder belongs to the activity's layout, not this fragment's view.
                if(parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility != View.GONE)
                    parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility = View.GONE
            }
            // Returning false reports the info event as not handled.
            false
        }

        mMediaPlayer.setOnCompletionListener { }

        requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).visibility = View.VISIBLE
        // The display is attached only when the surface exists, which can be after prepare below
        // returns.
        requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).holder.addCallback(object :
                SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder?) {
                mSurface = holder!!;
                if (uri != null) {
                    mMediaPlayer.setDisplay(mSurface)
                    mActiveSurface = mSurface
                }
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {

            }
        })

        mMediaPlayer.setDataSource(parentActivity, uri)
        // prepare() blocks until the player is ready and throws if the source cannot be read.
        mMediaPlayer.prepare()
    }

    companion object {
        fun newInstance(): VietnamShufflerPlaceholderFragment {
            return VietnamShufflerPlaceholderFragment()
        }
    }
}

/*
 * Plays a muted raw video on a full-width surface behind the host activity's placeholder image.
 * initVideo creates the player, sets its listeners and a surface callback, then prepares it; the
 * prepared listener sizes the surface and the first drawn frame hides the placeholder. The player
 * is released with the view.
 */
package com.welveza.ml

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

class ShufflerPlaceholderFragment : BaseFragment() {

	private lateinit var parentActivity: ResultActivity
	lateinit var mMediaPlayer: MediaPlayer
	lateinit var mSurface: SurfaceHolder
	lateinit var mActiveSurface: SurfaceHolder
	private val displayMetrics = DisplayMetrics()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_shuffler_placeholder, container, false).apply {
			setBackgroundColor(Color.WHITE)

			// The host must be a ResultActivity or this cast throws; later steps read the package
			// name, window and placeholder through it.
			parentActivity = activity as ResultActivity

		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// initVideo needs requireView(), so it cannot run before the view exists.
		initVideo()
	}

	// The player made with the view goes with it.
	override fun onDestroyView() {
		super.onDestroyView()
		mMediaPlayer.release()
	}

	private fun initVideo() {
		mMediaPlayer = MediaPlayer()
		// getIdentifier gives 0 when no raw resource has this name, and the URI then ends in /0.
		val id = resources.getIdentifier("sixd", "raw", parentActivity.packageName)
		val uri: Uri? = Uri.parse("android.resource://" + parentActivity.packageName + "/" + id)
		mMediaPlayer.apply {
			setOnPreparedListener {
				// The height is the width times 1.6444445, so a screen 1080 px wide gives a 1080
				// by 1776 surface.
				parentActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
				// Surface height follows the video's fixed aspect ratio relative to the screen width
				val params = RelativeLayout.LayoutParams(
					displayMetrics.widthPixels,
					(displayMetrics.widthPixels * 1.6444445F).toInt()
				)

				it.setVolume(0f, 0f)

				requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).layoutParams = params

				requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).requestLayout()

				mMediaPlayer.seekTo(1)
			}
			// Hides the host's placeholder image once the first video frame is drawn; returning
			// false leaves the event unhandled.
			setOnInfoListener { mp, what, extra ->
				if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					Log.d("rendering", "6ds")
					if (parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility != View.GONE) {
						parentActivity.findViewById<ImageView>(R.id.placeholderImage).visibility = View.GONE
					}
				}
				false
			}
			setOnCompletionListener {
			}
		}
		requireView().findViewById<SurfaceView>(R.id.backgroundSurfaceView).apply {
			visibility = View.VISIBLE

			// The display is attached only when the surface is created, which may happen after
			// prepare() returns.
			holder.addCallback(object : SurfaceHolder.Callback {

				override fun surfaceCreated(holder: SurfaceHolder) {
					mSurface = holder
					uri?.let {
						mMediaPlayer.setDisplay(mSurface)
						mActiveSurface = mSurface

					}
				}

				override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

				override fun surfaceDestroyed(holder: SurfaceHolder) {}
			})
		}

		mMediaPlayer.apply {
			setDataSource(parentActivity, uri!!)
			// prepare() blocks until the player is ready, which then triggers the prepared
			// listener registered above.
			prepare()
		}
	}

	companion object {
		fun newInstance() = ShufflerPlaceholderFragment()
	}
}

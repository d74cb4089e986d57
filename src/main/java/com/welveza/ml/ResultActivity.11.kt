package com.welveza.ml

import android.os.Handler
import android.os.Message
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad

// Holds the service-unbinding helper, the replay flag,
// and the companion handler that routes socket messages back to the activity.
// Members used here but declared elsewhere in the class:
//   private val mConnection: ServiceConnection
//   fun handleLiveDisconnect()
//   fun killShuffler(z: Boolean), with a default for z
//   private fun handleSocketStatus(msg: Message)
//   private fun handleSocketResult(msg: Message)
class ResultActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener, On6DDoneListener,
    OnFragmentFinishLoad {
    /**
     * When true, socket status and result messages are not applied; each one calls killShuffler()
     * with its default argument instead.
     */
    private var isReplay = false

    private var mIsBound: Boolean = false

    private fun doUnbindService() {
        Log.d("service", "unbind")
        // unbindService throws IllegalArgumentException for a connection that isn't bound, so this
        // flag keeps repeated calls as no-ops.
        if (mIsBound) {
            // Detach our existing connection.
            applicationContext.unbindService(mConnection)
            mIsBound = false
        }
    }

    companion object {

        /**
         * Handler for incoming socket messages.
         */
        class IncomingHandler(activity: ResultActivity): Handler() {

            /**
             * Nested in the companion rather than inner, so the activity is reached only through
             * this reference.
             */
            var parentActivity: ResultActivity = activity

            override fun handleMessage(msg: Message) {
                // Codes 2 to 4 only log; 5 runs disconnect handling; unknown codes go to the base
                // Handler.
                when (msg.what) {
                    2 -> System.out.println("connected")
                    3 -> System.out.println("connect error")
                    4 -> System.out.println("connect timeout")

                    5 -> {
                        System.out.println("disconnect from socket")
                        parentActivity.handleLiveDisconnect()
                    }

                    6 -> {
                        if (!parentActivity.isReplay) parentActivity.handleSocketStatus(msg)
                        else parentActivity.killShuffler()
                    }

                    7 -> {
                        if (!parentActivity.isReplay) parentActivity.handleSocketResult(msg)
                        else parentActivity.killShuffler()
                    }
                    else -> super.handleMessage(msg)
                }
            }
        }
    }
}

package com.welveza.ml

import android.os.Handler
import android.os.Message
import androidx.appcompat.app.AppCompatActivity
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad

class VietnamActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener, On6DDoneListener, OnFragmentFinishLoad {

    private var isReplay = false

    companion object {

        // Routes socket messages back to the activity; live updates are ignored while replaying.
        class IncomingHandler(activity: VietnamActivity) : Handler() {
            /**
             * A strong reference: the activity stays reachable while this handler is.
             */
            var parentActivity: VietnamActivity = activity

            override fun handleMessage(msg: Message) {
                when(msg.what) {
                    6 -> {
                        // During replay, a status or a result message stops the shuffler instead
                        // of reaching its handler.
                        if (parentActivity.isReplay)    parentActivity.killShuffler()
                        else                            parentActivity.handleSocketStatus(msg)
                    }
                    7 -> {
                        if (parentActivity.isReplay)    parentActivity.killShuffler()
                        else                            parentActivity.handleSocketResult(msg)
                    }
                    2 -> println("connected")
                    3 -> println("connect error")
                    4 -> println("connect timeout")
                    // Only disconnect is passed on to the activity, even during replay; the other
                    // connection codes just log.
                    5 -> {
                        println("disconnect from socket")
                        parentActivity.handleLiveDisconnect()
                    }
                    else -> super.handleMessage(msg)
                }
            }
        }
    }
}

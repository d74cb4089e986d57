package com.welveza.ml

import android.os.Message
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.models.LiveResult
import com.welveza.ml.models.ResultListObject

/**
 * Receives live socket results and the completion callbacks of the 4D, 5D and 6D views and
 * fragment loading.
 */
class VietnamActivity : AppCompatActivity(), On6DDoneListener, On5DDoneListener,
    OnFragmentFinishLoad, On4DDoneListener {

    var isLive = false
    private var isLiveIntro = false
    private var isLiveOutro = false
    /**
     * Writes to the result lists and shuffler updates happen only while this and isPlaying are
     * both true.
     */
    private var isReady = false
    var isPlaying = false
    var gameName = ""
    var isStatic = false
    /**
     * Holds the state of the last handled result. The 4D fallback branch compares against it.
     */
    private var runningLiveState = 9999

    private var prepared = false
    lateinit var currentSelection: String
    lateinit var currentPrize: String
    /**
     * All three lists are read by fixed index, so they must be filled before results arrive, or
     * indexing throws.
     */
    private var live4dList = mutableListOf<ResultListObject>()
    private var live5d6dList = mutableListOf<ResultListObject>()
    private var liveJackpotList = mutableListOf<ResultListObject>()

    /********** Socket Codes **********/
    // Parses a live result from the socket and updates the lists and views of its game
    private fun handleSocketResult(msg: Message) {
        // msg.obj must be an array. Its first element's string form is parsed as a LiveResult, and
        // any other type throws ClassCastException.
        val obj = msg.obj as Array<*>
        val liveResult = Gson().fromJson(obj[0].toString(), LiveResult::class.java)

        this.gameName = liveResult.gameName
        // Every socket result clears the prepared and static modes.
        this.prepared = false
        this.isStatic = false

        // The first result of any game switches into live mode once. It stops the timer, puts both
        // fragments live and keeps the screen on.
        if (!isLive) {
            isLive = true
            // The flags change on the calling thread, while timer and view work is posted to the
            // UI thread.
            runOnUiThread {
                timer.onFinish()
                timer.cancel()

                resultFragment.live()
                fiveDFragment.live()
                resultFragment.onUpdate(false)
                fiveDFragment.onUpdate(false)
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        if (liveResult.gameName == "INTRO") {

            if (!isLiveIntro) {
                runOnUiThread {
                    initLiveIntro(liveResult.progress)
                }
                // The flag is set right after posting, so repeated INTRO messages are dropped even
                // before initLiveIntro has run.
                isLiveIntro = true
            }

        } else if (liveResult.gameName == "4D") {
            updateLive4DStoredResult(liveResult)

            when (liveResult.selection) {
                "first_prize" -> {
                    // Slots 3, 4 and 5 hold the first, second and third 4D prizes. Each is handled
                    // only while its value is empty.
                    if (live4dList[3].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state

                        runOnUiThread {resultFragment.resultAdapter.notifyDataSetChanged()}
                        if (!isPlaying) {
                            // In the first accepted message only initLive runs and the slot stays
                            // empty. A later message for the same prize therefore still passes the
                            // isEmpty check and is written once isReady holds.
                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            // Writing the value closes the isEmpty check above, so each fixed
                            // prize is forwarded to the shuffler at most once.
                            live4dList[3].value = liveResult.data
                            live4dList[3].show = false

                            runOnUiThread {
                                shufflerPagerAdapter.onLive(
                                    liveResult,
                                    liveResult.progress,
                                    liveResult.state
                                )
                            }
                        }
                    }

                }
                "second_prize" -> {
                    if (live4dList[4].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state

                        runOnUiThread {resultFragment.resultAdapter.notifyDataSetChanged()}
                        if (!isPlaying) {
                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            live4dList[4].value = liveResult.data
                            live4dList[4].show = false

                            runOnUiThread {
                                shufflerPagerAdapter.onLive(
                                    liveResult,
                                    liveResult.progress,
                                    liveResult.state
                                )
                            }
                        }
                    }
                }
                "third_prize" -> {
                    if (live4dList[5].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state

                        runOnUiThread {resultFragment.resultAdapter.notifyDataSetChanged()}
                        if (!isPlaying) {
                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            live4dList[5].value = liveResult.data
                            live4dList[5].show = false

                            runOnUiThread {
                                shufflerPagerAdapter.onLive(
                                    liveResult,
                                    liveResult.progress,
                                    liveResult.state
                                )
                            }
                        }
                    }
                }

                // Other prizes: matched by the first character of the data
                else -> {
                    // The search runs from the end, so the last entry whose value equals the first
                    // character of data wins. For data "1234", it finds the last slot holding "1".
                    // Empty data throws on data[0].
                    var exists = -1

                    for (i in live4dList.indices.reversed()) {
                        if (live4dList[i].value == liveResult.data[0].toString()) {
                            exists = i
                            break
                        }
                    }

                    if (exists != -1) {
                        // A value shorter than 2 characters means the slot still holds only its
                        // one-character key, so a filled slot is never overwritten.
                        if (live4dList[exists].value.length < 2) {
                            currentPrize = liveResult.data
                            currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                            runningLiveState = liveResult.state

                            if (!isPlaying) {
                                initLive(liveResult, liveResult.progress)
                                isPlaying = true

                            } else if (isPlaying && isReady) {
                                live4dList[exists].value = liveResult.data
                                live4dList[exists].show = false

                                runOnUiThread {
                                    resultFragment.resultAdapter.notifyDataSetChanged()
                                    shufflerPagerAdapter.onLive(
                                        liveResult,
                                        liveResult.progress,
                                        liveResult.state
                                    )
                                }
                            }
                        }

                    } else {
                        // With no matching slot, only a change of state does anything.
                        // runningLiveState is recorded below either way, so repeats of the same
                        // state are ignored.
                        if (runningLiveState != liveResult.state) {
                            if (!isPlaying) {

                                // if Currentprize not Initialized.
                                if (!this::currentPrize.isInitialized) {
                                    currentPrize = liveResult.data
                                    currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                                    runningLiveState = liveResult.state
                                }

                                initLive(liveResult, liveResult.progress)
                                isPlaying = true

                            } else if (isPlaying && isReady){
                                runOnUiThread {shufflerPagerAdapter.onLive(liveResult, liveResult.progress, liveResult.state)}
                            }
                        }

                        runningLiveState = liveResult.state
                    }
                }
            }

        } else if (liveResult.gameName == "5D") {
            // A 5D result also refreshes the stored 4D results. Jackpot and OUTRO refresh every
            // earlier game in the same way.
            updateLive4DStoredResult(liveResult)
            updateLive5DStoredResult(liveResult)
            val selection = mutableListOf<Int>()

            // The 5D first prize fills slot 4 and partial slots 10 to 12. Second and third prizes
            // use 5 and 6. Any other selection leaves the list empty, so nothing happens.
            if (liveResult.selection == "first_prize") {
                selection.addAll(arrayListOf(4, 10, 11, 12))

            } else if (liveResult.selection == "second_prize") {
                selection.add(5)

            } else if (liveResult.selection == "third_prize") {
                selection.add(6)
            }

            for (i in selection) {
                if (live5d6dList[i].value.isEmpty()) {
                    currentPrize = liveResult.data
                    currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                    runningLiveState = liveResult.state
                    runOnUiThread {fiveDFragment.resultAdapter.notifyDataSetChanged()}

                    // Within one message only the first empty slot can call initLive. Later slots
                    // in the loop see isPlaying already true.
                    if (!isPlaying) {
                        initLive(liveResult, liveResult.progress)
                        isPlaying = true

                    } else if (isPlaying && isReady){
                        // Slots below 7 take the full number. Higher slots take a masked form.
                        if (i < 7) {
                            live5d6dList[i].value = liveResult.data

                        } else {
                            // Partial slots 10, 11 and 12 get 1, 2 and 3 leading "?" marks. For
                            // data "12345" at i = 11, space is 2, giving "?? 345". Data shorter
                            // than space throws StringIndexOutOfBoundsException.
                            val space = i - 9
                            live5d6dList[i].value = "?".repeat(space) + " " + liveResult.data.substring(space)
                        }

                        live5d6dList[i].show = false

                        runOnUiThread {shufflerPagerAdapter.onLive(liveResult, liveResult.progress, liveResult.state)}
                    }
                }
            }

        } else if (liveResult.gameName == "6D") {
            // Slot 15 holds the full 6D number. Slots 17 to 27 derive from it.
            if (live5d6dList[15].value.isEmpty()) {
                currentPrize = liveResult.data
                currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                runningLiveState = liveResult.state
                runOnUiThread {fiveDFragment.resultAdapter.notifyDataSetChanged()}

                if (!isPlaying) {
                    initLive(liveResult, liveResult.progress)
                    isPlaying = true

                } else if (isPlaying && isReady){
                    live5d6dList[15].value = liveResult.data
                    live5d6dList[15].show = false

                    // Each pair of slots hides one more digit from the right or the left. For
                    // "123456": 17 "12345 ?", 18 "? 23456", 20 "1234 ??", 21 "?? 3456", 23 "123
                    // ???", 24 "??? 456", 26 "12 ????", 27 "???? 56". Data under 5 characters
                    // throws.
                    live5d6dList[17].value = liveResult.data.substring(0,5) + " ?"
                    live5d6dList[17].show = false

                    live5d6dList[18].value = "? " + liveResult.data.substring(1)
                    live5d6dList[18].show = false

                    live5d6dList[20].value = liveResult.data.substring(0,4) + " ??"
                    live5d6dList[20].show = false

                    live5d6dList[21].value = "?? " + liveResult.data.substring(2)
                    live5d6dList[21].show = false

                    live5d6dList[23].value = liveResult.data.substring(0,3) + " ???"
                    live5d6dList[23].show = false

                    live5d6dList[24].value = "??? " + liveResult.data.substring(3)
                    live5d6dList[24].show = false

                    live5d6dList[26].value = liveResult.data.substring(0,2) + " ????"
                    live5d6dList[26].show = false

                    live5d6dList[27].value = "???? " + liveResult.data.substring(4)
                    live5d6dList[27].show = false

                    runOnUiThread {shufflerPagerAdapter.onLive(liveResult, liveResult.progress, liveResult.state)}
                }
            }

        } else if (liveResult.gameName == "jackpot") {
            updateLive4DStoredResult(liveResult)
            updateLive5DStoredResult(liveResult)
            updateLive6D(liveResult)

            // Special and consolation prizes are found by the first character of data. indexOfLast
            // gives -1 when nothing matches, and that skips the message. Fixed prizes map to slots
            // 3, 4 and 5. Any other selection gives -1.
            var exists = when (liveResult.selection) {
                "special_prize", "consolation_prize" -> { // Special and consolation
                    liveJackpotList.indexOfLast { it.value == liveResult.data[0].toString() }
                }

                "third_prize" -> {
                    5
                }

                "second_prize" -> {
                    4
                }

                "first_prize" -> {
                    3
                }

                else -> {
                    -1
                }
            }

            if (exists != -1) {
                // In the fixed-prize branches runningLiveState is left unchanged. Only the special
                // and consolation branch records the state.
                if (liveResult.selection == "first_prize") {
                    if (liveJackpotList[3].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runOnUiThread { }

                        if (!isPlaying) {
                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            liveJackpotList[3].value = liveResult.data
                            liveJackpotList[3].show = false

                            runOnUiThread {
                                shufflerPagerAdapter.onLive(
                                    liveResult,
                                    liveResult.progress,
                                    liveResult.state
                                )
                            }
                        }
                    }

                } else if (liveResult.selection == "second_prize") {
                    if (liveJackpotList[4].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runOnUiThread { }

                        if (!isPlaying) {
                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            liveJackpotList[4].value = liveResult.data
                            liveJackpotList[4].show = false

                            runOnUiThread {
                                shufflerPagerAdapter.onLive(
                                    liveResult,
                                    liveResult.progress,
                                    liveResult.state
                                )
                            }
                        }
                    }

                } else if (liveResult.selection == "third_prize") {
                    if (liveJackpotList[5].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runOnUiThread { }

                        if (!isPlaying) {
                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            liveJackpotList[5].value = liveResult.data
                            liveJackpotList[5].show = false

                            runOnUiThread {
                                shufflerPagerAdapter.onLive(
                                    liveResult,
                                    liveResult.progress,
                                    liveResult.state
                                )
                            }
                        }
                    }

                } else {
                    if (liveJackpotList[exists].value.length < 2) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state
                        runOnUiThread { }

                        if (!isPlaying) {
                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            liveJackpotList[exists].value = liveResult.data
                            liveJackpotList[exists].show = false

                            runOnUiThread {
                                shufflerPagerAdapter.onLive(liveResult, liveResult.progress, liveResult.state)
                            }
                        }
                    }
                }
            }

        } else if (liveResult.gameName == "OUTRO") {
            updateLive4DStoredResult(liveResult)
            updateLive5DStoredResult(liveResult)
            updateLive6D(liveResult)

            // The outro starts only once, in the same way as the intro.
            if (!isLiveOutro) {
                runOnUiThread {
                    initLiveOutro(liveResult.progress)
                }
                isLiveOutro = true
            }
        }
    }
}

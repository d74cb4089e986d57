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
 * Receives live draw results from a socket and moves each prize into the 4D, 5D/6D and jackpot
 * lists, then drives the live playback through initLive and shufflerPagerAdapter.
 */
class ResultActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener,
    On6DDoneListener, OnFragmentFinishLoad {

    /**
     * Only assigned when a live result is handled, so reading it earlier throws; the unmatched 4D
     * branch checks isInitialized before relying on it.
     */
    lateinit var currentPrize: String
    lateinit var currentSelection: String

    private var prepared = false
    private var isLive = false
    private var isReady = false
    private var isPlaying = false
    private var isLiveIntro = false
    private var isLiveOutro = false
    var isStatic = false

    private var gameName = ""

    private var live4dList = mutableListOf<ResultListObject>()
    private var live5d6dList = mutableListOf<ResultListObject>()
    private var liveJackpotList = mutableListOf<ResultListObject>()

    /**
     * Starting value compared against each incoming state in the unmatched 4D branch; a result
     * whose state equals this value is not played there.
     */
    private var runningLiveState = 9999

    /**
     * Handles one socket message. UI work is posted through runOnUiThread, but list slots and
     * flags are changed on the calling thread, so a flag can be set before its posted UI work
     * runs.
     */
    private fun handleSocketResult(msg: Message) {

        // Throws ClassCastException if obj is not an array; only element 0 is read, as JSON text.
        val os = msg.obj as Array<*>
        val liveResult = Gson().fromJson(os[0].toString(), LiveResult::class.java)
        gameName = liveResult.gameName
        prepared = false
        isStatic = false

        // The switch to live mode runs once, on the first message of any game; nothing in this
        // method sets isLive back to false.
        if (!isLive) {
            isLive = true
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

        // The intro is started once; later INTRO messages are ignored while isLiveIntro stays
        // true.
        if (liveResult.gameName == "INTRO") {
            if (!isLiveIntro) {
                runOnUiThread {
                    initLiveIntro(liveResult.progress)
                }
                isLiveIntro = true
            }
        } else if (liveResult.gameName == "4D") {
            updateLive4DStoredResult(liveResult)
            when {
                liveResult.selection == "first_prize" -> {

                    /**
                     * For twice event
                     */
                    if (live4dList[3].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state
                        runOnUiThread {
                            resultFragment.resultAdapter.notifyDataSetChanged()
                        }
                        // The first result starts playback. Later results are applied only when
                        // playback is ready; if it is playing but not ready, the message only
                        // updates currentPrize, currentSelection and runningLiveState.
                        if (!isPlaying) {

                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {


                            // The slot is written before onLive is posted, so the pager reads the
                            // new value.
                            live4dList[3].value = liveResult.data
                            live4dList[3].isShow = false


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
                liveResult.selection == "second_prize" -> {

                    /**
                     * For twice event
                     */
                    if (live4dList[4].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state
                        runOnUiThread {
                            resultFragment.resultAdapter.notifyDataSetChanged()
                        }
                        if (!isPlaying) {

                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            live4dList[4].value = liveResult.data
                            live4dList[4].isShow = false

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
                liveResult.selection == "third_prize" -> {

                    /**
                     * For twice event
                     */
                    if (live4dList[5].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state
                        runOnUiThread {
                            resultFragment.resultAdapter.notifyDataSetChanged()
                        }
                        if (!isPlaying) {

                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            live4dList[5].value = liveResult.data
                            live4dList[5].isShow = false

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
                else -> {

                    /**
                     * For twice event
                     */
                    val indexNumber = live4dList.indexOfLast { it.value == liveResult.data[0].toString() }

                    if (indexNumber != -1) {
                        // A value of two or more characters means the slot was already filled, so
                        // a repeat of the same result is skipped.
                        if (live4dList[indexNumber].value.length < 2) {
                            currentPrize = liveResult.data
                            currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                            runningLiveState = liveResult.state
                            if (!isPlaying) {

                                initLive(liveResult, liveResult.progress)
                                isPlaying = true

                            } else if (isPlaying && isReady) {
                                live4dList[indexNumber].value = liveResult.data
                                live4dList[indexNumber].isShow = false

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

                        // No placeholder matched. The result is played only when its state differs
                        // from the last one, and the state is recorded either way.
                        if (runningLiveState != liveResult.state) {
                            if (!isPlaying) {

                                if (!this::currentPrize.isInitialized) {
                                    currentPrize = liveResult.data
                                    currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                                    runningLiveState = liveResult.state
                                }

                                initLive(liveResult, liveResult.progress)
                                isPlaying = true

                            } else if (isPlaying && isReady) {
                                runOnUiThread {

                                    shufflerPagerAdapter.onLive(
                                        liveResult,
                                        liveResult.progress,
                                        liveResult.state
                                    )
                                }
                            }
                        }

                        runningLiveState = liveResult.state

                    }
                }
            }

        } else if (liveResult.gameName == "5D") {
            // 5D results also go through the 4D store update. The 6D branch calls no store update.
            updateLive4DStoredResult(liveResult)
            updateLive5DStoredResult(liveResult)

            // Indices into live5d6dList. The first prize fills slot 4 and the masked slots 10 to
            // 12. Any other selection leaves this list empty, and nothing is done.
            val specialResult = mutableListOf<Int>()

            when {
                liveResult.selection == "first_prize" -> {
                    specialResult.add(4)
                    specialResult.add(10)
                    specialResult.add(11)
                    specialResult.add(12)
                }
                liveResult.selection == "second_prize" -> {
                    specialResult.add(5)
                }
                liveResult.selection == "third_prize" -> {
                    specialResult.add(6)
                }
            }

            specialResult.forEach {

                /**
                 * For twice event
                 */
                if (live5d6dList[it].value.isEmpty()) {

                    currentPrize = liveResult.data
                    currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                    runningLiveState = liveResult.state
                    runOnUiThread {
                        fiveDFragment.resultAdapter.notifyDataSetChanged()
                    }

                    if (!isPlaying) {

                        initLive(liveResult, liveResult.progress)
                        isPlaying = true

                    } else if (isPlaying && isReady) {

                        // Slots 4 to 6 take the full number. Slots 10, 11 and 12 hide 1, 2 and 3
                        // leading digits, e.g. "12345" gives "? 2345", "?? 345" and "??? 45".
                        if (it < 7) {
                            live5d6dList[it].value = liveResult.data
                        } else {

                            var showCount = 0
                            when (it) {
                                10 -> showCount = 1
                                11 -> showCount = 2
                                12 -> showCount = 3
                            }

                            live5d6dList[it].value =
                                "?".repeat(showCount) + " " + liveResult.data.substring(showCount)

                        }

                        live5d6dList[it].isShow = false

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

        } else if (liveResult.gameName == "6D") {

            // Slot 15 gating means a repeated 6D result is ignored once it has been written. The
            // list must hold at least 28 entries.
            if (live5d6dList[15].value.isEmpty()) {

                currentPrize = liveResult.data
                currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                runningLiveState = liveResult.state
                runOnUiThread {
                    fiveDFragment.resultAdapter.notifyDataSetChanged()
                }

                if (!isPlaying) {

                    initLive(liveResult, liveResult.progress)
                    isPlaying = true

                } else if (isPlaying && isReady) {

                    /*5D to 6D*/
                    live5d6dList[15].value = liveResult.data
                    live5d6dList[15].isShow = false

                    // Masked variants of the 6D number, each fixed prefix or suffix dropping one
                    // more digit. For "123456": "12345 ?", "? 23456", "1234 ??", "?? 3456", "123
                    // ???", "??? 456", "12 ????" and "???? 56". Data shorter than five characters
                    // throws.
                    live5d6dList[17].value = "${liveResult.data.substring(0, 5)} ?"
                    live5d6dList[17].isShow = false

                    live5d6dList[18].value = "? ${liveResult.data.substring(1)}"
                    live5d6dList[18].isShow = false

                    live5d6dList[20].value = "${liveResult.data.substring(0, 4)} ??"
                    live5d6dList[20].isShow = false

                    live5d6dList[21].value = "?? ${liveResult.data.substring(2)}"
                    live5d6dList[21].isShow = false

                    live5d6dList[23].value = "${liveResult.data.substring(0, 3)} ???"
                    live5d6dList[23].isShow = false

                    live5d6dList[24].value = "??? ${liveResult.data.substring(3)}"
                    live5d6dList[24].isShow = false

                    live5d6dList[26].value = "${liveResult.data.substring(0, 2)} ????"
                    live5d6dList[26].isShow = false

                    live5d6dList[27].value = "???? ${liveResult.data.substring(4)}"
                    live5d6dList[27].isShow = false

                    runOnUiThread {
                        shufflerPagerAdapter.onLive(
                            liveResult,
                            liveResult.progress,
                            liveResult.state
                        )
                    }
                }
            }
        } else if (liveResult.gameName == "jackpot") {
            updateLive4DStoredResult(liveResult)
            updateLive5DStoredResult(liveResult)
            updateLive6D(liveResult)

            // Special and consolation prizes are located by first digit, as in 4D. Third, second
            // and first go to fixed slots 5, 4 and 3. Any other selection gives -1 and is dropped.
            val result = when {
                // Jackpot results re-run all three store updates before the jackpot list is
                // touched.
                liveResult.selection == "special_prize" ||
                        liveResult.selection == "consolation_prize" -> {
                    liveJackpotList.indexOfLast { it.value == liveResult.data[0].toString() }
                }
                liveResult.selection == "third_prize" -> {

                    5
                }
                liveResult.selection == "second_prize" -> {

                    4
                }
                liveResult.selection == "first_prize" -> {

                    3
                }
                else -> {
                    -1
                }
            }

            if (result != -1) {

                when {
                    liveResult.selection == "first_prize" -> {

                        /**
                         * For twice event
                         */
                        if (liveJackpotList[3].value.isEmpty()) {
                            currentPrize = liveResult.data
                            currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                            runOnUiThread {
                            }
                            if (!isPlaying) {

                                initLive(liveResult, liveResult.progress)
                                isPlaying = true

                            } else if (isPlaying && isReady) {
                                liveJackpotList[3].value =
                                    liveResult.data
                                liveJackpotList[3].isShow = false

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
                    liveResult.selection == "second_prize" -> {

                        /**
                         * For twice event
                         */
                        if (liveJackpotList[4].value.isEmpty()) {
                            currentPrize = liveResult.data
                            currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                            runOnUiThread {
                            }
                            if (!isPlaying) {
                                initLive(liveResult, liveResult.progress)
                                isPlaying = true
                            } else if (isPlaying && isReady) {
                                liveJackpotList[4].value =
                                    liveResult.data
                                liveJackpotList[4].isShow = false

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
                    liveResult.selection == "third_prize" -> {

                        /**
                         * For twice event
                         */
                        if (liveJackpotList[5].value.isEmpty()) {
                            currentPrize = liveResult.data
                            currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                            runOnUiThread {
                            }
                            if (!isPlaying) {
                                initLive(liveResult, liveResult.progress)
                                isPlaying = true
                            } else if (isPlaying && isReady) {
                                liveJackpotList[5].value =
                                    liveResult.data
                                liveJackpotList[5].isShow = false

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
                    // Reached only for special and consolation prizes, since the three named
                    // prizes match earlier arms. A value of two or more characters means the slot
                    // is already filled, and the result is skipped.
                    liveJackpotList[result].value.length < 2 -> {

                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state
                        runOnUiThread {
                        }

                        if (!isPlaying) {

                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            liveJackpotList[result].value =
                                liveResult.data
                            liveJackpotList[result].isShow = false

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

            }
        } else if (liveResult.gameName == "OUTRO") {
            // Store updates run on every OUTRO message, but the outro itself is started only once.
            updateLive4DStoredResult(liveResult)
            updateLive5DStoredResult(liveResult)
            updateLive6D(liveResult)
            if (!isLiveOutro) {
                runOnUiThread {
                    initLiveOutro(liveResult.progress)
                }
                isLiveOutro = true
            }
        }
    }

}

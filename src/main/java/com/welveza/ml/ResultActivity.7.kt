package com.welveza.ml

import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.welveza.ml.adapters.ShufflerPagerAdapter
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.models.LottoResult
import com.welveza.ml.models.ResultListObject

/**
 * Holds the live and replay result lists that the 4D, 5D, 6D and jackpot fragments render, and
 * reveals cells as live draws arrive.
 */
class ResultActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener, On6DDoneListener,
    OnFragmentFinishLoad {

    internal lateinit var resultFragment: ResultFragment
    internal lateinit var fiveDFragment: FiveDFragment
    lateinit var resultResponse: LottoResult.LottoResultResponse
    internal var isLive = false
    private var isLiveIntro = false
    internal var isPlaying = false
    private var isReady = false
    private var isReplay = false
    internal var isStatic = false

    private val live4dList = mutableListOf<ResultListObject>()
    private val live5d6dList = mutableListOf<ResultListObject>()
    private val emptyJackpotList = mutableListOf<ResultListObject>()
    private val replayJackpotList = mutableListOf<ResultListObject>()
    private val liveJackpotList = mutableListOf<ResultListObject>()

    private val mapAtoN: MutableMap<String, Int> = mutableMapOf()
    private val mapNtoA: MutableMap<Int, String> = mutableMapOf()

    internal lateinit var shufflerPagerAdapter: ShufflerPagerAdapter
    lateinit var timer: CountDownTimer


    /**
     * Marks the cell holding prize as shown for the given game and notifies the matching adapter.
     */
    fun showResult(prize: String, selection: String, gameName: String) {
        if (gameName == "4D") {
            var prev = -1
            var index = -1

            if (selection == "4D First Prize" || selection == "4D Second Prize" || selection == "4D Third Prize") {
                // Scanning back from the end leaves index at the last entry equal to prize, since
                // nextIndex() after previous() is the position just returned. The 5D and 6D rows
                // share one list, so a value present in both resolves to the later 6D copy.
                live4dList.listIterator(live4dList.size).run {
                    while (hasPrevious()) {
                        if (previous().value == prize) {
                            index = nextIndex()
                            break
                        }
                    }
                }

                // prev is the first match and index the last. When the prize appears only once
                // they are equal, and the masked entry replaces the cell that was just marked
                // shown.
                prev = live4dList.indexOfFirst { it.value == prize }

                if (!live4dList[prev].show) {
                    live4dList[prev].show = true
                    // The masked entry keeps only the first character, e.g. prize "1234" becomes
                    // "1----".
                    live4dList[index] = ResultListObject("${prize[0]}----", true)
                    resultFragment.resultAdapter.notifyDataSetChanged()
                }
            } else {
                // For other 4D prizes only the last match is revealed. No match leaves the list
                // unchanged, but the adapter is still notified.
                live4dList.listIterator(live4dList.size).run {
                    while (hasPrevious()) {
                        if (previous().value == prize) {
                            index = nextIndex()
                            break
                        }
                    }
                }

                // mark selected prize to be show
                if (index != -1) {
                    live4dList[index].show = true
                }

                runOnUiThread(Runnable {
                    resultFragment.resultAdapter.notifyDataSetChanged()
                })
            }
        } else if (gameName == "5D") {
            var index = -1
            live5d6dList.listIterator(live5d6dList.size).run {
                while (hasPrevious()) {
                    if (previous().value == prize) {
                        index = nextIndex()
                        break
                    }
                }
            }

            // mark selected prize to be show
            live5d6dList[index].show = true

            // Positions follow initLive5d6d: 4 is the first cell under "1st Prize", and 10 to 12
            // are the three cells under "4th", "5th" and "6th Prize".
            if (index == 4) {
                live5d6dList[10].show = true
                live5d6dList[11].show = true
                live5d6dList[12].show = true
            }

            runOnUiThread(Runnable {
                fiveDFragment.resultAdapter.notifyDataSetChanged()
            })
        } else if (gameName == "6D") {
            var index = -1
            live5d6dList.listIterator(live5d6dList.size).run {
                while (hasPrevious()) {
                    if (previous().value == prize) {
                        index = nextIndex()
                        break
                    }
                }
            }

            // mark selected prize to be show
            if (index != -1) {
                live5d6dList[index].show = true

                // These are the two cells after each of the "2nd" to "5th Prize" 6D headers (16,
                // 19, 22, 25). Any matched 6D prize reveals all of them.
                live5d6dList[17].show = true
                live5d6dList[18].show = true
                live5d6dList[20].show = true
                live5d6dList[21].show = true
                live5d6dList[23].show = true
                live5d6dList[24].show = true
                live5d6dList[26].show = true
                live5d6dList[27].show = true
            }

            runOnUiThread(Runnable {
                fiveDFragment.resultAdapter.notifyDataSetChanged()
            })
        } else if (gameName == "jackpot") {
            var index = -1
            liveJackpotList.listIterator(liveJackpotList.size).run {
                while (hasPrevious()) {
                    if (previous().value == prize) {
                        index = nextIndex()
                        break
                    }
                }
            }

            if (index != -1) {
                liveJackpotList[index].show = true
            }

            runOnUiThread(Runnable { })
        }
    }

    fun handleLiveDisconnect() {
        // The disconnect flag skips the fragments' auto refresh, because this method rebuilds the
        // lists and calls refreshResult itself.
        killShuffler(isDisconnect = true)
        // cancel() does not run onFinish(), so it is called explicitly to carry out the timer's
        // end-of-countdown work before stopping it.
        timer.onFinish()
        timer.cancel()
        getDate()
        // The init functions only append, so the lists must be emptied first, or duplicated rows
        // would move the fixed indices used by showResult.
        liveJackpotList.clear()
        live4dList.clear()
        live5d6dList.clear()
        initLive4d()
        initLive5d6d()
        refreshResult()
    }

    fun killShuffler(isDisconnect: Boolean = false) {
        findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.GONE
        isPlaying = false
        isReplay = false
        isLiveIntro = false
        isReady = false
        isStatic = false
        isLive = false

        // Zero width and height collapse the container.
        val lp = RelativeLayout.LayoutParams(0, 0)
        findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = lp

        // The adapter may never have been created if no shuffle ran.
        if (::shufflerPagerAdapter.isInitialized) {
            shufflerPagerAdapter.clear()
        }

        // auto refresh
        if (!isDisconnect) {
            resultFragment.onUpdate(true)
            fiveDFragment.onUpdate(true)
        }
    }

    /**
     * showResult addresses this list by fixed index (4, 10 to 12, 17 to 27). Adding or reordering
     * rows shifts those positions.
     */
    private fun initLive5d6d() {
        live5d6dList.add(ResultListObject("5D", true))
        live5d6dList.add(ResultListObject("1st Prize", true))
        live5d6dList.add(ResultListObject("2nd Prize", true))
        live5d6dList.add(ResultListObject("3rd Prize", true))
        live5d6dList.add(ResultListObject("", true))
        live5d6dList.add(ResultListObject("", true))
        live5d6dList.add(ResultListObject("", true))
        live5d6dList.add(ResultListObject("4th Prize", true))
        live5d6dList.add(ResultListObject("5th Prize", true))
        live5d6dList.add(ResultListObject("6th Prize", true))
        live5d6dList.add(ResultListObject("", true))
        live5d6dList.add(ResultListObject("", true))
        live5d6dList.add(ResultListObject("", true))

        live5d6dList.add(ResultListObject("6D", true))

        live5d6dList.add(ResultListObject("1st Prize", true))
        live5d6dList.add(ResultListObject("", true))
        live5d6dList.add(ResultListObject("2nd Prize", true))
        live5d6dList.add(ResultListObject("", true))
        live5d6dList.add(ResultListObject("", true))
        live5d6dList.add(ResultListObject("3rd Prize", true))
        live5d6dList.add(ResultListObject("", true))
        live5d6dList.add(ResultListObject("", true))
        live5d6dList.add(ResultListObject("4th Prize", true))
        live5d6dList.add(ResultListObject("", true))
        live5d6dList.add(ResultListObject("", true))
        live5d6dList.add(ResultListObject("5th Prize", true))
        live5d6dList.add(ResultListObject("", true))
        live5d6dList.add(ResultListObject("", true))
    }

    private fun initEmptyJackpot() {
        emptyJackpotList.add(ResultListObject("1st Prize", true))
        emptyJackpotList.add(ResultListObject("2nd Prize", true))
        emptyJackpotList.add(ResultListObject("3rd Prize", true))
        emptyJackpotList.add(ResultListObject("", true))
        emptyJackpotList.add(ResultListObject("", true))
        emptyJackpotList.add(ResultListObject("", true))
        emptyJackpotList.add(ResultListObject("Special Prize", true))
        // mapNtoA[i]!! requires mapAlphabetToNumber to have run first, or this throws.
        for (i in 0..12) {
            emptyJackpotList.add(ResultListObject(mapNtoA[i]!!, true))
        }
        emptyJackpotList.add(emptyJackpotList.size - 1, ResultListObject("", true))
        emptyJackpotList.add(emptyJackpotList.size, ResultListObject("", true))
        emptyJackpotList.add(ResultListObject("Consolation Prize", true))
        for (i in 13..22) {
            emptyJackpotList.add(ResultListObject(mapNtoA[i]!!, true))
        }
        emptyJackpotList.add(emptyJackpotList.size - 1, ResultListObject("", true))
        emptyJackpotList.add(emptyJackpotList.size, ResultListObject("", true))
    }

    private fun initJackpot() {
        replayJackpotList.add(ResultListObject("1st Prize", true))
        replayJackpotList.add(ResultListObject("2nd Prize", true))
        replayJackpotList.add(ResultListObject("3rd Prize", true))
        replayJackpotList.add(ResultListObject(resultResponse.jackpot.firstPrize, true))
        replayJackpotList.add(ResultListObject(resultResponse.jackpot.secondPrize, true))
        replayJackpotList.add(ResultListObject(resultResponse.jackpot.thirdPrize, true))

        replayJackpotList.add(ResultListObject("Special Prize", true))
        // Here the blank goes in front of the header: blank at 6, "Special Prize" at 7, blank at
        // 8. The consolation block repeats this at 9 to 11, for 12 entries.
        replayJackpotList.add(replayJackpotList.size - 1, ResultListObject("", true))
        replayJackpotList.add(replayJackpotList.size, ResultListObject("", true))

        replayJackpotList.add(ResultListObject("Consolation Prize", true))
        replayJackpotList.add(replayJackpotList.size - 1, ResultListObject("", true))
        replayJackpotList.add(replayJackpotList.size, ResultListObject("", true))
    }

    fun initLiveJackpot() {
        liveJackpotList.add(ResultListObject("1st Prize", true))
        liveJackpotList.add(ResultListObject("2nd Prize", true))
        liveJackpotList.add(ResultListObject("3rd Prize", true))
        liveJackpotList.add(ResultListObject("", true))
        liveJackpotList.add(ResultListObject("", true))
        liveJackpotList.add(ResultListObject("", true))
        liveJackpotList.add(ResultListObject("Special Prize", true))
        // Same precondition as initEmptyJackpot: mapNtoA must hold 0 to 22.
        for (i in 0..12) {
            liveJackpotList.add(ResultListObject(mapNtoA[i]!!, true))
        }
        // With "Special Prize" at 6, A to L land at 7 to 18, then a blank at 19, M at 20 and a
        // blank at 21, so the last letter sits between two blanks.
        liveJackpotList.add(liveJackpotList.size - 1, ResultListObject("", true))
        liveJackpotList.add(liveJackpotList.size, ResultListObject("", true))
        liveJackpotList.add(ResultListObject("Consolation Prize", true))
        for (i in 13..22) {
            liveJackpotList.add(ResultListObject(mapNtoA[i]!!, true))
        }
        // Same padding for the second block: "Consolation Prize" at 22, N to V at 23 to 31, a
        // blank at 32, W at 33 and a blank at 34, 35 entries in all.
        liveJackpotList.add(liveJackpotList.size - 1, ResultListObject("", true))
        liveJackpotList.add(liveJackpotList.size, ResultListObject("", true))
    }

    /**
     * Fills both directions for 0 to 25 and A to Z.
     */
    private fun mapAlphabetToNumber() {
        mapAtoN["A"] = 0
        mapAtoN["B"] = 1
        mapAtoN["C"] = 2
        mapAtoN["D"] = 3
        mapAtoN["E"] = 4
        mapAtoN["F"] = 5
        mapAtoN["G"] = 6
        mapAtoN["H"] = 7
        mapAtoN["I"] = 8
        mapAtoN["J"] = 9
        mapAtoN["K"] = 10
        mapAtoN["L"] = 11
        mapAtoN["M"] = 12
        mapAtoN["N"] = 13
        mapAtoN["O"] = 14
        mapAtoN["P"] = 15
        mapAtoN["Q"] = 16
        mapAtoN["R"] = 17
        mapAtoN["S"] = 18
        mapAtoN["T"] = 19
        mapAtoN["U"] = 20
        mapAtoN["V"] = 21
        mapAtoN["W"] = 22
        mapAtoN["X"] = 23
        mapAtoN["Y"] = 24
        mapAtoN["Z"] = 25

        mapNtoA[0] = "A"
        mapNtoA[1] = "B"
        mapNtoA[2] = "C"
        mapNtoA[3] = "D"
        mapNtoA[4] = "E"
        mapNtoA[5] = "F"
        mapNtoA[6] = "G"
        mapNtoA[7] = "H"
        mapNtoA[8] = "I"
        mapNtoA[9] = "J"
        mapNtoA[10] = "K"
        mapNtoA[11] = "L"
        mapNtoA[12] = "M"
        mapNtoA[13] = "N"
        mapNtoA[14] = "O"
        mapNtoA[15] = "P"
        mapNtoA[16] = "Q"
        mapNtoA[17] = "R"
        mapNtoA[18] = "S"
        mapNtoA[19] = "T"
        mapNtoA[20] = "U"
        mapNtoA[21] = "V"
        mapNtoA[22] = "W"
        mapNtoA[23] = "X"
        mapNtoA[24] = "Y"
        mapNtoA[25] = "Z"
    }

    private fun getSelectionName(selection: String, gameName: String): String {
        val name = if (gameName == "jackpot") {
            "Jackpot"
        } else {
            gameName
        }
        // The result matches the labels showResult compares against, e.g. ("first_prize", "4D")
        // gives "4D First Prize". Unknown selections give "".
        return when (selection) {
            "first_prize" -> "$name First Prize"
            "second_prize" -> "$name Second Prize"
            "third_prize" -> "$name Third Prize"
            "special_prize" -> "$name Special Prize"
            "consolation_prize" -> "$name Consolation Prize"
            else -> ""
        }
    }
}

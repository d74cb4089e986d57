package com.welveza.ml

import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.welveza.ml.adapters.VietnamShufflerPagerAdapter
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.models.LottoResult
import com.welveza.ml.models.ResultListObject
import java.text.DecimalFormat

class VietnamActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener,
    On6DDoneListener, OnFragmentFinishLoad {

    private val live4dList: ArrayList<ResultListObject> = ArrayList()
    private val live5d6dList: ArrayList<ResultListObject> = ArrayList()
    private val emptyJackpotList: ArrayList<ResultListObject> = ArrayList()
    private val replayJackpotList: ArrayList<ResultListObject> = ArrayList()
    private val liveJackpotList: ArrayList<ResultListObject> = ArrayList()
    private val mapAtoN = LinkedHashMap<String, Int>()
    private val mapNtoA = LinkedHashMap<Int, String>()
    internal var shufflerPagerAdapter: VietnamShufflerPagerAdapter? = null

    private var isReady = false
    internal var isStatic = false
    lateinit var resultResponse: LottoResult.LottoResultResponse

    internal var isLive = false
    private var isLiveIntro = false
    internal var isPlaying = false
    private var isReplay = false
    internal lateinit var resultFragment: VietnamFragment
    internal lateinit var fiveDFragment: VietnamFiveDFragment
    lateinit var timer: CountDownTimer

    /**
     * Holds 5D and 6D together: "5D" heads index 0 and "6D" heads index 13, so the fixed indices
     * in showResult depend on this exact order of 28 rows.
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
        // mapNtoA must already be filled by mapAlphabetToNumber, or the !! throws; indices 0 to 22
        // give letters A to W.
        for (i in 0..12) {
            emptyJackpotList.add(ResultListObject(mapNtoA[i]!!, true))
        }
        // Inserting at size - 1 puts the blank before "M", then the next line appends one, so the
        // rows run A to L, blank, M, blank (22 rows so far).
        emptyJackpotList.add(emptyJackpotList.size - 1, ResultListObject("", true))
        // The Consolation block below repeats this, giving N to V, blank, W, blank and 35 rows in
        // all.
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
        // Inserting at size - 1 puts this blank before "Special Prize" (now index 7) and the next
        // line appends another, so each label sits between two blanks; the list ends with 12 rows.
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
        // Builds the same 35-row layout as initEmptyJackpot, so a position in one list matches the
        // same position in the other.
        for (i in 0..12) {
            liveJackpotList.add(ResultListObject(mapNtoA[i]!!, true))
        }
        liveJackpotList.add(liveJackpotList.size - 1, ResultListObject("", true))
        liveJackpotList.add(liveJackpotList.size, ResultListObject("", true))
        liveJackpotList.add(ResultListObject("Consolation Prize", true))
        for (i in 13..22) {
            liveJackpotList.add(ResultListObject(mapNtoA[i]!!, true))
        }
        liveJackpotList.add(liveJackpotList.size - 1, ResultListObject("", true))
        liveJackpotList.add(liveJackpotList.size, ResultListObject("", true))
    }

    fun showResult(prize: String, selection: String, gameName: String) {
        if (gameName == "4D") {

            if (selection == "4D First Prize" || selection == "4D Second Prize" || selection == "4D Third Prize") {
                // Top prizes: reveal the first match and mask the last match with its leading digit
                var selectionPosition = -1
                // The search from the end finds the last row holding the prize; the loop below
                // finds the first.
                for (x in live4dList.indices.reversed()) {
                    if (live4dList[x].value == prize) {
                        selectionPosition = x
                        break
                    }
                }
                var position = -1
                for (x in live4dList.indices) {
                    if (live4dList[x].value == prize) {
                        position = x
                        break
                    }
                }
                // A prize that is already shown is skipped, so repeat calls leave the list
                // unchanged. When the prize occurs only once, both positions are the same row, and
                // that row is replaced by the masked copy.
                if (!live4dList[position].show) {
                    live4dList[position].show = true
                    // Example: prize "1234" becomes "1----".
                    live4dList[selectionPosition] = ResultListObject(prize[0].toString() + "----", true)
                    resultFragment.resultAdapter.notifyDataSetChanged()
                }
            } else {
                var position = -1
                for (x in live4dList.indices.reversed()) {
                    if (live4dList[x].value == prize) {
                        position = x
                        break
                    }
                }
                if (position != -1) {
                    live4dList[position].show = true
                }
                runOnUiThread {
                    resultFragment.resultAdapter.notifyDataSetChanged()
                }
            }
        } else if (gameName == "5D") {
            var position = -1
            for (x in live5d6dList.indices.reversed()) {
                if (live5d6dList[x].value == prize) {
                    position = x
                    break
                }
            }
            live5d6dList[position].show = true
            // Index 4 is the first blank after the 5D "3rd Prize" label; revealing it also reveals
            // the three blanks at 10 to 12 under "6th Prize".
            if (position == 4) {
                live5d6dList[10].show = true
                live5d6dList[11].show = true
                live5d6dList[12].show = true
            }
            runOnUiThread {
                fiveDFragment.resultAdapter.notifyDataSetChanged()
            }
        } else if (gameName == "6D") {
            var position = -1
            for (x in live5d6dList.indices.reversed()) {
                if (live5d6dList[x].value == prize) {
                    position = x
                    break
                }
            }
            if (position != -1) {
                live5d6dList[position].show = true
                // These are the two blanks after each of the 6D 2nd to 5th Prize labels (16, 19,
                // 22, 25), revealed together with any 6D match.
                live5d6dList[17].show = true
                live5d6dList[18].show = true
                live5d6dList[20].show = true
                live5d6dList[21].show = true
                live5d6dList[23].show = true
                live5d6dList[24].show = true
                live5d6dList[26].show = true
                live5d6dList[27].show = true
            }
            runOnUiThread {
                fiveDFragment.resultAdapter.notifyDataSetChanged()
            }
        } else if (gameName == "jackpot") {
            var position = -1
            for (x in liveJackpotList.indices.reversed()) {
                if (liveJackpotList[x].value == prize) {
                    position = x
                    break
                }
            }
            if (position != -1) {
                liveJackpotList[position].show = true
            }
            runOnUiThread { }
        }
    }

    fun handleLiveDisconnect() {
        // true skips the fragments' onUpdate calls made on a normal stop.
        killShuffler(true)
        timer.onFinish()
        timer.cancel()
        getDate()
        // The init methods only append, so the lists are cleared first or every row would appear
        // twice.
        liveJackpotList.clear()
        live4dList.clear()
        live5d6dList.clear()
        initLive4d()
        initLive5d6d()
        refreshResult()
    }

    fun killShuffler(isDisconnect: Boolean = false) {
        val introAnimationView = findViewById<LottieAnimationView>(R.id.introAnimationView)
        introAnimationView.visibility = View.GONE
        isPlaying = false
        isReplay = false
        isLiveIntro = false
        isReady = false
        isStatic = false
        isLive = false
        // Zero width and height collapse the shuffler container.
        val tmpParams = RelativeLayout.LayoutParams(0, 0)
        val relativeLayout = findViewById<RelativeLayout>(R.id.relativeLayout)
        relativeLayout.layoutParams = tmpParams
        if (shufflerPagerAdapter != null) shufflerPagerAdapter!!.clear()
        if (!isDisconnect) {
            resultFragment.onUpdate(true)
            fiveDFragment.onUpdate(true)
        }
    }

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
    /**
     * Builds the names that showResult compares against, for example ("first_prize", "4D") gives
     * "4D First Prize" and "jackpot" becomes "Jackpot". An unknown selection yields "".
     */
    private fun getSelectionName(selection: String, gameName: String): String {
        val name = if(gameName == "jackpot") "Jackpot"
        else gameName
        when (selection) {
            "first_prize" -> return "$name First Prize"
            "second_prize" -> return "$name Second Prize"
            "third_prize" -> return "$name Third Prize"
            "special_prize" -> return "$name Special Prize"
            "consolation_prize" -> return "$name Consolation Prize"
        }
        return ""
    }
    private fun formatPrice(value: Double): String {
        // Groups by three and always prints two decimals, for example 1234567.5 gives
        // "USD1,234,567.50". With no integer digit forced, 0.5 gives "USD.50".
        val df = DecimalFormat("#,###,###,###,###.00")
        return "USD" + df.format(value)
    }
}

package com.welveza.ml

import android.content.Intent
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.classes.SocketIOConnection
import com.welveza.ml.models.LiveResult
import com.welveza.ml.models.ResultListObject

/**
 * Holds the live result rows for the 4D, 5D/6D and jackpot lists, and fills each empty row once as
 * live numbers arrive.
 */
class ResultActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener,
    On6DDoneListener, OnFragmentFinishLoad {
    private var mIsBound = false

    /**
     * The fixed indices used below require these lists to hold at least 6 rows. live5d6dList needs
     * at least 28 rows.
     */
    private var live4dList = mutableListOf<ResultListObject>()
    private var live5d6dList = mutableListOf<ResultListObject>()
    private var liveJackpotList = mutableListOf<ResultListObject>()

    private fun updateLive4DStoredResult(liveResult: LiveResult) {
        // Writes the view only when the formatted pool differs from what is already shown.
        if (findViewById<TextView>(R.id.jackpotTextView).text != formatPrice(liveResult.storedResult.jackpotPool)) {
            findViewById<TextView>(R.id.jackpotTextView).text = formatPrice(liveResult.storedResult.jackpotPool)
        }

        // A row whose value is a single character is a placeholder for a number starting with that
        // character. indexOfLast fills the last such row. After filling, the value has at least
        // two characters, so the row is never matched again. An empty prize string would throw at
        // [0].
        for (special5DPrize in liveResult.storedResult.fourD.specialPrize) {
            val indexOf = live4dList.indexOfLast {
                (it.value == special5DPrize[0].toString())
            }

            if (indexOf != -1) {
                if (live4dList[indexOf].value.length < 2) {
                    live4dList[indexOf].value = special5DPrize
                    runOnUiThread {
                        resultFragment.resultAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        for (special5DPrize in liveResult.storedResult.fourD.consolationPrize) {
            val indexOf = live4dList.indexOfLast {
                (it.value == special5DPrize[0].toString())
            }

            if (indexOf != -1) {
                if (live4dList[indexOf].value.length < 2) {
                    live4dList[indexOf].value = special5DPrize
                    runOnUiThread {
                        resultFragment.resultAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        // Index 3 must be empty, so a repeated broadcast does not overwrite the row.
        if (liveResult.storedResult.fourD.firstPrize.isNotEmpty() && live4dList[3].value.isEmpty()) {
            live4dList[3].value = liveResult.storedResult.fourD.firstPrize

            // Index 3 now equals firstPrize, so this search always finds a row at index 3 or
            // later. That row is masked to its first digit, e.g. "1234" becomes "1 ----".
            val indexOfLast = live4dList.indexOfLast {
                ((it.value == liveResult.storedResult.fourD.firstPrize))
            }

            if (indexOfLast != -1) {
                live4dList[indexOfLast].value = "${  liveResult.storedResult.fourD.firstPrize[0]} ----"
            }

            runOnUiThread {
                resultFragment.resultAdapter.notifyDataSetChanged()
            }
        }

        // Same pattern as the first prize, using row 4.
        if (liveResult.storedResult.fourD.secondPrize.isNotEmpty() && live4dList[4].value.isEmpty()) {
            live4dList[4].value = liveResult.storedResult.fourD.secondPrize

            val indexOfLast = live4dList.indexOfLast {
                ((it.value == liveResult.storedResult.fourD.secondPrize))
            }

            if (indexOfLast != -1) {
                live4dList[indexOfLast].value = "${  liveResult.storedResult.fourD.secondPrize[0]} ----"
            }

            runOnUiThread {
                resultFragment.resultAdapter.notifyDataSetChanged()
            }
        }

        // Same pattern as the first prize, using row 5.
        if (liveResult.storedResult.fourD.thirdPrize.isNotEmpty() && live4dList[5].value.isEmpty()) {
            live4dList[5].value = liveResult.storedResult.fourD.thirdPrize

            val indexOfLast = live4dList.indexOfLast {
                ((it.value == liveResult.storedResult.fourD.thirdPrize))
            }

            if (indexOfLast != -1) {
                live4dList[indexOfLast].value = "${  liveResult.storedResult.fourD.thirdPrize[0]} ----"
            }

            runOnUiThread {
                resultFragment.resultAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun updateLive5DStoredResult(liveResult: LiveResult) {
        // Each row below fills independently, and only while it is empty. With "12345", rows 10–12
        // become "? 2345", "?? 345" and "??? 45". A prize shorter than three characters would
        // throw in substring.
        if (liveResult.storedResult.fiveD.firstPrize.isNotEmpty()) {
            if (live5d6dList[4].value.isEmpty()) {
                live5d6dList[4].value = liveResult.storedResult.fiveD.firstPrize
                runOnUiThread {
                    resultFragment.resultAdapter.notifyDataSetChanged()
                }
            }

            if (live5d6dList[10].value.isEmpty()) {
                live5d6dList[10].value = "? ${liveResult.storedResult.fiveD.firstPrize.substring(1)}"
                runOnUiThread {
                    resultFragment.resultAdapter.notifyDataSetChanged()
                }
            }

            if (live5d6dList[11].value.isEmpty()) {
                live5d6dList[11].value = "?? ${liveResult.storedResult.fiveD.firstPrize.substring(2)}"
                runOnUiThread {
                    resultFragment.resultAdapter.notifyDataSetChanged()
                }
            }

            if (live5d6dList[12].value.isEmpty()) {
                live5d6dList[12].value = "??? ${liveResult.storedResult.fiveD.firstPrize.substring(3)}"
                runOnUiThread {
                    resultFragment.resultAdapter.notifyDataSetChanged()
                }
            }
        }

        if (liveResult.storedResult.fiveD.secondPrize.isNotEmpty() && live5d6dList[5].value.isEmpty()) {
            live5d6dList[5].value = liveResult.storedResult.fiveD.secondPrize
            runOnUiThread {
                resultFragment.resultAdapter.notifyDataSetChanged()
            }
        }

        if (liveResult.storedResult.fiveD.thirdPrize.isNotEmpty() && live5d6dList[6].value.isEmpty()) {
            live5d6dList[6].value = liveResult.storedResult.fiveD.thirdPrize
            runOnUiThread {
                resultFragment.resultAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun updateLive6D(liveResult: LiveResult) {
        // Row 15 guards the whole group, so every derived row is written together, once. The prize
        // needs at least five characters or substring throws. There is no isNotEmpty check here.
        // With "123456": 17 "? 23456", 18 "12345 ?", 20 "?? 3456", 21 "1234 ??", 23 "??? 456", 24
        // "123 ???", 26 "???? 56", 27 "12 ????".
        if (live5d6dList[15].value.isEmpty()) {
            live5d6dList[15].value = liveResult.storedResult.sixD.firstPrize
            live5d6dList[15].show = true

            live5d6dList[17].value = "? ${liveResult.storedResult.sixD.firstPrize.substring(1)}"
            live5d6dList[17].show = true

            live5d6dList[18].value = "${liveResult.storedResult.sixD.firstPrize.substring(0, 5)} ?"
            live5d6dList[18].show = true

            live5d6dList[20].value = "?? ${liveResult.storedResult.sixD.firstPrize.substring(2)}"
            live5d6dList[20].show = true

            live5d6dList[21].value = "${liveResult.storedResult.sixD.firstPrize.substring(0, 4)} ??"
            live5d6dList[21].show = true

            live5d6dList[23].value = "??? ${liveResult.storedResult.sixD.firstPrize.substring(3)}"
            live5d6dList[23].show = true

            live5d6dList[24].value = "${liveResult.storedResult.sixD.firstPrize.substring(0, 3)} ???"
            live5d6dList[24].show = true

            live5d6dList[26].value = "???? ${liveResult.storedResult.sixD.firstPrize.substring(4)}"
            live5d6dList[26].show = true

            live5d6dList[27].value = "${liveResult.storedResult.sixD.firstPrize.substring(0, 2)} ????"
            live5d6dList[27].show = true

            runOnUiThread {
                fiveDFragment.resultAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun updateLiveJackpotStoredResult(liveResult: LiveResult) {
        for (special5DPrize in liveResult.storedResult.jackpot.specialPrize) {
            val indexOf = liveJackpotList.indexOfLast {
                (it.value == special5DPrize[0].toString())
            }

            if (indexOf != -1) {
                if (liveJackpotList[indexOf].value.length < 2) {
                    liveJackpotList[indexOf].value = special5DPrize
                    runOnUiThread { }
                }
            }
        }

        for (special5DPrize in liveResult.storedResult.jackpot.consolationPrize) {
            val indexOf = liveJackpotList.indexOfLast {
                (it.value == special5DPrize[0].toString())
            }

            if (indexOf != -1) {
                if (liveJackpotList[indexOf].value.length < 2) {
                    liveJackpotList[indexOf].value = special5DPrize
                    runOnUiThread { }
                }
            }
        }

        if (liveResult.storedResult.jackpot.firstPrize.isNotEmpty() && liveJackpotList[3].value.isEmpty()) {
            liveJackpotList[3].value = liveResult.storedResult.jackpot.firstPrize
            runOnUiThread { }
        }

        if (liveResult.storedResult.jackpot.secondPrize.isNotEmpty() && liveJackpotList[4].value.isEmpty()) {
            liveJackpotList[4].value = liveResult.storedResult.jackpot.secondPrize
            runOnUiThread { }
        }

        if (liveResult.storedResult.jackpot.thirdPrize.isNotEmpty() && liveJackpotList[5].value.isEmpty()) {
            liveJackpotList[5].value = liveResult.storedResult.jackpot.thirdPrize
            runOnUiThread { }
        }
    }

    /**
     * Binds through applicationContext, so the binding is not tied to this activity's lifecycle,
     * and unbinding must use the same context. BIND_AUTO_CREATE starts the service if it is not
     * running.
     */
    fun doBindService() {
        Log.d("service", "binding")
        // mIsBound stops a second bindService call for the same connection.
        if (!mIsBound) {
            applicationContext.bindService(Intent(applicationContext, SocketIOConnection::class.java), mConnection, BIND_AUTO_CREATE)
            mIsBound = true
        }
    }

}

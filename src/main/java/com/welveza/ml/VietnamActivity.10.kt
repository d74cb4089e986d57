package com.welveza.ml

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.classes.VietnamSocketIOConnection
import com.welveza.ml.models.LiveResult
import com.welveza.ml.models.ResultListObject

// Applies live results to the 4D, 5D, 6D and jackpot lists and holds the service
// binding helpers.
// Members used here but declared elsewhere in the class:
//   private val mConnection: ServiceConnection
//   private val resultFragment: VietnamFragment
//   private val fiveDFragment: VietnamFiveDFragment
//   private fun formatPrice(value: Double): String
class VietnamActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener,
    On6DDoneListener, OnFragmentFinishLoad {
    private var mIsBound: Boolean = false

    private fun updateLive4DStoredResult(liveResult: LiveResult) {
        // True when the label already shows this pool, so the text is only set when it differs.
        val livejackpotTextView = findViewById<TextView>(R.id.jackpotTextView)
            .text == formatPrice(liveResult.storedResult.jackpotPool)

        if (!livejackpotTextView){
            findViewById<TextView>(R.id.jackpotTextView).text = formatPrice(liveResult.storedResult.jackpotPool)
        }
        // The list is changed on the calling thread. Only the adapter refresh is posted to the UI
        // thread, and runOnUiThread runs it at once if the caller is already on that thread.
        for (result in liveResult.storedResult.fourD.specialPrize) {
            var pos = -1
            // Searches from the end, so the last row whose value matches wins. After previous(),
            // nextIndex() is the index of the element just returned.
            val iterator = this.live4dList.listIterator(this.live4dList.size)
            while (iterator.hasPrevious()) {
                val serverValue = iterator.previous().value
                // A row still waiting for a result holds one character, the first character of the
                // number it will take.
                if (serverValue == result[0].toString()) {
                    pos = iterator.nextIndex()
                    break
                }
            }
            // A value of length 2 or more means the row is already filled, so a repeated update
            // never overwrites it. Each result with the same first character then lands in the
            // next free row above.
            if (pos != -1 && this.live4dList[pos].value.length < 2) {
                this.live4dList[pos].value = result
                runOnUiThread {
                    this.resultFragment.resultAdapter.notifyDataSetChanged()
                }
            }
        }
        for (result in liveResult.storedResult.fourD.consolationPrize) {
            var index = -1
            val iterator = this.live4dList.listIterator(this.live4dList.size)
            while (iterator.hasPrevious()) {
                val serverValue = iterator.previous().value
                if (serverValue == result[0].toString()) {
                    index = iterator.nextIndex()
                    break
                }
            }
            if (index != -1 && this.live4dList[index].value.length < 2) {
                this.live4dList[index].value = result
                runOnUiThread {
                    this.resultFragment.resultAdapter.notifyDataSetChanged()
                }
            }
        }
        // Rows 3, 4 and 5 hold the first, second and third prize. The list must have at least 6
        // rows. Each row is set only while it is empty, so later updates with the same draw change
        // nothing.
        if (liveResult.storedResult.fourD.firstPrize.isNotEmpty() && this.live4dList[3].value.isEmpty() ) {
            this.live4dList[3].value = liveResult.storedResult.fourD.firstPrize
            var index = -1
            val iterator = this.live4dList.listIterator(this.live4dList.size)
            while (iterator.hasPrevious()) {
                val serverValue = iterator.previous().value
                if (serverValue == liveResult.storedResult.fourD.firstPrize) {
                    index = iterator.nextIndex()
                    break
                }
            }
            if (index != -1) {
                this.live4dList[index].value = liveResult.storedResult.fourD.firstPrize[0].toString()+" ----"
            }
            runOnUiThread {
                this.resultFragment.resultAdapter.notifyDataSetChanged()
            }
        }
        if (liveResult.storedResult.fourD.secondPrize.isNotEmpty() && this.live4dList[4].value.isEmpty()) {
            this.live4dList[4].value = liveResult.storedResult.fourD.secondPrize

            var index = -1
            val iterator = this.live4dList.listIterator(this.live4dList.size)
            while (iterator.hasPrevious()) {
                val serverValue = iterator.previous().value
                if (serverValue == liveResult.storedResult.fourD.secondPrize) {
                    index = iterator.nextIndex()
                    break
                }
            }
            if (index != -1) {
                this.live4dList[index].value = liveResult.storedResult.fourD.secondPrize[0].toString()+" ----"
            }

            runOnUiThread {
                this.resultFragment.resultAdapter.notifyDataSetChanged()
            }
        }
        if (liveResult.storedResult.fourD.thirdPrize.isNotEmpty() && this.live4dList[5].value.isEmpty()) {
            this.live4dList[5].value = liveResult.storedResult.fourD.thirdPrize
            var index = -1
            val iterator = this.live4dList.listIterator(this.live4dList.size)
            while (iterator.hasPrevious()) {
                val serverValue = iterator.previous().value
                if (serverValue == liveResult.storedResult.fourD.thirdPrize) {
                    index = iterator.nextIndex()
                    break
                }
            }
            if (index != -1) {
                this.live4dList[index].value = liveResult.storedResult.fourD.thirdPrize[0].toString()+" ----"
            }
            runOnUiThread {
                this.resultFragment.resultAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun updateLive5DStoredResult(liveResult: LiveResult) {
        // Rows 4, 5 and 6 take the first, second and third prize. Rows 10 to 12 show the first
        // prize with leading digits masked, for example "12345" gives "? 2345", "?? 345" and "???
        // 45".
        if (liveResult.storedResult.fiveD.firstPrize.isNotEmpty()) {
            if (this.live5d6dList[4].value.isEmpty()) {
                this.live5d6dList[4].value = liveResult.storedResult.fiveD.firstPrize
                runOnUiThread {
                    this.resultFragment.resultAdapter.notifyDataSetChanged()
                }
            }

            if (this.live5d6dList[10].value.isEmpty()) {
                // substring throws if the first prize is shorter than the number of digits being
                // masked. Rows 10 to 12 need it to be at least 3 characters.
                this.live5d6dList[10].value = "? ".plus(liveResult.storedResult.fiveD.firstPrize.substring(1))
                runOnUiThread {
                    this.resultFragment.resultAdapter.notifyDataSetChanged()
                }
            }

            if (this.live5d6dList[11].value.isEmpty()) {
                this.live5d6dList[11].value = "?? ".plus(liveResult.storedResult.fiveD.firstPrize.substring(2))
                runOnUiThread {
                    this.resultFragment.resultAdapter.notifyDataSetChanged()
                }
            }

            if (this.live5d6dList[12].value.isEmpty()) {
                this.live5d6dList[12].value = "??? ".plus(liveResult.storedResult.fiveD.firstPrize.substring(3))
                runOnUiThread {
                    this.resultFragment.resultAdapter.notifyDataSetChanged()
                }
            }
        }
        if (liveResult.storedResult.fiveD.secondPrize.isNotEmpty()) {
            if (this.live5d6dList[5].value.isEmpty()) {
                this.live5d6dList[5].value = liveResult.storedResult.fiveD.secondPrize
                runOnUiThread {
                    this.resultFragment.resultAdapter.notifyDataSetChanged()
                }
            }
        }

        if (liveResult.storedResult.fiveD.thirdPrize.isNotEmpty()) {
            if (this.live5d6dList[6].value.isEmpty()) {
                this.live5d6dList[6].value = liveResult.storedResult.fiveD.thirdPrize
                runOnUiThread {
                    this.resultFragment.resultAdapter.notifyDataSetChanged()
                }
            }
        }

    }

    private fun updateLive6D(liveResult: LiveResult) {
        // Row 15 being empty is the only guard, so the whole block runs once per list. The first
        // prize must be at least 5 characters, or substring throws.
        if (this.live5d6dList[15].value.isEmpty()) {
            this.live5d6dList[15].value = liveResult.storedResult.sixD.firstPrize
            this.live5d6dList[15].show = true

            // For "123456" this gives row 17 "? 23456", 18 "12345 ?", 20 "?? 3456", 21 "1234 ??",
            // 23 "??? 456", 24 "123 ???", 26 "???? 56" and 27 "12 ????". Rows 16, 19, 22 and 25
            // are not touched.
            this.live5d6dList[17].value = "? ".plus(liveResult.storedResult.sixD.firstPrize.substring(1))
            this.live5d6dList[17].show = true

            this.live5d6dList[18].value = liveResult.storedResult.sixD.firstPrize.substring(0,5).plus(" ?")
            this.live5d6dList[18].show = true

            this.live5d6dList[20].value = "?? ".plus(liveResult.storedResult.sixD.firstPrize.substring(2))
            this.live5d6dList[20].show = true

            this.live5d6dList[21].value = liveResult.storedResult.sixD.firstPrize.substring(0,4).plus(" ??")
            this.live5d6dList[21].show = true

            this.live5d6dList[23].value = "??? ".plus(liveResult.storedResult.sixD.firstPrize.substring(3))
            this.live5d6dList[23].show = true

            this.live5d6dList[24].value = liveResult.storedResult.sixD.firstPrize.substring(0,3).plus(" ???")
            this.live5d6dList[24].show = true

            this.live5d6dList[26].value = "???? ".plus(liveResult.storedResult.sixD.firstPrize.substring(4))
            this.live5d6dList[26].show = true

            this.live5d6dList[27].value = liveResult.storedResult.sixD.firstPrize.substring(0,2).plus(" ????")
            this.live5d6dList[27].show = true

            // The 6D rows are shown by fiveDFragment's adapter, unlike the 4D and 5D rows, which
            // refresh resultFragment's adapter.
            runOnUiThread {
                this.fiveDFragment.resultAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun updateLiveJackpotStoredResult(liveResult: LiveResult) {
        // This uses the same placeholder matching as the 4D special and consolation prizes. A row
        // waiting for a result holds a single character, and rows that are already filled are
        // skipped.
        for (result in liveResult.storedResult.jackpot.specialPrize) {
            var index = -1
            val iterator = this.liveJackpotList.listIterator(this.liveJackpotList.size)
            while (iterator.hasPrevious()) {
                val serverValue = iterator.previous().value
                if (serverValue == result[0].toString()) {
                    index = iterator.nextIndex()
                    break
                }
            }
            if (index != -1 && this.liveJackpotList[index].value.length < 2) {
                this.liveJackpotList[index].value = result
                runOnUiThread { }
            }
        }
        for (result in liveResult.storedResult.jackpot.consolationPrize) {
            var pos = -1
            val iterator = this.liveJackpotList.listIterator(this.liveJackpotList.size)
            while (iterator.hasPrevious()) {
                val serverValue = iterator.previous().value
                if (serverValue == result[0].toString()) {
                    pos = iterator.nextIndex()
                    break
                }
            }
            if (pos != -1 && this.liveJackpotList[pos].value.length < 2) {
                this.liveJackpotList[pos].value = result
                runOnUiThread { }
            }
        }
        // Rows 3, 4 and 5 of the jackpot list take the first, second and third prize, each only
        // while empty.
        if (liveResult.storedResult.jackpot.firstPrize.isNotEmpty() && this.liveJackpotList[3].value.isEmpty()) {
            this.liveJackpotList[3].value = liveResult.storedResult.jackpot.firstPrize
            runOnUiThread { }
        }

        if (liveResult.storedResult.jackpot.secondPrize.isNotEmpty() && this.liveJackpotList[4].value.isEmpty()) {
            this.liveJackpotList[4].value = liveResult.storedResult.jackpot.secondPrize
            runOnUiThread { }

        }

        if (liveResult.storedResult.jackpot.thirdPrize.isNotEmpty() && this.liveJackpotList[5].value.isEmpty()) {
            this.liveJackpotList[5].value = liveResult.storedResult.jackpot.thirdPrize
            runOnUiThread { }

        }

    }

    var live4dList: MutableList<ResultListObject> = mutableListOf()
    var live5d6dList: MutableList<ResultListObject> = mutableListOf()
    var liveJackpotList: MutableList<ResultListObject> = mutableListOf()

    fun doBindService() {
        Log.d("service", "binding")
        // mIsBound stops a second bindService call while a binding is held. The binding goes
        // through applicationContext, so unbinding must use the same context and connection.
        if(!mIsBound) {
            val bindIntent = Intent(applicationContext, VietnamSocketIOConnection::class.java)
            // BIND_AUTO_CREATE starts the service if it is not already running.
            applicationContext.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE)
            mIsBound = true
        }
    }
    private fun doUnbindService(){
        Log.d("service", "unbind")
        // Guarded because unbindService throws IllegalArgumentException for a connection that is
        // not bound.
        if(mIsBound) {
            applicationContext.unbindService(mConnection)
            mIsBound = false
        }

    }
}

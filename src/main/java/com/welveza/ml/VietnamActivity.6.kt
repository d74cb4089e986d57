package com.welveza.ml

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.models.LottoResult
import com.welveza.ml.models.ResultListObject
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Each init method appends to its list and never clears it, so calling one twice duplicates every
 * row.
 */
class VietnamActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener, On6DDoneListener,
    OnFragmentFinishLoad {

    /**
     * Must be assigned before init4d or init5d6d runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var resultResponse: LottoResult.LottoResultResponse

    private val replay4dList = ArrayList<ResultListObject>()
    private val live4dList = ArrayList<ResultListObject>()
    private val empty5d6dList = ArrayList<ResultListObject>()
    private val replay5d6dList = ArrayList<ResultListObject>()
    /**
     * initLive4d reads keys 0 to 22 from this map and throws if any is missing.
     */
    private val mapNtoA = mutableMapOf<Int, String>()

    private fun init4d() {
        // instantiate date formatter to replace date text with proper format
        val sdfDate = SimpleDateFormat("dd/MM/yyyy EEEE", Locale.UK)
        findViewById<TextView>(R.id.actualDate).text = sdfDate.format(resultResponse.fourD.date)
        findViewById<TextView>(R.id.entry).text = resultResponse.entry
        replay4dList.add(ResultListObject("1st Prize", true))
        replay4dList.add(ResultListObject("2nd Prize", true))
        replay4dList.add(ResultListObject("3rd Prize", true))
        replay4dList.add(ResultListObject(resultResponse.fourD.firstPrize, true))
        replay4dList.add(ResultListObject(resultResponse.fourD.secondPrize, true))
        replay4dList.add(ResultListObject(resultResponse.fourD.thirdPrize, true))
        replay4dList.add(ResultListObject("Special Prize", true))
        // Throws if the special prize list or any entry in it is null.
        for (specialPrize in resultResponse.fourD.specialPrize!!) {
            replay4dList.add(ResultListObject(specialPrize!!, true))
        }
        // This puts a blank before the last prize, and the next line adds one after it, so the
        // last prize sits between two blanks. Thirteen prizes become fifteen entries. If the list
        // is empty, the blank goes in front of the "Special Prize" header.
        replay4dList.add(replay4dList.size - 1, ResultListObject("", true))
        replay4dList.add(replay4dList.size, ResultListObject("", true))
        replay4dList.add(ResultListObject("Consolation Prize", true))
        for (specialPrize in resultResponse.fourD.consolationPrize!!) {
            replay4dList.add(ResultListObject(specialPrize!!, true))
        }
        // Same padding as above. Ten consolation prizes become twelve entries.
        replay4dList.add(replay4dList.size - 1, ResultListObject("", true))
        replay4dList.add(replay4dList.size, ResultListObject("", true))
        // populate zodiac stuffs
        replay4dList.add(ResultListObject("Zodiac", true))
        replay4dList.add(ResultListObject(resultResponse.zodiac.firstPrize, true))
    }

    private fun initLive4d() {
        live4dList.add(ResultListObject("1st Prize", true))
        live4dList.add(ResultListObject("2nd Prize", true))
        live4dList.add(ResultListObject("3rd Prize", true))
        live4dList.add(ResultListObject("", true))
        live4dList.add(ResultListObject("", true))
        live4dList.add(ResultListObject("", true))
        live4dList.add(ResultListObject("Special Prize", true))
        // Keys 0 to 12 fill the thirteen special slots, and keys 13 to 22 fill the ten consolation
        // slots.
        for (i in 0..12) {
            live4dList.add(ResultListObject(mapNtoA[i]!!, true))
        }
        // The live list gets the same blank padding as the replay list, so both lists end up the
        // same length.
        live4dList.add(live4dList.size - 1, ResultListObject("", true))
        live4dList.add(live4dList.size, ResultListObject("", true))
        live4dList.add(ResultListObject("Consolation Prize", true))
        for (i in 13..22) {
            live4dList.add(ResultListObject(mapNtoA[i]!!, true))
        }
        live4dList.add(live4dList.size - 1, ResultListObject("", true))
        live4dList.add(live4dList.size, ResultListObject("", true))
    }

    private fun initEmpty5d6d() {
        /* create empty control for 5d */
        empty5d6dList.add(ResultListObject("5D", true))
        empty5d6dList.add(ResultListObject("1st Prize", true))
        empty5d6dList.add(ResultListObject("2nd Prize", true))
        empty5d6dList.add(ResultListObject("3rd Prize", true))
        empty5d6dList.add(ResultListObject("", true))
        empty5d6dList.add(ResultListObject("", true))
        empty5d6dList.add(ResultListObject("", true))
        empty5d6dList.add(ResultListObject("4th Prize", true))
        empty5d6dList.add(ResultListObject("5th Prize", true))
        empty5d6dList.add(ResultListObject("6th Prize", true))
        empty5d6dList.add(ResultListObject("", true))
        empty5d6dList.add(ResultListObject("", true))
        empty5d6dList.add(ResultListObject("", true))

        /* create empty control for 6d */
        empty5d6dList.add(ResultListObject("6D", true))
        empty5d6dList.add(ResultListObject("1st Prize", true))
        empty5d6dList.add(ResultListObject("", true))
        empty5d6dList.add(ResultListObject("2nd Prize", true))
        empty5d6dList.add(ResultListObject("", true))
        empty5d6dList.add(ResultListObject("", true))
        empty5d6dList.add(ResultListObject("3rd Prize", true))
        empty5d6dList.add(ResultListObject("", true))
        empty5d6dList.add(ResultListObject("", true))
        empty5d6dList.add(ResultListObject("4th Prize", true))
        empty5d6dList.add(ResultListObject("", true))
        empty5d6dList.add(ResultListObject("", true))
        empty5d6dList.add(ResultListObject("5th Prize", true))
        empty5d6dList.add(ResultListObject("", true))
        empty5d6dList.add(ResultListObject("", true))
    }

    private fun init5d6d() {
        /* fill 5d rows from the response */
        replay5d6dList.add(ResultListObject("5D", true))
        replay5d6dList.add(ResultListObject("1st Prize", true))
        replay5d6dList.add(ResultListObject("2nd Prize", true))
        replay5d6dList.add(ResultListObject("3rd Prize", true))
        replay5d6dList.add(ResultListObject(resultResponse.fiveD.firstPrize, true))
        replay5d6dList.add(ResultListObject(resultResponse.fiveD.secondPrize, true))
        replay5d6dList.add(ResultListObject(resultResponse.fiveD.thirdPrize, true))
        replay5d6dList.add(ResultListObject("4th Prize", true))
        replay5d6dList.add(ResultListObject("5th Prize", true))
        replay5d6dList.add(ResultListObject("6th Prize", true))
        // The 1st prize needs at least three characters, or substring throws. For "12345" these
        // rows read "? 2345", "?? 345" and "??? 45".
        replay5d6dList.add(ResultListObject("? ${resultResponse.fiveD.firstPrize.substring(1)}", true))
        replay5d6dList.add(ResultListObject("?? ${resultResponse.fiveD.firstPrize.substring(2)}", true))
        replay5d6dList.add(ResultListObject("??? ${resultResponse.fiveD.firstPrize.substring(3)}", true))

        /* fill 6d rows, lower prizes derived from the 1st prize number */
        replay5d6dList.add(ResultListObject("6D", true))
        replay5d6dList.add(ResultListObject("1st Prize", true))
        replay5d6dList.add(ResultListObject(resultResponse.sixD.firstPrize, true))
        replay5d6dList.add(ResultListObject("2nd Prize", true))
        // The 1st prize needs at least five characters for substring(0, 5). For "123456" the 2nd
        // prize rows read "12345 ?" and "? 23456", and each lower prize masks one more digit from
        // each end.
        replay5d6dList.add(ResultListObject("${resultResponse.sixD.firstPrize.substring(0, 5)} ?", true))
        replay5d6dList.add(ResultListObject("? ${resultResponse.sixD.firstPrize.substring(1)}", true))
        replay5d6dList.add(ResultListObject("3rd Prize", true))
        replay5d6dList.add(ResultListObject("${resultResponse.sixD.firstPrize.substring(0, 4)} ??", true))
        replay5d6dList.add(ResultListObject("?? ${resultResponse.sixD.firstPrize.substring(2)}", true))
        replay5d6dList.add(ResultListObject("4th Prize", true))
        replay5d6dList.add(ResultListObject("${resultResponse.sixD.firstPrize.substring(0, 3)} ???", true))
        replay5d6dList.add(ResultListObject("??? ${resultResponse.sixD.firstPrize.substring(3)}", true))
        replay5d6dList.add(ResultListObject("5th Prize", true))
        replay5d6dList.add(ResultListObject("${resultResponse.sixD.firstPrize.substring(0, 2)} ????", true))
        replay5d6dList.add(ResultListObject("???? ${resultResponse.sixD.firstPrize.substring(4)}", true))
    }
}

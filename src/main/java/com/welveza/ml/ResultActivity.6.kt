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
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

class ResultActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener,
    On6DDoneListener,
    OnFragmentFinishLoad {

    /**
     * Must be set before init4d or init5d6d runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var resultResponse: LottoResult.LottoResultResponse

    /**
     * Each init function appends without clearing, so calling one twice duplicates every cell in
     * its list.
     */
    private var replay4dList: MutableList<ResultListObject> = ArrayList()
    private var live4dList: MutableList<ResultListObject> = ArrayList()
    private var empty5d6dList: MutableList<ResultListObject> = ArrayList()
    private var replay5d6dList: MutableList<ResultListObject> = ArrayList()

    private var mapNtoA: MutableMap<Int, String> = LinkedHashMap()

    private fun init4d() {
        // Locale.UK gives English weekday names whatever the device locale is.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy EEEE", Locale.UK)
        findViewById<TextView>(R.id.actualDate).text =
            dateFormat.format(resultResponse.fourD.date)
        findViewById<TextView>(R.id.entry).text = resultResponse.entry


        replay4dList.add(ResultListObject("1st Prize", true))
        replay4dList.add(ResultListObject("2nd Prize", true))
        replay4dList.add(ResultListObject("3rd Prize", true))
        replay4dList.add(ResultListObject(resultResponse.fourD.firstPrize, true))
        replay4dList.add(ResultListObject(resultResponse.fourD.secondPrize, true))
        replay4dList.add(ResultListObject(resultResponse.fourD.thirdPrize, true))
        replay4dList.add(ResultListObject("Special Prize", true))
        // If specialPrize is empty, the blank inserted at size - 1 lands before the "Special
        // Prize" header instead of before an entry.
        resultResponse.fourD.specialPrize.forEach { replay4dList.add(ResultListObject(it, true)) }
        // Blank cells around the last entry to fill out the grid
        replay4dList.add(replay4dList.size - 1, ResultListObject("", true))
        replay4dList.add(replay4dList.size, ResultListObject("", true))
        replay4dList.add(ResultListObject("Consolation Prize", true))
        resultResponse.fourD.consolationPrize.forEach { replay4dList.add(ResultListObject(it,
            true)) }
        // Same padding for consolation prizes: ten entries, for example, become twelve cells with
        // the tenth between the two blanks.
        replay4dList.add(replay4dList.size - 1, ResultListObject("", true))
        replay4dList.add(replay4dList.size, ResultListObject("", true))
        replay4dList.add(ResultListObject("Zodiac", true))
        replay4dList.add(ResultListObject(resultResponse.zodiac.firstPrize, true))
    }

    /**
     * Same cell layout as init4d without the Zodiac row, with mapNtoA values in place of the
     * response numbers.
     */
    private fun initLive4d() {
        findViewById<TextView>(R.id.actualDate).text = ""

        findViewById<TextView>(R.id.entry).text = ""
        live4dList.add(ResultListObject("1st Prize", true))
        live4dList.add(ResultListObject("2nd Prize", true))
        live4dList.add(ResultListObject("3rd Prize", true))
        live4dList.add(ResultListObject("", true))
        live4dList.add(ResultListObject("", true))
        live4dList.add(ResultListObject("", true))
        live4dList.add(ResultListObject("Special Prize", true))
        for (x in 0..12) {
            // mapNtoA must hold every key from 0 to 22, or !! throws NullPointerException. Keys
            // 0..12 fill the special prizes and 13..22 the consolation prizes.
            live4dList.add(ResultListObject(mapNtoA[x]!!, true))
        }
        // With the fixed 13 specials this gives 15 cells: entries 1 to 12, a blank, entry 13, a
        // blank.
        live4dList.add(live4dList.size - 1, ResultListObject("", true))
        live4dList.add(live4dList.size, ResultListObject("", true))
        live4dList.add(ResultListObject("Consolation Prize", true))
        for (x in 13..22) {
            live4dList.add(ResultListObject(mapNtoA[x]!!, true))
        }
        live4dList.add(live4dList.size - 1, ResultListObject("", true))
        live4dList.add(live4dList.size, ResultListObject("", true))
    }

    /**
     * Same length and order as replay5d6dList (13 cells for 5D, 15 for 6D), with blanks where the
     * values go, so each label keeps its position.
     */
    private fun initEmpty5d6d() {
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
        // Drops leading digits of the 5D first prize: "12345" gives "? 2345", "?? 345" and "???
        // 45". fiveD.firstPrize needs at least 3 characters, or substring throws.
        replay5d6dList.add(ResultListObject("? ${resultResponse.fiveD.firstPrize.substring(1)}",
            true))
        replay5d6dList.add(ResultListObject("?? ${resultResponse.fiveD.firstPrize.substring(2)}",
            true))
        replay5d6dList.add(ResultListObject("??? ${resultResponse.fiveD.firstPrize.substring(3)}",
            true))
        replay5d6dList.add(ResultListObject("6D", true))
        replay5d6dList.add(ResultListObject("1st Prize", true))
        replay5d6dList.add(ResultListObject(resultResponse.sixD.firstPrize, true))
        replay5d6dList.add(ResultListObject("2nd Prize", true))
        // Each 6D prize pairs a prefix and a suffix of the first prize. For "123456", 2nd prize is
        // "12345 ?" and "? 23456", and 5th prize is "12 ????" and "???? 56". sixD.firstPrize needs
        // at least 5 characters, or substring(0, 5) throws.
        replay5d6dList.add(ResultListObject("${resultResponse.sixD.firstPrize.substring(0, 5)} ?",
            true))
        replay5d6dList.add(ResultListObject("? ${resultResponse.sixD.firstPrize.substring(1)}",
            true))
        replay5d6dList.add(ResultListObject("3rd Prize", true))
        replay5d6dList.add(ResultListObject("${resultResponse.sixD.firstPrize.substring(0,
            4)} ??", true))
        replay5d6dList.add(ResultListObject("?? ${resultResponse.sixD.firstPrize.substring(2)}",
            true))
        replay5d6dList.add(ResultListObject("4th Prize", true))
        replay5d6dList.add(ResultListObject("${resultResponse.sixD.firstPrize.substring(0,
            3)} ???", true))
        replay5d6dList.add(ResultListObject("??? ${resultResponse.sixD.firstPrize.substring(3)}",
            true))
        replay5d6dList.add(ResultListObject("5th Prize", true))
        replay5d6dList.add(ResultListObject("${resultResponse.sixD.firstPrize.substring(0,
            2)} ????", true))
        replay5d6dList.add(ResultListObject("???? ${resultResponse.sixD.firstPrize.substring(4)}",
            true))
    }
}

package com.welveza.ml

import android.graphics.Color
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.models.LottoResult
import com.welveza.ml.models.ResultListObject
import java.util.Date

class ResultActivity : AppCompatActivity(),
    On4DDoneListener,
    On5DDoneListener,
    On6DDoneListener,
    OnFragmentFinishLoad {
    companion object {
        const val TAG_BUNDLE_CATEGORY = "category"
        const val FLAG_SHOW_ALL =1
        const val FLAG_FILTER_PER_LOCATION=2
    }
    enum class Filter{
        FILTER_M,FILTER_S,FILTER_T,FLAG_FILTER_L1S1_VISIBLE,SOON
    }

    enum class Category {
        C_4D,
        C_5D,
        C_6D,
        C_FILTER_BTN_1,
        C_FILTER_BTN_2,
    }

    private var empty4dList: MutableList<ResultListObject> = mutableListOf()
    private var replay4dList: MutableList<ResultListObject> = mutableListOf()
    private var live4dList: MutableList<ResultListObject> = mutableListOf()

    private var empty5d6dList: MutableList<ResultListObject> = mutableListOf()
    private var replay5d6dList: MutableList<ResultListObject> = mutableListOf()
    private var live5d6dList: MutableList<ResultListObject> = mutableListOf()

    private var replayJackpotList: MutableList<ResultListObject> = mutableListOf()
    private var mapNtoA: MutableMap<Int, String> = mutableMapOf()

    var isLive = false
    lateinit var resultFragment: ResultFragment
    lateinit var fiveDFragment: FiveDFragment
    lateinit var currentDate: Date
    lateinit var resultResponse: LottoResult.LottoResultResponse

    fun setupJackpotText() {
        findViewById<TextView>(R.id.jackpotTextView).text = "${formatPrice(resultResponse.jackpotPool)}"
        if (resultResponse.jackpot != null) {
            findViewById<TextView>(R.id.jackpotTextView2).text = "${formatBonus(resultResponse.jackpot)}"
            findViewById<TextView>(R.id.jackpotTextView3).text =
                "${formatBonusFormula(
                    resultResponse.jackpot,
                    resultResponse.jackpotPool
                )}"
        } else {
            // Cleared so jackpot text from an earlier response doesn't linger when this response
            // has no jackpot.
            findViewById<TextView>(R.id.jackpotTextView2).text = ""
            findViewById<TextView>(R.id.jackpotTextView3).text = ""
        }
    }

    fun initEmptyAdapter() {

        initEmpty4d()
        initEmpty5d6d()
        initLive4d()
        initLive5d6d()

        val tabs2 = findViewById<TabLayout>(R.id.tabLayout)
        val tab2 = LayoutInflater.from(tabs2.context).inflate(R.layout.image_tab, null) as ImageView
        resultFragment = ResultFragment.newInstance(true)
        fiveDFragment = FiveDFragment.newInstance(true)
        findViewById<TextView>(R.id.jackpotTextView).text = ""
        findViewById<TextView>(R.id.jackpotTextView2).text = ""
        findViewById<TextView>(R.id.jackpotTextView3).text = ""

        setupViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"))

        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.customView = tab2

        findViewById<LinearLayout>(R.id.progress_container).visibility = View.GONE

    }

    fun initAdapter() {
        init4d()
        init5d6d()
        initLive4d()
        initLive5d6d()

        initEmpty4d()
        initEmpty5d6d()
        setupJackpotText()

        val tabs2 = findViewById<TabLayout>(R.id.tabLayout)
        val tab2 = LayoutInflater.from(tabs2.context).inflate(R.layout.image_tab, null) as ImageView
        resultFragment = ResultFragment.newInstance()
        fiveDFragment = FiveDFragment.newInstance()


        setupViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"))

        // Must come after setupWithViewPager, which rebuilds the tabs and would drop a custom view
        // set earlier. The !! throws if the pager produced no tabs.
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.customView = tab2

        findViewById<LinearLayout>(R.id.progress_container).visibility = View.GONE

        if (!isLive) {
            resultFragment.onUpdate(true)
            fiveDFragment.onUpdate(true)
        } else {
            resultFragment.onUpdate(false)
            fiveDFragment.onUpdate(false)
        }

    }

    fun refreshAdapter() {
        // Cleared first so init4d and init5d6d rebuild the replay lists instead of appending to
        // old rows. The live and empty lists are left as they are.
        replay4dList.clear()
        replay5d6dList.clear()
        replayJackpotList.clear()
        init4d()
        init5d6d()
        setupJackpotText()
        // Live lists are shown only while currentDate falls on the device's current day in its
        // local time zone. A live session viewing another date gets the replay lists. currentDate
        // must be set before this, or the lateinit read throws.
        if (isLive && DateUtils.isToday(currentDate.time)) {
            resultFragment.resultAdapter.resultList = live4dList
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.resultList = live5d6dList
            fiveDFragment.resultAdapter.notifyDataSetChanged()
        } else {
            resultFragment.resultAdapter.resultList = replay4dList
            resultFragment.removeSpecialForRunner()
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.resultList = replay5d6dList
            fiveDFragment.resultAdapter.notifyDataSetChanged()
            resultFragment.onUpdate(true)
            fiveDFragment.onUpdate(true)
        }


        // Runs after the branch above. When live but not today, the fragments get onUpdate(true)
        // and then onUpdate(false), so false is what stays.
        if (isLive) {
            resultFragment.onUpdate(false)
            fiveDFragment.onUpdate(false)
        }

        resultFragment.placeholder(false)
        fiveDFragment.placeholder(false)

        findViewById<LinearLayout>(R.id.progress_container).visibility = View.GONE
    }

    /**
     * Shows the placeholder lists with blank jackpot text. The exception is a live session on
     * today's date, which keeps the live lists.
     */
    fun refreshEmptyAdapter() {
        if (isLive && DateUtils.isToday(currentDate.time)) {
            resultFragment.resultAdapter.resultList = live4dList
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.resultList = live5d6dList
            fiveDFragment.resultAdapter.notifyDataSetChanged()
        } else {
            resultFragment.resultAdapter.resultList = empty4dList
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.resultList = empty5d6dList
            fiveDFragment.resultAdapter.notifyDataSetChanged()
        }
        resultFragment.onUpdate(false)
        fiveDFragment.onUpdate(false)
        resultFragment.placeholder(true)
        fiveDFragment.placeholder(true)
        findViewById<TextView>(R.id.jackpotTextView).text = ""
        findViewById<TextView>(R.id.jackpotTextView2).text = ""
        findViewById<TextView>(R.id.jackpotTextView3).text = ""
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.GONE
    }

    /**
     * Keys 0..22 give letters A..W. initEmpty4d reads 0..12 for the special rows and 13..22 for
     * consolation, so all 23 keys must exist.
     */
    private fun addToMapListNtoA() {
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
    }


    /**
     * Builds the 4D placeholder rows, 37 in all: six header rows, Special Prize with A-M at 7..21,
     * Consolation Prize with N-W at 22..34, then Zodiac and one blank. It appends without
     * clearing, so each call adds another 37 rows.
     */
    private fun initEmpty4d() {
        empty4dList.add(ResultListObject("1st Prize", true))  //0
        empty4dList.add(ResultListObject("2nd Prize", true))  //1
        empty4dList.add(ResultListObject("3rd Prize", true))  //2
        empty4dList.add(ResultListObject("", true))  //3
        empty4dList.add(ResultListObject("", true))   //4
        empty4dList.add(ResultListObject("", true))  //5

        empty4dList.add(ResultListObject("Special Prize", true))  //6
        // addToMapListNtoA must have run first; any missing key makes the !! throw.
        for (i in 0..12) {
            empty4dList.add(ResultListObject(mapNtoA[i]!!, true))
        } //A-M

        // Inserts a blank before M (index 19) and another after it, giving L, blank, M, blank at
        // 18..21.
        empty4dList.add(empty4dList.size - 1, ResultListObject("", true))
        empty4dList.add(empty4dList.size, ResultListObject("", true))
        empty4dList.add(ResultListObject("Consolation Prize", true))
        for (i in 13..22) {
            empty4dList.add(ResultListObject(mapNtoA[i]!!, true))
        } //N-W

        // Same padding for the consolation block: V, blank, W, blank at 31..34.
        empty4dList.add(empty4dList.size - 1, ResultListObject("", true))
        empty4dList.add(empty4dList.size, ResultListObject("", true))

        empty4dList.add(ResultListObject("Zodiac", true))
        empty4dList.add(ResultListObject("", true))
    }

}

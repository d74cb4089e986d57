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

class VietnamActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener, On6DDoneListener, OnFragmentFinishLoad {
    private val empty4dList: MutableList<ResultListObject> = arrayListOf()
    private val replay4dList: MutableList<ResultListObject> = arrayListOf()
    private val live4dList: MutableList<ResultListObject> = arrayListOf()

    private val empty5d6dList: MutableList<ResultListObject> = arrayListOf()
    private val replay5d6dList: MutableList<ResultListObject> = arrayListOf()
    private val live5d6dList: MutableList<ResultListObject> = arrayListOf()

    private val replayJackpotList: MutableList<ResultListObject> = arrayListOf()

    private lateinit var resultFragment: VietnamFragment
    private lateinit var fiveDFragment: VietnamFiveDFragment

    lateinit var resultResponse: LottoResult.LottoResultResponse
    lateinit var currentDate: Date

    var isLive: Boolean = false


    private var mapNtoA: MutableMap<Int, String> = LinkedHashMap()


    fun setupJackpotText() {
        findViewById<TextView>(R.id.jackpotTextView).text = formatPrice(resultResponse.jackpotPool)
        // With no jackpot, both bonus lines are blanked so text from an earlier response does not
        // stay on screen.
        resultResponse.jackpot?.let {
            findViewById<TextView>(R.id.jackpotTextView2).text = formatBonus(it)
            findViewById<TextView>(R.id.jackpotTextView3).text = formatBonusFormula(it, resultResponse.jackpotPool)
        } ?: run {
            findViewById<TextView>(R.id.jackpotTextView2).text = ""
            findViewById<TextView>(R.id.jackpotTextView3).text = ""
        }
    }

    fun initEmptyAdapter() {
        initEmpty4d()
        initEmpty5d6d()
        initLive4d()
        initLive5d6d()

        val tab: ImageView = LayoutInflater.from(findViewById<TabLayout>(R.id.tabLayout).context).inflate(R.layout.v_image_tab, null) as ImageView
        resultFragment = VietnamFragment.newInstance(true)
        fiveDFragment = VietnamFiveDFragment.newInstance(true)
        findViewById<TextView>(R.id.jackpotTextView).text = ""
        findViewById<TextView>(R.id.jackpotTextView2).text = ""
        findViewById<TextView>(R.id.jackpotTextView3).text = ""

        // The pager gets its adapter here before setupWithViewPager reads it to create the tabs.
        setupViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // The same color is used for both states, so selected and unselected tab text look alike.
        findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"))
        // getTabAt(0) only returns a tab after setupWithViewPager has built the tabs from the
        // pager's adapter, so this line must stay after that call.
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.customView = tab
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

        val tab: ImageView = LayoutInflater.from(findViewById<TabLayout>(R.id.tabLayout).context).inflate(R.layout.v_image_tab, null) as ImageView
        resultFragment = VietnamFragment.newInstance()
        fiveDFragment = VietnamFiveDFragment.newInstance()

        setupViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"))
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.customView = tab
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.GONE

        if (!isLive) {
            resultFragment.onUpdate(true)
            fiveDFragment.onUpdate(true)
        }else {
            resultFragment.onUpdate(false)
            fiveDFragment.onUpdate(false)
        }
    }

    /**
     * Either initAdapter or initEmptyAdapter must have run first, because both fragments are
     * lateinit and are only assigned there.
     */
    fun refreshAdapter() {
        // These lists are emptied before init4d and init5d6d run, so each refresh starts from no
        // rows.
        replay4dList.clear()
        replay5d6dList.clear()
        replayJackpotList.clear()

        init4d()
        init5d6d()
        setupJackpotText()

        // The replay lists are shown unless the screen is live and currentDate is today.
        // currentDate must be set before this runs, or the lateinit access throws.
        if (!isLive || !DateUtils.isToday(currentDate.time)) {
            resultFragment.resultAdapter.setResultList(replay4dList)
            resultFragment.removeSpecialForRunner()
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.setResultList(replay5d6dList)
            fiveDFragment.resultAdapter.notifyDataSetChanged()
            resultFragment.onUpdate(true)
            fiveDFragment.onUpdate(true)
        }else {
            resultFragment.resultAdapter.setResultList(live4dList)
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.setResultList(live5d6dList)
            fiveDFragment.resultAdapter.notifyDataSetChanged()
        }


        // For a live date that is not today, this runs after the onUpdate(true) above, so false is
        // the last value the fragments receive.
        if (isLive) {
            resultFragment.onUpdate(false)
            fiveDFragment.onUpdate(false)
        }

        resultFragment.placeholder(false)
        fiveDFragment.placeholder(false)
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.GONE
    }

    fun refreshEmptyAdapter() {
        if (!isLive || !DateUtils.isToday(currentDate.time)) {
            resultFragment.resultAdapter.setResultList(empty4dList)
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.setResultList(empty5d6dList)
            fiveDFragment.resultAdapter.notifyDataSetChanged()
        }else {
            resultFragment.resultAdapter.setResultList(live4dList)
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.setResultList(live5d6dList)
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

    private fun initEmpty4d() {
        // 1st,2nd,3rd
        empty4dList.add(ResultListObject("1st Prize", true))
        empty4dList.add(ResultListObject("2nd Prize", true))
        empty4dList.add(ResultListObject("3rd Prize", true))


        // Three blank cells follow the three prize headers.
        for (i in 0..2) {
            empty4dList.add(ResultListObject("", true))
        }

        // special
        empty4dList.add(ResultListObject("Special Prize", true))

        // mapNtoA must hold every key from 0 to 22, or the !! throws. Keys 0..12 give the 13
        // special-prize cells.
        for (i in 0..12) {
            val cur = mapNtoA[i]
            empty4dList.add(ResultListObject(cur!!, true))
        }
        // This puts a blank before the last special entry and then appends one after it, so the 13
        // entries fill 15 cells.
        empty4dList.add(empty4dList.size-1, ResultListObject("", true))
        empty4dList.add(empty4dList.size, ResultListObject("", true))


        // consolation
        empty4dList.add(ResultListObject("Consolation Prize", true))
        // Keys 13..22 give 10 consolation entries. With the two blanks added below, they fill 12
        // cells.
        for (i in 13..22) {
            val cur = mapNtoA[i]
            empty4dList.add(ResultListObject(cur!!, true))
        }

        empty4dList.add(empty4dList.size-1, ResultListObject("", true))
        empty4dList.add(empty4dList.size, ResultListObject("", true))

        // zodiac
        empty4dList.add(ResultListObject("Zodiac", true))
        empty4dList.add(ResultListObject("", true))

    }

}

package com.welveza.ml

import android.app.DatePickerDialog
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.welveza.ml.adapters.VietnamShufflerPagerAdapter
import com.welveza.ml.classes.CustomViewPager
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.models.LiveResult
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class VietnamActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener, On6DDoneListener, OnFragmentFinishLoad {
    /**
     * Locale.UK keeps the full weekday name in English whatever the device locale.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy EEEE", Locale.UK)

    lateinit var currentDate: Date
    lateinit var currentPrize: String
    private val displayMetrics = DisplayMetrics()

    private var isLive: Boolean = false
    private var isStatic: Boolean = false

    private lateinit var datePicker: DatePickerDialog

    private lateinit var resultFragment: VietnamFragment
    private lateinit var fiveDFragment: VietnamFiveDFragment

    private lateinit var shuffler4DFragment: VietnamShuffler4DFragment
    private lateinit var shuffler5DFragment: VietnamShuffler5DFragment
    private lateinit var shuffler6DFragment: VietnamShuffler6DFragment
    private lateinit var shufflerPagerAdapter: VietnamShufflerPagerAdapter

    private fun setupDate() {
        val c = Calendar.getInstance(TimeZone.getDefault())
        val hours = c.get(Calendar.HOUR_OF_DAY)
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        // Results for today are only shown from 19:00 on; before that, start on yesterday
        if (hours >= 19) {
            currentDate = c.time
        } else {
            // add() rolls across month and year, so 10:00 on 1 January starts on 31 December of
            // the previous year.
            c.add(Calendar.DAY_OF_YEAR, -1)
            currentDate = c.time
        }
        // The picker opens on today's calendar date (year, month and day are read before the 19:00
        // step-back), not necessarily on currentDate.
        datePicker = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            if (!isLive && !isStatic) killShuffler()
            val newDate = Calendar.getInstance()
            // set() changes only the date fields, so newDate keeps the current time of day; the
            // isToday and after(Date()) checks below compare against that.
            newDate.set(year, monthOfYear, dayOfMonth)
            currentDate = newDate.time
            refreshResult()
            if (DateUtils.isToday(currentDate.time)) {
                if (::resultFragment.isInitialized) resultFragment.onUpdate(false)
                if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(false)
            } else {
                if (::resultFragment.isInitialized) resultFragment.onUpdate(true)
                if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(true)
            }
            findViewById<TextView>(R.id.dateTextView).text = dateFormat.format(currentDate)
            // The right button is shown only for a past day; on today or a later date it is
            // hidden, so stepping forward stops at today.
            if (!DateUtils.isToday(currentDate.time) && currentDate.after(Date()).not()) {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
            } else {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.GONE
            }
        }, year, month, day)
        val picker = datePicker.datePicker
        // This caps the picker at the current moment, so future days can't be chosen.
        picker.maxDate = System.currentTimeMillis()
        findViewById<TextView>(R.id.dateTextView).text = dateFormat.format(currentDate)
        findViewById<TextView>(R.id.dateTextView).setOnClickListener {
            datePicker.show()
        }
        findViewById<ImageButton>(R.id.leftButton).setOnClickListener {
            if (!isLive && !isStatic) killShuffler()
            val newDate = Calendar.getInstance(TimeZone.getDefault())
            newDate.time = currentDate
            newDate.add(Calendar.DAY_OF_MONTH, -1)
            currentDate = newDate.time
            refreshResult()
            if (DateUtils.isToday(currentDate.time)) {
                if (::resultFragment.isInitialized) resultFragment.onUpdate(false)
                if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(false)
            } else if (isLive) {
                if (::resultFragment.isInitialized) resultFragment.onUpdate(false)
                if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(false)
            } else {
                if (::resultFragment.isInitialized) resultFragment.onUpdate(true)
                if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(true)
            }
            findViewById<TextView>(R.id.dateTextView).text = dateFormat.format(currentDate)
            if (!DateUtils.isToday(currentDate.time) && currentDate.after(Date()).not()) {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
            } else {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.GONE
            }
        }
        // The button starts hidden; it appears only after a navigation lands on a past day.
        findViewById<ImageButton>(R.id.rightButton).visibility = View.GONE
        findViewById<ImageButton>(R.id.rightButton).setOnClickListener {
            if (!isLive && !isStatic) killShuffler()
            val newDate = Calendar.getInstance(TimeZone.getDefault())
            newDate.time = currentDate
            newDate.add(Calendar.DAY_OF_MONTH, 1)
            currentDate = newDate.time
            refreshResult()
            if (DateUtils.isToday(currentDate.time)) {
                if (::resultFragment.isInitialized) resultFragment.onUpdate(false)
                if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(false)
            } else if (isLive) {
                if (::resultFragment.isInitialized) resultFragment.onUpdate(false)
                if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(false)
            } else {
                if (::resultFragment.isInitialized) resultFragment.onUpdate(true)
                if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(true)
            }
            findViewById<TextView>(R.id.dateTextView).text = dateFormat.format(currentDate)
            if (!DateUtils.isToday(currentDate.time) && currentDate.after(Date()).not()) {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
            } else {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.GONE
            }
        }
    }

    private fun initShuffler(liveResult: LiveResult, progress: Int) {
        initLottie()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (displayMetrics.widthPixels * (148f / 90f)).toInt())
        // Only "jackpot" passes true; "6D" and every other game pass false.
        shuffler6DFragment = if (liveResult.gameName == "jackpot")
            VietnamShuffler6DFragment.newInstanceLive(progress, currentPrize, true, liveResult.selection)
        else
            VietnamShuffler6DFragment.newInstanceLive(progress, currentPrize, false, liveResult.selection)
        // View changes go through runOnUiThread while fragments and the adapter are built on the
        // calling thread; the posted blocks run in order, so the adapter is set before a page is
        // selected.
        runOnUiThread {
            findViewById<CustomViewPager>(R.id.shufflerViewPager).layoutParams = params
        }
        shuffler4DFragment = VietnamShuffler4DFragment.newInstanceLive(progress, currentPrize)
        shuffler5DFragment = VietnamShuffler5DFragment.newInstanceLive(progress, currentPrize, liveResult.selection)
        shufflerPagerAdapter = VietnamShufflerPagerAdapter(supportFragmentManager, findViewById<CustomViewPager>(R.id.shufflerViewPager))
        shufflerPagerAdapter.addFragment(VietnamShufflerABCFragment.newInstance(true))
        shufflerPagerAdapter.addFragment(shuffler4DFragment)
        shufflerPagerAdapter.addFragment(shuffler5DFragment)
        shufflerPagerAdapter.addFragment(shuffler6DFragment)
        shufflerPagerAdapter.addFragment(VietnamShuffler13ABCFragment.newInstance(true))
        shufflerPagerAdapter.addFragment(VietnamShufflerPlaceholderFragment.newInstance())
        runOnUiThread {
            findViewById<CustomViewPager>(R.id.shufflerViewPager).adapter = shufflerPagerAdapter
            // With six pages, a limit of 5 keeps every page alive whichever one is current.
            findViewById<CustomViewPager>(R.id.shufflerViewPager).offscreenPageLimit = 5
        }
        // Page indices follow the addFragment order: 0 ABC, 1 4D, 2 5D, 3 6D, 4 13ABC, 5
        // placeholder. First, second and third prize in 4D open page 4. An unmatched game name
        // leaves page 0.
        if (liveResult.gameName == "4D") {
            if (liveResult.selection == "first_prize" || liveResult.selection == "second_prize" || liveResult.selection == "third_prize") {
                runOnUiThread {
                    findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(4, false)
                }
            } else {
                runOnUiThread {
                    findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(1, false)
                }
            }
        } else if (liveResult.gameName == "5D") {
            runOnUiThread {
                findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(2, false)
            }
        } else if (liveResult.gameName == "6D" || liveResult.gameName == "jackpot") {
            runOnUiThread {
                findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(3, false)
            }
        }
        runOnUiThread {
            findViewById<CustomViewPager>(R.id.shufflerViewPager).disableScroll(true)
            findViewById<CustomViewPager>(R.id.shufflerViewPager).invalidate()
        }
    }

}

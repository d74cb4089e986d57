package com.welveza.ml

import android.app.DatePickerDialog
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.welveza.ml.adapters.ShufflerPagerAdapter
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

class ResultActivity : AppCompatActivity(),
    On4DDoneListener, On5DDoneListener, On6DDoneListener,
    OnFragmentFinishLoad {

    private lateinit var resultFragment : ResultFragment
    private lateinit var fiveDFragment: FiveDFragment
    var isLive: Boolean = false

    private val displayMetrics: DisplayMetrics = DisplayMetrics()
    lateinit var currentDate : Date
    /**
     * Locale.UK keeps the day name in English whatever the device's language.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy EEEE", Locale.UK)
    private lateinit var datePicker : DatePickerDialog
    private lateinit var shufflerPagerAdapter : ShufflerPagerAdapter
    private lateinit var shuffler6DFragment : Shuffler6DFragment
    private lateinit var shuffler5DFragment : Shuffler5DFragment
    private lateinit var shuffler4DFragment: Shuffler4DFragment
    lateinit var currentPrize: String
    private var isStatic: Boolean = false

    private fun setupDate() {
        val cal = Calendar.getInstance(TimeZone.getDefault())
        currentDate = cal.time

        val hour = cal[Calendar.HOUR_OF_DAY]
        // These fields are read before the 22:00 shift below, so the picker opens on the real
        // current day even when yesterday is the date shown.
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        // Before 22:00 the previous day is shown
        currentDate = when {
            hour >= 22 -> cal.time
            else -> {
                // add, unlike roll, carries across month and year ends, so the first of January
                // before 22:00 becomes the last day of the previous year.
                cal.add(Calendar.DAY_OF_YEAR, -1)
                cal.time
            }
        }

        datePicker = DatePickerDialog(
            this, object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    // The shuffler is stopped only when neither isLive nor isStatic is set. The
                    // same rule applies to both arrow buttons.
                    if ((!isLive) && (!isStatic)) killShuffler()
                    val cal = Calendar.getInstance()
                    // DatePicker months are zero-based, as Calendar's are. The time of day is kept
                    // from now, so isToday below compares the same day.
                    cal.set(year, month, dayOfMonth)
                    currentDate = cal.time
                    refreshResult()

                    // Unlike the arrow buttons, this path passes true for any day other than
                    // today, whatever isLive is.
                    if (DateUtils.isToday(currentDate.time)) {
                        if (::resultFragment.isInitialized) resultFragment.onUpdate(false)
                        if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(false)
                    } else {
                        if (::resultFragment.isInitialized) resultFragment.onUpdate(true)
                        if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(true)
                    }

                    findViewById<TextView>(R.id.dateTextView).text = dateFormat.format(currentDate)

                    // The forward arrow is hidden from today onwards, so stepping forward can
                    // never pass the current day.
                    if (DateUtils.isToday(currentDate.time) || currentDate.after(Date())) {
                        findViewById<ImageButton>(R.id.rightButton).visibility = View.GONE
                    } else {
                        findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                    }
                }
            }, year, month, day
        )
        // Days after today can't be chosen in the picker.
        datePicker.datePicker.maxDate = System.currentTimeMillis()
        findViewById<TextView>(R.id.dateTextView).text = dateFormat.format(currentDate)

        findViewById<TextView>(R.id.dateTextView).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                datePicker.show()
            }

        })

        findViewById<ImageButton>(R.id.leftButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if ((!isLive) && (!isStatic)) killShuffler()
                val dayCount = -1 //just one day

                val cal = Calendar.getInstance(TimeZone.getDefault())
                cal.time = currentDate
                // Calendar.DATE rolls over month and year boundaries, and the default time zone
                // matches the one used in setupDate.
                cal.add(Calendar.DATE, dayCount)
                currentDate = cal.time
                refreshResult()

                if (DateUtils.isToday(currentDate.time)) {
                    if (::resultFragment.isInitialized) resultFragment.onUpdate(false)
                    if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(false)
                } else {
                    // While live, a day other than today still passes false.
                    if (isLive) {
                        if (::resultFragment.isInitialized) resultFragment.onUpdate(false)
                        if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(false)
                    } else {
                        if (::resultFragment.isInitialized) resultFragment.onUpdate(true)
                        if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(true)
                    }
                }
                findViewById<TextView>(R.id.dateTextView).text = dateFormat.format(currentDate)

                if (DateUtils.isToday(currentDate.time) || currentDate.after(Date())) {
                    findViewById<ImageButton>(R.id.rightButton).visibility = View.GONE
                } else {
                    findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                }
            }

        })

        // The forward arrow starts hidden even when the shown date is yesterday.
        findViewById<ImageButton>(R.id.rightButton).visibility = View.GONE
        findViewById<ImageButton>(R.id.rightButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if ((!isLive) && (!isStatic)) killShuffler()
                val dayCount = 1

                val cal = Calendar.getInstance(TimeZone.getDefault())
                cal.time = currentDate
                cal.add(Calendar.DATE, dayCount)
                currentDate = cal.time
                refreshResult()

                if (DateUtils.isToday(currentDate.time)) {
                    if (::resultFragment.isInitialized) resultFragment.onUpdate(false)
                    if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(false)
                } else {
                    if (isLive) {
                        if (::resultFragment.isInitialized) resultFragment.onUpdate(false)
                        if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(false)
                    } else {
                        if (::resultFragment.isInitialized) resultFragment.onUpdate(true)
                        if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(true)
                    }
                }
                findViewById<TextView>(R.id.dateTextView).text = dateFormat.format(currentDate)

                if (DateUtils.isToday(currentDate.time) || currentDate.after(Date())) {
                    findViewById<ImageButton>(R.id.rightButton).visibility = View.GONE
                } else {
                    findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                }

            }

        })

    }

    private fun initShuffler(liveResult: LiveResult, index: Int) {
        initLottie()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // For example, a width of 1080 px gives a height of 1776 px.
        val heightValue = (displayMetrics.widthPixels * 1.6444445f).toInt()
        val param = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightValue)

        // Only the jackpot game passes true. Every other game, including 6D, passes false.
        shuffler6DFragment = when {
            liveResult.gameName == "jackpot" -> {
                Shuffler6DFragment.newInstanceLive(index, currentPrize, true, liveResult.selection)
            }
            else -> {
                Shuffler6DFragment.newInstanceLive(index, currentPrize, false, liveResult.selection)
            }
        }
        // runOnUiThread runs at once on the main thread or is queued in order from another thread,
        // so the adapter is always set before any setCurrentItem call.
        runOnUiThread {
            findViewById<CustomViewPager>(R.id.shufflerViewPager).layoutParams = param
        }
        shuffler4DFragment = Shuffler4DFragment.newInstanceLive(index, currentPrize)
        shuffler5DFragment = Shuffler5DFragment.newInstanceLive(index, currentPrize, liveResult.selection)
        shufflerPagerAdapter = ShufflerPagerAdapter(supportFragmentManager,
            findViewById<CustomViewPager>(R.id.shufflerViewPager))
        // The page order here is fixed by the setCurrentItem calls below: 1 is 4D, 2 is 5D, 3 is
        // 6D or jackpot, and 4 is for the 4D first, second and third prizes. Reordering these
        // calls changes which page each game opens.
        shufflerPagerAdapter.addFragment(ShufflerABCFragment.newInstance(true))   //0
        shufflerPagerAdapter.addFragment(shuffler4DFragment)    //1
        shufflerPagerAdapter.addFragment(shuffler5DFragment)    //2
        shufflerPagerAdapter.addFragment(shuffler6DFragment)    //3
        shufflerPagerAdapter.addFragment(Shuffler13ABCFragment.newInstance(true)) //4
        shufflerPagerAdapter.addFragment(ShufflerPlaceholderFragment.newInstance())       //5

        runOnUiThread {
            findViewById<CustomViewPager>(R.id.shufflerViewPager).adapter =
                shufflerPagerAdapter
            // The current page plus 5 offscreen pages keeps all six pages alive.
            findViewById<CustomViewPager>(R.id.shufflerViewPager).offscreenPageLimit = 5

        }
        when {
            // A gameName not matched here leaves the pager on its first page, index 0.
            liveResult.gameName == "4D" -> {
                when {
                    (liveResult.selection == "first_prize") ||
                            (liveResult.selection == "second_prize") ||
                            (liveResult.selection == "third_prize") -> {
                        runOnUiThread {
                            findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(4, false)
                        }
                    }
                    else -> {
                        runOnUiThread {
                            findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(1, false)
                        }
                    }
                }
            }
            liveResult.gameName == "5D" -> {
                runOnUiThread {
                    findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(2, false)
                }
            }
            (liveResult.gameName == "6D") || (liveResult.gameName == "jackpot") -> {
                runOnUiThread {
                    findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(3, false)
                }
            }
        }

        runOnUiThread {
            findViewById<CustomViewPager>(R.id.shufflerViewPager).disableScroll(true)
            findViewById<CustomViewPager>(R.id.shufflerViewPager).invalidate()
        }
    }
}

/*
 * Shows lottery results for a chosen date and drives the live draw display for the 4D, 5D/6D and
 * jackpot games. onCreate sets the date, starts a countdown to the next 19:25 from server time,
 * builds the letter maps and, after a short delay, loads results over HTTP into row lists shown by
 * three tabbed result fragments; later date changes reload into those same fragments. Socket
 * messages reach IncomingHandler through a bound service's Messenger, fill the live lists by fixed
 * indices and start the shuffler pages and Lottie animations. Replays run the same shuffler from
 * fetched results, advancing 4D, 5D, 6D and outro through the done callbacks.
 */
package com.welveza.ml

import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.airbnb.lottie.TextDelegate
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welveza.ml.adapters.VietnamShufflerPagerAdapter
import com.welveza.ml.adapters.ViewPagerAdapter
import com.welveza.ml.classes.CustomViewPager
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.classes.VietnamSocketIOConnection
import com.welveza.ml.http.HttpManager
import com.welveza.ml.models.DateResponse
import com.welveza.ml.models.JackpotResult
import com.welveza.ml.models.LiveResult
import com.welveza.ml.models.LottoResult
import com.welveza.ml.models.ResultListObject
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives live socket results and the completion callbacks of the 4D, 5D and 6D views and
 * fragment loading.
 *
 * Each init method appends to its list and never clears it, so calling one twice duplicates every
 * row.
 */
class VietnamActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener, On6DDoneListener, OnFragmentFinishLoad {

    /**
     * Shuffler pages for 4D, 5D and 6D/jackpot. Each initShuffler overload rebuilds all three and
     * adds them as pages 1, 2 and 3 of shufflerPagerAdapter. The live overload starts them from
     * progress and currentPrize, and the replay overload starts them from the fetched result.
     */
    internal lateinit var shuffler4DFragment: VietnamShuffler4DFragment
    internal lateinit var shuffler5DFragment: VietnamShuffler5DFragment
    internal lateinit var shuffler6DFragment: VietnamShuffler6DFragment
    /**
     * Countdown to the next draw, created only by setupCountdown when not live. onDestroy checks
     * isInitialized first, while handleSocketStatus, handleSocketResult and handleLiveDisconnect
     * call it directly and so expect getDate to have answered before them.
     */
    lateinit var timer: CountDownTimer
    /**
     * The three result fragments are created by initAdapter or initEmptyAdapter. refreshAdapter,
     * refreshEmptyAdapter, showResult and the socket handlers reach their resultAdapter directly,
     * so one of those init methods has to run before them.
     */
    lateinit var resultFragment: VietnamFragment
    internal lateinit var fiveDFragment: VietnamFiveDFragment
    private lateinit var jackpotFragment: VietnamJackpotFragment
    /**
     * Date whose results are requested and shown: sent to the API as an eight-digit year-month-day
     * string and shown on the date label through dateFormat. setupDate, the date picker and both
     * arrow buttons replace it.
     */
    lateinit var currentDate: Date
    /**
     * Number and prize name handed to the live shuffler fragments; both are set from the socket
     * result just before initLive. currentSelection comes from getSelectionName, so first_prize in
     * 4D becomes "4D First Prize".
     */
    lateinit var currentPrize: String
    lateinit var currentSelection: String
    /**
     * Result of the last HTTP load, stored even when the server reports success false. init4d,
     * init5d6d, initJackpot, setupJackpotText and initIntro read it, so it must be set before they
     * run.
     */
    lateinit var resultResponse: LottoResult.LottoResultResponse

    /**
     * Pages are added in a fixed order: 0 ABC, 1 4D, 2 5D, 3 6D, 4 13ABC, 5 placeholder. The
     * setCurrentItem indices in both initShuffler overloads depend on that order.
     */
    internal lateinit var shufflerPagerAdapter: VietnamShufflerPagerAdapter

    private val displayMetrics = DisplayMetrics()
    /**
     * Locale.UK fixes the digits here and the weekday name in dateFormat, whatever the device
     * language is.
     */
    private val apiDateFormat = SimpleDateFormat("yyyyMMdd", Locale.UK)
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy EEEE", Locale.UK)
    private lateinit var datePicker: DatePickerDialog
    private lateinit var textDelegate: TextDelegate
    /**
     * isLive turns true on the first socket result and false in killShuffler. isStatic follows the
     * "static" socket state, and isPlaying marks a running shuffler, live or replay. The date
     * handlers call killShuffler only when neither isLive nor isStatic holds.
     */
    internal var isLive = false
    internal var isStatic = false
    internal var isPlaying = false
    /**
     * isReady turns true once onFinish has counted five successful loads. handleSocketResult
     * writes a new live number into its slot and forwards it to shufflerPagerAdapter only while
     * both isPlaying and isReady hold.
     */
    private var isReady = false
    /**
     * Lets a loop_number status load its animation once. handleSocketResult clears it, so the next
     * loop_number after a result loads the animation again.
     */
    private var prepared = false
    /**
     * Set by initIntro, which then refuses to start a second replay. While it holds,
     * IncomingHandler answers STATUS and RESULT messages with killShuffler, which clears it again.
     */
    private var isReplay = false
    /**
     * isLiveIntro and isLiveOutro keep repeated INTRO and OUTRO socket results from restarting
     * their animations.
     */
    private var isLiveIntro = false
    private var isLiveOutro = false
    /**
     * Count of onFinish calls with state true. Nothing here resets it, so once it reaches five,
     * any later successful onFinish sets isReady again.
     */
    private var countLoaded = 0
    /**
     * Selects the animation in initLottie: "4D", "5D", "6D" or "OUTRO". A replay starts at "4D"
     * and the done callbacks move it on; in live mode each socket message sets it from the
     * result's game name.
     */
    internal var gameName = ""

    var resultFragmentReady = false
    var fiveDFragmentReady = false
    var jackpotFragmentReady = true

    // Dataset untuk empty, replay dan live
    var empty4dList: MutableList<ResultListObject> = mutableListOf()
    /**
     * refreshAdapter clears the replay lists and handleLiveDisconnect clears the live lists before
     * rebuilding them. Nothing here clears the empty lists.
     */
    var replay4dList: MutableList<ResultListObject> = mutableListOf()
    var empty5d6dList: MutableList<ResultListObject> = mutableListOf()
    var replay5d6dList: MutableList<ResultListObject> = mutableListOf()
    var emptyJackpotList: MutableList<ResultListObject> = mutableListOf()
    var replayJackpotList: MutableList<ResultListObject> = mutableListOf()
    /**
     * The live lists keep fixed positions that handleSocketResult, showResult and the update
     * methods index directly. live4dList and liveJackpotList hold the first, second and third
     * prize at 3, 4 and 5. live5d6dList holds the 5D prizes at 4 to 6 and masked 5D rows at 10 to
     * 12, plus the 6D first prize at 15 and its masked rows at 17, 18, 20, 21, 23, 24, 26 and 27.
     */
    var live4dList: MutableList<ResultListObject> = mutableListOf()
    var live5d6dList: MutableList<ResultListObject> = mutableListOf()
    var liveJackpotList: MutableList<ResultListObject> = mutableListOf()
    private val mapAtoN = LinkedHashMap<String, Int>()
    /**
     * Filled by mapAlphabetToNumber. The list builders read mapNtoA[0] to mapNtoA[22] with !!, so
     * the maps must be filled before any builder runs.
     */
    private val mapNtoA = LinkedHashMap<Int, String>()
    /**
     * State of the last live result handled. A 4D result that matches no list row only acts when
     * its state differs from this value, so each state is acted on once. The start value only has
     * to differ from the first state received.
     */
    private var runningLiveState = 9999

    /**
     * Keeps doBindService and doUnbindService from binding or unbinding twice.
     */
    private var mIsBound = false
    /**
     * Messenger wrapping IncomingHandler; it is sent to the service as replyTo in the
     * REGISTER_SOCKET message.
     */
    private lateinit var mMessenger: Messenger
    /**
     * Set in onServiceConnected. Reading it, or the service getter, before then throws because it
     * is lateinit.
     */
    lateinit var mService: Messenger

    /**
     * Binding callbacks. Once connected, the binder is wrapped in a Messenger and a
     * REGISTER_SOCKET message carrying mMessenger is sent to the service.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mService = Messenger(service)
            // A RemoteException from send is only printed, and the registration is not retried.
            try {
                // Register this activity's messenger with the service
                val message = Message.obtain(null, VietnamSocketIOConnection.REGISTER_SOCKET)
                message.replyTo = mMessenger
                mService.send(message)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // Only logged: mService keeps the old Messenger and mIsBound stays true.
            Log.d("mService", "disconnected")
        }
    }

    /**
     * Unbinds before stopping the service and cancels the countdown before the activity goes away.
     * The service was bound through applicationContext, which outlives the activity, so it has to
     * be unbound here explicitly.
     */
    override fun onDestroy() {
        Log.d("lifecycler","ondestroy")
        doUnbindService()
        stopService(Intent(this, VietnamSocketIOConnection::class.java))
        // The countdown's ticks would go on touching this activity's views.
        if (::timer.isInitialized) timer.cancel()
        super.onDestroy()
    }

    /**
     * The steps depend on each other. mMessenger must exist before any binding, and setupDate sets
     * currentDate and the button listeners before getDate and the delayed load use them.
     * mapAlphabetToNumber also fills mapNtoA before initResultList's list builders read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vietnam)
        // Handler() binds to the looper of the current thread, which in onCreate is the main
        // thread. Socket messages are therefore handled there, and the runOnUiThread blocks in the
        // handlers run at once.
        mMessenger = Messenger(IncomingHandler(this))

        // supportActionBar is asserted non-null, so the theme must supply an action bar.
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayUseLogoEnabled(true)
        supportActionBar!!.setLogo(R.drawable.v_logo)
        val layout = findViewById<LinearLayout>(R.id.progress_container)
        // A high z keeps the progress overlay drawn above sibling views with lower elevation.
        layout.z = 999f
        setupDate()
        getDate()
        mapAlphabetToNumber()
        initResultList()

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.action_menu, menu)
        // Hides the third entry (index 2) of action_menu on this screen.
        menu?.getItem(2)?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item maps to -999, which matches neither id and falls through to super.
        when (item?.itemId ?: -999) {
            R.id.action_ml -> {
                val intent = Intent(this@VietnamActivity, ResultActivity::class.java)
                // NEW_TASK with CLEAR_TASK empties the current task, so this activity is finished
                // and its onDestroy unbinds and stops the socket service.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                return true
            }
            R.id.action_result -> {
                val intent = Intent(this@VietnamActivity, AlternativeResultActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        Log.d("lifecycler","onpause")
        super.onPause()
    }

    override fun onResume() {
        Log.d("lifecycler","onresume")
        super.onResume()
    }

    /**
     * Asks the server for its current time in seconds and starts the countdown from it. An HTTP
     * error, a failure or success false all call setupCountdown(null), which uses the device clock
     * instead.
     */
    internal fun getDate() {

        Log.d("date","get")
        HttpManager.vietnamWorkHttpService!!.getDate("YOUR_API_KEY").enqueue(object : Callback<DateResponse> {
            override fun onResponse(call: Call<DateResponse>?, response: Response<DateResponse>?) {
                if (response?.isSuccessful != true) {
                    Log.d("API error", "$response")
                    setupCountdown(null)
                } else {
                    // body() is asserted non-null on a successful response.
                    val jsonBody = response.body()!!
                    if (jsonBody.success) {
                        val data = jsonBody.data
                        Log.d("API response", response.toString())
                        setupCountdown(data)

                    } else {
                        setupCountdown(null)
                    }
                }
            }

            override fun onFailure(call: Call<DateResponse>?, t: Throwable?) {
                t?.printStackTrace()
                setupCountdown(null)
            }
        })

    }

    /**
     * Counts down to 19:25: today when the reference hour is before 19, otherwise tomorrow. The
     * reference time only picks the day; the time left is measured against the device clock.
     */
    private fun setupCountdown(date : Long ?) {
        val calendar: Calendar
        // While live no timer is created, so the label only shows zeros.
        if(isLive) {
            findViewById<TextView>(R.id.countdownTextView).text =
                    String.format("%d H : %d M : %d S",
                            0,
                            0,
                            0)
        } else {
            calendar = Calendar.getInstance()
            if (date != null)
            {
                // The server time is in seconds, and multiplying by 1000 gives the milliseconds
                // Date expects.
                calendar.time = Date(date * 1000)
            }
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            Log.d("current hour :", hour.toString())
            // Worked case: at 18:00 the target is 19:25 the same day. At 19:10 or 20:00 the hour
            // is 19 or more, so the target is 19:25 the next day.
            if(hour < 19){
                calendar.set(Calendar.HOUR_OF_DAY, 19)
                calendar.set(Calendar.MINUTE, 25)
                calendar.set(Calendar.SECOND, 0)
            }
            else {
                calendar.add(Calendar.DATE, 1)
                calendar.set(Calendar.HOUR_OF_DAY, 19)
                calendar.set(Calendar.MINUTE, 25)
                calendar.set(Calendar.SECOND, 0)
            }

            // If the target has already passed on the device clock, timeleft is zero or negative
            // and CountDownTimer finishes at once, showing zeros.
            val timeleft = calendar.timeInMillis - System.currentTimeMillis()

            timer = object : CountDownTimer(timeleft, 1000) {
                override fun onFinish() {
                    findViewById<TextView>(R.id.countdownTextView).text =
                            String.format("%d H : %d M : %d S",
                                    0,
                                    0,
                                    0)
                }

                // Hours are not reduced modulo 24, so a 25-hour wait shows 25 H. Worked case:
                // 5,025,000 ms is 5,025 s, shown as 1 H : 23 M : 45 S.
                override fun onTick(millisUntilFinished: Long) {
                    findViewById<TextView>(R.id.countdownTextView).text =
                            String.format("%d H : %d M : %d S",
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60)
                }
            }.start()
        }
    }

    private fun setupDate() {
        // Year, month and day are read before the day may be moved back, so the picker opens on
        // today even when currentDate starts on yesterday.
        val c = Calendar.getInstance(TimeZone.getDefault())
        val hours = c.get(Calendar.HOUR_OF_DAY)
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        // Results for today are only shown from 19:00 on; before that, start on yesterday
        if (hours >= 19) {
            currentDate = c.time
        } else {
            // Worked case: at 18:59 the screen starts on yesterday; at 19:00 it starts on today.
            c.add(Calendar.DAY_OF_YEAR, -1)
            currentDate = c.time
        }
        // The listener's year, monthOfYear and dayOfMonth shadow the outer values and carry the
        // picked date. monthOfYear is zero-based like Calendar.MONTH.
        datePicker = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            if (!isLive && !isStatic) killShuffler()
            // newDate keeps the current time of day; only the date changes.
            val newDate = Calendar.getInstance()
            newDate.set(year, monthOfYear, dayOfMonth)
            currentDate = newDate.time
            // refreshResult loads asynchronously, so the onUpdate calls below run before the new
            // rows arrive. refreshAdapter or refreshEmptyAdapter sets onUpdate again when the
            // response comes.
            refreshResult()
            // Today gets onUpdate(false) and any other day onUpdate(true). The arrow handlers also
            // pass false while live.
            if (DateUtils.isToday(currentDate.time)) {
                if (::resultFragment.isInitialized) resultFragment.onUpdate(false)
                if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(false)
            } else {
                if (::resultFragment.isInitialized) resultFragment.onUpdate(true)
                if (::fiveDFragment.isInitialized) fiveDFragment.onUpdate(true)
            }
            findViewById<TextView>(R.id.dateTextView).text = dateFormat.format(currentDate)
            // The right arrow shows only for days before today, since it moves one day forward.
            // Worked case: two days ago shows it, and today hides it.
            if (!DateUtils.isToday(currentDate.time) && currentDate.after(Date()).not()) {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
            } else {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.GONE
            }
        }, year, month, day)
        // maxDate is the current time, so no future day can be picked.
        datePicker.datePicker.maxDate = System.currentTimeMillis()
        findViewById<TextView>(R.id.dateTextView).text = dateFormat.format(currentDate)
        findViewById<TextView>(R.id.dateTextView).setOnClickListener {
            datePicker.show()
        }
        // Moves one day back through the same steps as the picker, except that isLive also gives
        // onUpdate(false).
        findViewById<ImageButton>(R.id.leftButton).setOnClickListener {
            if (!isLive && !isStatic) killShuffler()
            val newDate = Calendar.getInstance(TimeZone.getDefault())
            newDate.time = currentDate
            // Calendar.add rolls month and year, so stepping back from the first of a month lands
            // on the last day of the month before.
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
        // Starts hidden, and each date change then decides whether it shows.
        findViewById<ImageButton>(R.id.rightButton).visibility = View.GONE
        // Moves one day forward. The visibility rule below hides the button once the day reaches
        // today, so it cannot step into the future.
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

    /**
     * Builds the live shuffler: six pages in shufflerPagerAdapter's fixed order, with the 4D, 5D
     * and 6D pages started at the given progress and currentPrize. It then jumps to the page for
     * the result's game. Jackpot reuses the 6D page with its flag set to true.
     */
    private fun initShuffler(liveResult: LiveResult, progress: Int) {
        initLottie()
        // Height is width × 148/90. Worked case: a 1080-pixel-wide screen gives 1776 pixels.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (displayMetrics.widthPixels * (148f / 90f)).toInt())
        shuffler6DFragment = if (liveResult.gameName == "jackpot")
            VietnamShuffler6DFragment.newInstanceLive(progress, currentPrize, true, liveResult.selection)
        else
            VietnamShuffler6DFragment.newInstanceLive(progress, currentPrize, false, liveResult.selection)
        // View changes are wrapped in runOnUiThread, which runs them at once on the main thread
        // and posts them from any other thread.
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
            findViewById<CustomViewPager>(R.id.shufflerViewPager).offscreenPageLimit = 5
        }
        // Page choice: 4D first, second and third prize use page 4, and other 4D selections use
        // page 1. 5D uses page 2, and 6D and jackpot use page 3. Any other game name leaves the
        // pager on its default page.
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
            // disableScroll(true) keeps the user from swiping, so pages change only through
            // setCurrentItem.
            findViewById<CustomViewPager>(R.id.shufflerViewPager).disableScroll(true)
            findViewById<CustomViewPager>(R.id.shufflerViewPager).invalidate()
        }
    }

    /**
     * Builds the replay shuffler from a fetched result. It has the same six pages as the live
     * overload, but the 4D, 5D and 6D pages get the whole result in a Bundle and the 13ABC page
     * gets the three top 4D numbers.
     */
    private fun initShuffler(result: LottoResult.LottoResultResponse) {
        // A replay always starts at 4D, so initLottie loads result.json and the pager opens on
        // page 1.
        gameName = "4D"
        initLottie()

        val args = Bundle().apply {
            putSerializable("result", result)
        }

        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width: Int = displayMetrics.widthPixels
        val height = (width * 1.6444445f).toInt()      // fixed aspect ratio relative to the screen width
        val rlParams = RelativeLayout.LayoutParams(MATCH_PARENT, height)
        findViewById<CustomViewPager>(R.id.shufflerViewPager).layoutParams = rlParams

        shuffler4DFragment = VietnamShuffler4DFragment.newInstance(args)
        shuffler5DFragment = VietnamShuffler5DFragment.newInstance(args)
        shuffler6DFragment = VietnamShuffler6DFragment.newInstance(args)

        shufflerPagerAdapter = VietnamShufflerPagerAdapter(supportFragmentManager, findViewById<CustomViewPager>(R.id.shufflerViewPager))

        shufflerPagerAdapter.addFragment(VietnamShufflerABCFragment.newInstance())
        shufflerPagerAdapter.addFragment(shuffler4DFragment)
        shufflerPagerAdapter.addFragment(shuffler5DFragment)
        shufflerPagerAdapter.addFragment(shuffler6DFragment)
        // The top 4D numbers go in third, second, first order.
        shufflerPagerAdapter.addFragment(VietnamShuffler13ABCFragment.newInstance(result.fourD.thirdPrize, result.fourD.secondPrize, result.fourD.firstPrize))
        shufflerPagerAdapter.addFragment(VietnamShufflerPlaceholderFragment.newInstance())

        findViewById<CustomViewPager>(R.id.shufflerViewPager).adapter = shufflerPagerAdapter
        findViewById<CustomViewPager>(R.id.shufflerViewPager).offscreenPageLimit = 5
        // Only the replay shuffler gets a page listener, and it is given this activity.
        findViewById<CustomViewPager>(R.id.shufflerViewPager).addOnPageChangeListener(ShufflerPageListener(this))

        when (gameName) {
            "4D" -> {
                runOnUiThread {
                    findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(1, false)
                }
            }
            "5D" -> {
                runOnUiThread {
                    findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(2, false)
                }
            }
            "6D" -> {
                runOnUiThread {
                    findViewById<CustomViewPager>(R.id.shufflerViewPager).setCurrentItem(3, false)
                }
            }
            "OUTRO" -> {
                runOnUiThread {
                    initLiveOutro(0)
                }
            }
        }
        runOnUiThread {

            findViewById<CustomViewPager>(R.id.shufflerViewPager).disableScroll(true)
            findViewById<CustomViewPager>(R.id.shufflerViewPager).invalidate()
        }
    }

    /**
     * Loads the result animation for gameName and blanks its text layers so updateText can fill
     * them. For "OUTRO" it starts the outro instead and skips the text setup.
     */
    private fun initLottie() {
        findViewById<LottieAnimationView>(R.id.resultAnimationView).enableMergePathsForKitKatAndAbove(true)

        // needSkip is written inside runOnUiThread and read right after. The write is seen only
        // when the block ran at once, which runOnUiThread does on the main thread.
        var needSkip = false

        when (gameName) {
            "4D" -> {
                runOnUiThread {
                    findViewById<LottieAnimationView>(R.id.resultAnimationView).setAnimation("result.json")
                }
            }
            "5D" -> {
                runOnUiThread {
                    findViewById<LottieAnimationView>(R.id.resultAnimationView).setAnimation("result_5d.json")
                }
            }
            "6D" -> {
                runOnUiThread {
                    findViewById<LottieAnimationView>(R.id.resultAnimationView).setAnimation("result_6d.json")
                }
            }
            "OUTRO" -> {
                runOnUiThread {
                    needSkip = true
                    initLiveOutro(0)
                }
            }
        }

        if (!needSkip) {
            findViewById<LottieAnimationView>(R.id.resultAnimationView).apply {

                repeatCount = 0
                // A new TextDelegate replaces the field on every call, so updateText always writes
                // into the animation just loaded. Calling updateText before the first initLottie
                // throws because textDelegate is lateinit.
                textDelegate = TextDelegate(this)
                setTextDelegate(textDelegate)

                // Layers "1" to "5" are used by every game. 5D adds "6", and 6D or jackpot add "6"
                // and "7", matching the three updateText overloads.
                textDelegate.setText("1", "")
                textDelegate.setText("2", "")
                textDelegate.setText("3", "")
                textDelegate.setText("4", "")
                textDelegate.setText("5", "")

                if (gameName == "5D") {
                    textDelegate.setText("6", "")
                } else if (gameName == "6D" || gameName == "jackpot") {
                    textDelegate.setText("6", "")
                    textDelegate.setText("7", "")
                }
            }
        }
    }

    /**
     * Starts a replay of the loaded result: it sizes the root layout, builds the replay shuffler
     * and plays the intro. It needs resultResponse, and it does nothing while isReplay holds,
     * until killShuffler clears it.
     */
    fun initIntro() {
        if (!isReplay) {
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width: Int = displayMetrics.widthPixels
            val height = (width * 1.6444445f).toInt()      // fixed aspect ratio relative to the screen width
            val rlParams = RelativeLayout.LayoutParams(MATCH_PARENT, height)
            // The root is sized here because killShuffler collapses it to 0 × 0.
            findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = rlParams

            initShuffler(resultResponse)

            findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.introAnimationView).setRenderMode(RenderMode.HARDWARE)
            findViewById<LottieAnimationView>(R.id.introAnimationView).enableMergePathsForKitKatAndAbove(true)
            findViewById<LottieAnimationView>(R.id.introAnimationView).setAnimation("intro_vietnam.zip")
            findViewById<LottieAnimationView>(R.id.introAnimationView).apply {
                repeatCount = 0
                removeAllAnimatorListeners()
                // Old listeners are removed first, so only one VietnamIntroAnimationListener reacts to the
                // end of the intro.
                addAnimatorListener(VietnamIntroAnimationListener(this@VietnamActivity))
                playAnimation()
            }

            // Set after playback starts; from here on IncomingHandler treats socket STATUS and
            // RESULT messages as the end of the replay.
            isReplay = true
            isPlaying = true
        }
    }

    /**
     * Plays the live-draw intro from the position the socket reports. All animator listeners are
     * removed first, so nothing reacts when it ends.
     */
    private fun initLiveIntro(atSecond: Int) {
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width: Int = displayMetrics.widthPixels
        val height = (width * 1.6444445f).toInt()      // fixed aspect ratio relative to the screen width
        val rlParams = RelativeLayout.LayoutParams(MATCH_PARENT, height)
        findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = rlParams

        findViewById<LottieAnimationView>(R.id.introAnimationView).apply {
            visibility = View.VISIBLE
            removeAllAnimatorListeners()
            enableMergePathsForKitKatAndAbove(true)
            setAnimation("intro_vietnam.zip")
            repeatCount = 0
            // resume the 6-second intro at the given second
            if (atSecond in 2..6) {
                // Worked case: atSecond 3 gives progress 0.5 and atSecond 6 gives 1.0. Values
                // outside 2 to 6 leave the progress as it is.
                progress = (atSecond / 6.0).toFloat()
            }
            playAnimation()
        }
    }

    /**
     * Plays the outro for a live draw or at the end of a replay, hiding the result animation and
     * shuffler so only the intro view shows it.
     */
    internal fun initLiveOutro(atSecond: Int) {
        // The placeholder image is shown under the outro, and LiveOutroListener hides it again
        // when the outro ends.
        findViewById<ImageView>(R.id.placeholderImage).apply {
            visibility = View.VISIBLE
        }

        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width: Int = displayMetrics.widthPixels
        val height = (width * 1.6444445f).toInt()      // fixed aspect ratio relative to the screen width
        val rlParams = RelativeLayout.LayoutParams(MATCH_PARENT, height)
        // The root height is set again because killShuffler may have collapsed it.
        findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = rlParams

        runOnUiThread {

            findViewById<LottieAnimationView>(R.id.resultAnimationView).visibility = View.GONE
            findViewById<CustomViewPager>(R.id.shufflerViewPager).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.VISIBLE
        }

        findViewById<LottieAnimationView>(R.id.introAnimationView).apply {
            setRenderMode(RenderMode.HARDWARE)
            enableMergePathsForKitKatAndAbove(true)
            setAnimation("outro_vietnam.zip")
            repeatCount = 0
            removeAllAnimatorListeners()
            // Replacing the listeners ensures the outro's end is handled only by
            // LiveOutroListener, not by the intro listener.
            addAnimatorListener(LiveOutroListener(this@VietnamActivity))
            // resume the 6-second outro at the given second
            if (atSecond in 0..6) {
                // Worked case: atSecond 0 starts at the beginning and atSecond 3 at progress 0.5.
                // Values outside 0 to 6 leave the progress as it is.
                progress = (atSecond / 6.0).toFloat()
            }
            playAnimation()
        }
    }

    // Shows live and replay lotto results for the Vietnam games, drives the shuffler
    // text and loads the lotto results from the API.

    private fun initLive(liveResult: LiveResult, progress: Int) {
        // set root layout
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // root height is scaled from the screen width
        val rootHeight = (displayMetrics.widthPixels * 1.6444445f).toInt()
        val rootParam = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            rootHeight
        )

        runOnUiThread {
            findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = rootParam
            findViewById<LottieAnimationView>(R.id.resultAnimationView).visibility = View.VISIBLE
            findViewById<CustomViewPager>(R.id.shufflerViewPager).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.GONE
        }
        initShuffler(liveResult, progress)
    }

    /**
     * 4D overload: the four digits go to layers "1" to "4" and the prize name to "5". textDelegate
     * must already come from initLottie.
     */
    fun updateText(one: String, two: String, three: String, four: String, prize: String) {
        textDelegate.setText("1", one)
        textDelegate.setText("2", two)
        textDelegate.setText("3", three)
        textDelegate.setText("4", four)
        textDelegate.setText("5", prize)
    }

    /**
     * 5D overload: the five digits go to "1" to "5" and the prize name to "6".
     */
    fun updateText(one: String, two: String, three: String, four: String, five: String, prize: String) {
        textDelegate.setText("1", one)
        textDelegate.setText("2", two)
        textDelegate.setText("3", three)
        textDelegate.setText("4", four)
        textDelegate.setText("5", five)
        textDelegate.setText("6", prize)
    }

    /**
     * 6D and jackpot overload: the six digits go to "1" to "6" and the prize name to "7".
     */
    fun updateText(one: String, two: String, three: String, four: String, five: String, six: String, prize: String) {
        textDelegate.setText("1", one)
        textDelegate.setText("2", two)
        textDelegate.setText("3", three)
        textDelegate.setText("4", four)
        textDelegate.setText("5", five)
        textDelegate.setText("6", six)
        textDelegate.setText("7", prize)
    }

    /**
     * Passed unchanged to the shuffler pager adapter, which must already exist.
     */
    override fun on4DDoneReceived(abc: List<String>, result: String, prize: String, progress: Int) {
        shufflerPagerAdapter.on4DDoneReceived(abc, result, prize, progress)
    }

    /**
     * In a replay the finished 4D stage moves gameName to 5D; while live, gameName stays as the
     * socket set it. Either way initLottie reloads the animation for the current game.
     */
    fun on4DFinishReceived() {
            if (!isLive) {
                gameName = "5D"
            }
        initLottie()
    }

    /**
     * 5D finished: a replay moves on to 6D.
     */
    override fun on5DDoneReceived() {
        if (!isLive) {
            gameName = "6D"
        }
        initLottie()
    }

    /**
     * 6D finished: a replay moves to OUTRO, and initLottie then starts the outro instead of a
     * result animation.
     */
    override fun on6DDoneReceived() {
        if (!isLive) {
            gameName = "OUTRO"
        }
        initLottie()
    }

    /**
     * Jackpot finished: a replay ends the same way as after 6D.
     */
    fun onJackpotDoneReceived() {
        if (!isLive) {
            gameName = "OUTRO"
        }
        initLottie()
    }

    /**
     * Counts loaded parts. Only state true counts, and tag is only logged. Five successes mark the
     * shuffler ready, which handleSocketResult waits for before writing live numbers.
     */
    override fun onFinish(tag: String, state: Boolean) {
        // atur loading
        if (state) {
            countLoaded++
        }
        Log.d("onfinish", tag)
        if (countLoaded >= 5) {
            isReady = true
        }
    }

    /**
     * Three pages in tab order: 4D with an empty title (its tab gets an image instead), then 5D/6D
     * and Jackpot.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        Log.d("Result activity", "setup view pager")
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(resultFragment, "")
        adapter.addFragment(fiveDFragment, "5D/6D")
        adapter.addFragment(jackpotFragment, "Jackpot")
        viewPager.adapter = adapter
        // There are three pages, so a limit of 3 keeps all fragments alive.
        viewPager.offscreenPageLimit = 3
    }

    /**
     * Handler() posts on the main looper, so the first load starts on the main thread 500 ms after
     * onCreate posts it.
     */
    private fun initResultList() {
        // load the result after a short delay
        Handler().postDelayed({
            getResult()
        }, 500)
    }

    /**
     * First load. A successful response with success true builds all lists and new fragments
     * through initAdapter. success false still stores the result and shows empty rows with the
     * jackpot text. An HTTP error or failure shows empty rows and leaves resultResponse unchanged.
     */
    private fun getResult() {
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.VISIBLE
        Log.d("result", "get")
        HttpManager.vietnamWorkHttpService!!
            .getLottoResult(apiDateFormat.format(currentDate), "YOUR_API_KEY")
            .enqueue(object : Callback<LottoResult.LottoResultWrapper> {
                override fun onResponse(call: Call<LottoResult.LottoResultWrapper>?, response: Response<LottoResult.LottoResultWrapper>?) {
                    if (response != null && response.isSuccessful) {
                        // body() is asserted non-null on any successful response.
                        if (response.body()!!.success) {
                            resultResponse = response.body()!!.result
                            Log.d("API response", response.toString())
                            initAdapter()
                        } else {
                            resultResponse = response.body()!!.result
                            initEmptyAdapter()
                            setupJackpotText()
                        }
                    } else {
                        Log.d("API error", response.toString())
                        initEmptyAdapter()
                    }
                }

                override fun onFailure(call: Call<LottoResult.LottoResultWrapper>?, t: Throwable?) {
                    t?.printStackTrace()
                    initEmptyAdapter()
                }
            })
    }

    /**
     * Reload after a date change or a disconnect. It follows the same branches as getResult but
     * reuses the existing fragments through refreshAdapter or refreshEmptyAdapter, so getResult
     * must have built them first.
     */
    internal fun refreshResult() {
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.VISIBLE
        Log.d("result", "refresh")
        HttpManager.vietnamWorkHttpService!!
            .getLottoResult(apiDateFormat.format(currentDate), "YOUR_API_KEY")
            .enqueue(object : Callback<LottoResult.LottoResultWrapper> {
                override fun onResponse(call: Call<LottoResult.LottoResultWrapper>?, response: Response<LottoResult.LottoResultWrapper>?) {
                    if (response != null && response.isSuccessful) {
                        if (response.body()!!.success) {
                            resultResponse = response.body()!!.result
                            Log.d("API response", response.toString())
                            refreshAdapter()
                        } else {
                            // refreshEmptyAdapter blanks the three jackpot labels, and
                            // setupJackpotText then fills them from the new result. In the other
                            // order the labels would end up blank.
                            refreshEmptyAdapter()
                            resultResponse = response.body()!!.result
                            Log.d("API response", response.toString())
                            setupJackpotText()
                        }
                    } else {
                        Log.d("API error", response.toString())
                        refreshEmptyAdapter()
                    }

                }

                override fun onFailure(call: Call<LottoResult.LottoResultWrapper>?, t: Throwable?) {
                    t?.printStackTrace()
                    refreshEmptyAdapter()
                }
            })
    }

    /**
     * The pool amount always goes to the first label. The bonus text and formula are set only when
     * jackpot is non-null; otherwise both labels are blanked.
     */
    fun setupJackpotText() {
        findViewById<TextView>(R.id.jackpotTextView).text = formatPrice(resultResponse.jackpotPool)
        resultResponse.jackpot?.let {
            findViewById<TextView>(R.id.jackpotTextView2).text = formatBonus(it)
            findViewById<TextView>(R.id.jackpotTextView3).text = formatBonusFormula(it, resultResponse.jackpotPool)
        } ?: run {
            findViewById<TextView>(R.id.jackpotTextView2).text = ""
            findViewById<TextView>(R.id.jackpotTextView3).text = ""
        }
    }

    /**
     * Fallback when no result is available. It builds the empty and live lists, creates the
     * fragments with newInstance(true), blanks the jackpot labels and wires the tabs. The live
     * lists are built here too, so a draw can still start on this screen.
     */
    fun initEmptyAdapter() {
        initEmpty4d()
        initEmpty5d6d()
        initEmptyJackpot()
        initLive4d()
        initLive5d6d()
        initLiveJackpot()

        // Inflated with a null parent; it becomes tab 0's custom view once setupWithViewPager has
        // created the tabs.
        val tab: ImageView = LayoutInflater.from(findViewById<TabLayout>(R.id.tabLayout).context).inflate(R.layout.v_image_tab, null) as ImageView
        resultFragment = VietnamFragment.newInstance(true)
        fiveDFragment = VietnamFiveDFragment.newInstance(true)
        jackpotFragment = VietnamJackpotFragment.newInstance(true)
        findViewById<TextView>(R.id.jackpotTextView).text = ""
        findViewById<TextView>(R.id.jackpotTextView2).text = ""
        findViewById<TextView>(R.id.jackpotTextView3).text = ""

        setupViewPager(findViewById<ViewPager>(R.id.viewPager))
        // setupWithViewPager recreates the tabs from the adapter, so the custom view can only be
        // set after it.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"))
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.customView = tab
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.GONE
    }

    /**
     * Builds the replay, live and empty lists from the result, creates the fragments and tabs,
     * then sets onUpdate: true for replay and false while live. The empty and live lists are built
     * too, so later refreshes and a live draw have rows to show.
     */
    fun initAdapter() {
        init4d()
        init5d6d()
        initJackpot()
        initLive4d()
        initLive5d6d()
        initLiveJackpot()
        initEmpty4d()
        initEmpty5d6d()
        initEmptyJackpot()
        setupJackpotText()

        val tab: ImageView = LayoutInflater.from(findViewById<TabLayout>(R.id.tabLayout).context).inflate(R.layout.v_image_tab, null) as ImageView
        resultFragment = VietnamFragment.newInstance()
        fiveDFragment = VietnamFiveDFragment.newInstance()
        jackpotFragment = VietnamJackpotFragment.newInstance()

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

    fun refreshAdapter() {
        // These lists are emptied before init4d, init5d6d and initJackpot run, so each refresh
        // starts from no rows.
        replay4dList.clear()
        replay5d6dList.clear()
        replayJackpotList.clear()

        init4d()
        init5d6d()
        initJackpot()
        setupJackpotText()

        // Live lists are shown only while live and on today. Any other day, or no live draw, shows
        // the replay lists with removeSpecialForRunner applied.
        if (!isLive || !DateUtils.isToday(currentDate.time)) {
            resultFragment.resultAdapter.setResultList(replay4dList)
            resultFragment.removeSpecialForRunner()
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.setResultList(replay5d6dList)
            fiveDFragment.resultAdapter.notifyDataSetChanged()
            jackpotFragment.resultAdapter.setResultList(replayJackpotList)
            jackpotFragment.resultAdapter.setLive(false)
            jackpotFragment.resultAdapter.notifyDataSetChanged()
            resultFragment.onUpdate(true)
            fiveDFragment.onUpdate(true)
            jackpotFragment.onUpdate(true)
        }else {
            resultFragment.resultAdapter.setResultList(live4dList)
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.setResultList(live5d6dList)
            fiveDFragment.resultAdapter.notifyDataSetChanged()
            jackpotFragment.resultAdapter.setResultList(liveJackpotList)
            jackpotFragment.resultAdapter.notifyDataSetChanged()
        }


        // While live, onUpdate(false) comes last. A live session viewing another day therefore
        // ends with false after the true above.
        if (isLive) {
            resultFragment.onUpdate(false)
            fiveDFragment.onUpdate(false)
            jackpotFragment.onUpdate(false)
        }

        // placeholder(false) here and placeholder(true) in refreshEmptyAdapter switch the
        // fragments between real rows and their placeholder.
        resultFragment.placeholder(false)
        fiveDFragment.placeholder(false)
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.GONE
    }

    /**
     * Shows the empty rows, or the live rows while live on today, with onUpdate(false) and the
     * placeholder on, and blanks the jackpot labels.
     */
    fun refreshEmptyAdapter() {
        if (!isLive || !DateUtils.isToday(currentDate.time)) {
            resultFragment.resultAdapter.setResultList(empty4dList)
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.setResultList(empty5d6dList)
            fiveDFragment.resultAdapter.notifyDataSetChanged()
            jackpotFragment.resultAdapter.setResultList(emptyJackpotList)
            jackpotFragment.resultAdapter.setLive(false)
            jackpotFragment.resultAdapter.notifyDataSetChanged()
        }else {
            resultFragment.resultAdapter.setResultList(live4dList)
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.setResultList(live5d6dList)
            fiveDFragment.resultAdapter.notifyDataSetChanged()
            jackpotFragment.resultAdapter.setResultList(liveJackpotList)
            jackpotFragment.resultAdapter.notifyDataSetChanged()
        }

        resultFragment.onUpdate(false)
        fiveDFragment.onUpdate(false)
        jackpotFragment.onUpdate(false)
        resultFragment.placeholder(true)
        fiveDFragment.placeholder(true)
        findViewById<TextView>(R.id.jackpotTextView).text = ""
        findViewById<TextView>(R.id.jackpotTextView2).text = ""
        findViewById<TextView>(R.id.jackpotTextView3).text = ""
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.GONE
    }

    /**
     * Layout trace: labels at 0 to 2, blanks at 3 to 5 and "Special Prize" at 6. Then come A to L
     * at 7 to 18, a blank at 19, M at 20 and a blank at 21, because the insert at size - 1 pushes
     * M one place on.
     */
    private fun initEmpty4d() {
        // 1st,2nd,3rd
        empty4dList.add(ResultListObject("1st Prize", true))
        empty4dList.add(ResultListObject("2nd Prize", true))
        empty4dList.add(ResultListObject("3rd Prize", true))


        for (i in 0..2) {
            empty4dList.add(ResultListObject("", true))
        }

        // special
        empty4dList.add(ResultListObject("Special Prize", true))

        for (i in 0..12) {
            empty4dList.add(ResultListObject(mapNtoA[i]!!, true))
        }
        empty4dList.add(empty4dList.size-1, ResultListObject("", true))
        empty4dList.add(empty4dList.size, ResultListObject("", true))


        // consolation
        empty4dList.add(ResultListObject("Consolation Prize", true))
        for (i in 13..22) {
            empty4dList.add(ResultListObject(mapNtoA[i]!!, true))
        }

        // Consolation trace: the label at 22, N to V at 23 to 31, a blank at 32, W at 33 and a
        // blank at 34. Zodiac and its blank then make 37 rows in all.
        empty4dList.add(empty4dList.size-1, ResultListObject("", true))
        empty4dList.add(empty4dList.size, ResultListObject("", true))

        // zodiac
        empty4dList.add(ResultListObject("Zodiac", true))
        empty4dList.add(ResultListObject("", true))

    }

    /**
     * Replay 4D rows from resultResponse, in the initEmpty4d shape with real numbers in place of
     * letters. With 13 special and 10 consolation numbers the indices match that list exactly.
     * specialPrize, consolationPrize and each of their entries are asserted non-null.
     */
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
        for (specialPrize in resultResponse.fourD.specialPrize!!) {
            replay4dList.add(ResultListObject(specialPrize!!, true))
        }
        // Inserting at size - 1 puts a blank before the last number, and appending adds one after
        // it.
        replay4dList.add(replay4dList.size - 1, ResultListObject("", true))
        replay4dList.add(replay4dList.size, ResultListObject("", true))
        replay4dList.add(ResultListObject("Consolation Prize", true))
        for (consolationPrize in resultResponse.fourD.consolationPrize!!) {
            replay4dList.add(ResultListObject(consolationPrize!!, true))
        }
        replay4dList.add(replay4dList.size - 1, ResultListObject("", true))
        replay4dList.add(replay4dList.size, ResultListObject("", true))
        // populate zodiac stuffs
        replay4dList.add(ResultListObject("Zodiac", true))
        replay4dList.add(ResultListObject(resultResponse.zodiac.firstPrize, true))
    }

    /**
     * Live 4D rows: the initEmpty4d layout without the Zodiac rows, 35 rows in all. Slots 3 to 5
     * stay empty for the top prizes. Each letter is a placeholder that a live number starting with
     * that character replaces.
     */
    private fun initLive4d() {
        live4dList.add(ResultListObject("1st Prize", true))
        live4dList.add(ResultListObject("2nd Prize", true))
        live4dList.add(ResultListObject("3rd Prize", true))
        live4dList.add(ResultListObject("", true))
        live4dList.add(ResultListObject("", true))
        live4dList.add(ResultListObject("", true))
        live4dList.add(ResultListObject("Special Prize", true))
        for (i in 0..12) {
            live4dList.add(ResultListObject(mapNtoA[i]!!, true))
        }
        live4dList.add(live4dList.size - 1, ResultListObject("", true))
        live4dList.add(live4dList.size, ResultListObject("", true))
        live4dList.add(ResultListObject("Consolation Prize", true))
        for (i in 13..22) {
            live4dList.add(ResultListObject(mapNtoA[i]!!, true))
        }
        live4dList.add(live4dList.size - 1, ResultListObject("", true))
        live4dList.add(live4dList.size, ResultListObject("", true))
    }

    /**
     * Layout trace, 28 rows: 0 is "5D", 1 to 3 labels, 4 to 6 blanks, 7 to 9 labels, 10 to 12
     * blanks and 13 "6D". Then each 6D label is followed by its blanks: 14 with 15, 16 with 17 and
     * 18, 19 with 20 and 21, 22 with 23 and 24, and 25 with 26 and 27.
     */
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

    /**
     * The 28-row initEmpty5d6d shape filled from resultResponse. The 5D rows 10 to 12 and the 6D
     * lower prizes are cut from the first-prize numbers, so fiveD.firstPrize needs at least 3
     * characters and sixD.firstPrize at least 5.
     */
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
        // Worked case: a first prize of 12345 gives "? 2345", "?? 345" and "??? 45".
        replay5d6dList.add(ResultListObject("? ${resultResponse.fiveD.firstPrize.substring(1)}", true))
        replay5d6dList.add(ResultListObject("?? ${resultResponse.fiveD.firstPrize.substring(2)}", true))
        replay5d6dList.add(ResultListObject("??? ${resultResponse.fiveD.firstPrize.substring(3)}", true))

        /* fill 6d rows, lower prizes derived from the 1st prize number */
        replay5d6dList.add(ResultListObject("6D", true))
        replay5d6dList.add(ResultListObject("1st Prize", true))
        replay5d6dList.add(ResultListObject(resultResponse.sixD.firstPrize, true))
        replay5d6dList.add(ResultListObject("2nd Prize", true))
        // Worked case: a 6D first prize of 123456 gives 2nd "12345 ?" and "? 23456", 3rd "1234 ??"
        // and "?? 3456", 4th "123 ???" and "??? 456", and 5th "12 ????" and "???? 56".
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

    /**
     * The 28-row initEmpty5d6d shape. The blanks at 4 to 6, 10 to 12, 15 and 17 to 27 are the
     * slots that handleSocketResult, updateLive5DStoredResult and updateLive6D fill.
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
    /**
     * The 35-row initLive4d shape, shown when the jackpot has no result.
     */
    private fun initEmptyJackpot() {
        emptyJackpotList.add(ResultListObject("1st Prize", true))
        emptyJackpotList.add(ResultListObject("2nd Prize", true))
        emptyJackpotList.add(ResultListObject("3rd Prize", true))
        emptyJackpotList.add(ResultListObject("", true))
        emptyJackpotList.add(ResultListObject("", true))
        emptyJackpotList.add(ResultListObject("", true))
        emptyJackpotList.add(ResultListObject("Special Prize", true))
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

    /**
     * Holds the three top jackpot numbers at indices 3 to 5; no special or consolation numbers are
     * added.
     */
    private fun initJackpot() {
        replayJackpotList.add(ResultListObject("1st Prize", true))
        replayJackpotList.add(ResultListObject("2nd Prize", true))
        replayJackpotList.add(ResultListObject("3rd Prize", true))
        replayJackpotList.add(ResultListObject(resultResponse.jackpot.firstPrize, true))
        replayJackpotList.add(ResultListObject(resultResponse.jackpot.secondPrize, true))
        replayJackpotList.add(ResultListObject(resultResponse.jackpot.thirdPrize, true))
        replayJackpotList.add(ResultListObject("Special Prize", true))
        replayJackpotList.add(replayJackpotList.size - 1, ResultListObject("", true))
        replayJackpotList.add(replayJackpotList.size, ResultListObject("", true))
        replayJackpotList.add(ResultListObject("Consolation Prize", true))
        replayJackpotList.add(replayJackpotList.size - 1, ResultListObject("", true))
        replayJackpotList.add(replayJackpotList.size, ResultListObject("", true))
    }

    /**
     * The 35-row initLive4d shape, so the jackpot branch of handleSocketResult can use slots 3 to
     * 5 and the letter placeholders the same way.
     */
    fun initLiveJackpot() {
        liveJackpotList.add(ResultListObject("1st Prize", true))
        liveJackpotList.add(ResultListObject("2nd Prize", true))
        liveJackpotList.add(ResultListObject("3rd Prize", true))
        liveJackpotList.add(ResultListObject("", true))
        liveJackpotList.add(ResultListObject("", true))
        liveJackpotList.add(ResultListObject("", true))
        liveJackpotList.add(ResultListObject("Special Prize", true))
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

    /**
     * Reveals a live row by setting show on the row whose value equals prize, then refreshes the
     * adapter of that game's fragment. Rows written by handleSocketResult start hidden, so this is
     * the step that makes them visible.
     */
    fun showResult(prize: String, selection: String, gameName: String) {
        if (gameName == "4D") {

            // These selection strings are the ones getSelectionName builds for 4D.
            if (selection == "4D First Prize" || selection == "4D Second Prize" || selection == "4D Third Prize") {
                // Top prizes: reveal the first match and mask the last match with its leading digit
                var selectionPosition = -1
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
                if (!live4dList[position].show) {
                    live4dList[position].show = true
                    live4dList[selectionPosition] = ResultListObject(prize[0].toString() + "----", true)
                    resultFragment.resultAdapter.notifyDataSetChanged()
                }
            } else {
                // Other 4D prizes: the last row holding the number is revealed. With no match
                // every row stays hidden, but the adapter is still refreshed.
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
            // Index 4 is the 5D first prize, so revealing it also reveals its masked rows 10 to
            // 12.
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
            // Any matching 6D row also reveals the eight masked rows from 17 to 27 that are cut
            // from the 6D first prize.
            if (position != -1) {
                live5d6dList[position].show = true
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
            // Jackpot rows follow the 4D rule: the last row holding the number is revealed.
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
            runOnUiThread {
                jackpotFragment.resultAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Resets after the socket disconnects. It stops the shuffler without onUpdate, stops the
     * countdown, rebuilds the live lists from scratch and reloads results for currentDate.
     * killShuffler clears isLive first, so getDate's answer starts a fresh timer instead of
     * showing zeros.
     */
    fun handleLiveDisconnect() {
        killShuffler(true)
        // onFinish writes zeros to the label before cancel stops further ticks; the timer must
        // already exist.
        timer.onFinish()
        timer.cancel()
        getDate()
        liveJackpotList.clear()
        live4dList.clear()
        live5d6dList.clear()
        initLive4d()
        initLive5d6d()
        initLiveJackpot()
        refreshResult()
    }

    /**
     * Stops any shuffler: it clears the mode flags, collapses the root layout to 0 × 0 and empties
     * the pager adapter if one was built. The fragments get onUpdate(true) unless this is a
     * disconnect, so they must exist whenever isDisconnect is false.
     */
    fun killShuffler(isDisconnect: Boolean = false) {
        val introAnimationView = findViewById<LottieAnimationView>(R.id.introAnimationView)
        introAnimationView.visibility = View.GONE
        isPlaying = false
        isReplay = false
        isLiveIntro = false
        isReady = false
        isStatic = false
        isLive = false
        val tmpParams = RelativeLayout.LayoutParams(0, 0)
        val relativeLayout = findViewById<RelativeLayout>(R.id.relativeLayout)
        relativeLayout.layoutParams = tmpParams
        if (::shufflerPagerAdapter.isInitialized) shufflerPagerAdapter.clear()
        if (!isDisconnect) {
            resultFragment.onUpdate(true)
            fiveDFragment.onUpdate(true)
        }
    }

    /**
     * Fills both maps for all 26 letters. The list builders use only entries 0 to 22, A to W,
     * through mapNtoA.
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
    /**
     * Builds the display name of a selection. Worked case: ("second_prize", "jackpot") gives
     * "Jackpot Second Prize" and ("first_prize", "4D") gives "4D First Prize". An unknown
     * selection gives an empty string.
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
    /**
     * All integer digits in the pattern are optional, so 0.5 becomes "USD.50". In an English
     * locale 1234567.5 becomes "USD1,234,567.50"; the separators follow the default locale.
     */
    private fun formatPrice(value: Double): String {
        val df = DecimalFormat("#,###,###,###,###.00")
        return "USD" + df.format(value)
    }

    /**
     * Builds the three-line bonus label: tier name, winner and amount per unit for the first tier
     * whose unit count is above zero. A unit field that is not a number, or a null winner, gives
     * an empty string. Prize amounts that are not numbers count as 0.
     */
    private fun formatBonus(bonus: JackpotResult): String {
        var firstPrizeUnit: Double? = null
        var secondPrizeUnit: Double? = null
        var thirdPrizeUnit: Double? = null
        var specialPrizeUnit: Double? = null
        try {
            firstPrizeUnit = bonus.firstPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            secondPrizeUnit = bonus.secondPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            thirdPrizeUnit = bonus.thirdPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            specialPrizeUnit = bonus.specialPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
        }


        var firstPrize = 0.0
        var secondPrize = 0.0
        var thirdPrize = 0.0
        var specialPrize = 0.0

        try {
            firstPrize = bonus.firstPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            secondPrize = bonus.secondPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            thirdPrize = bonus.thirdPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            specialPrize = bonus.specialPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        if (bonus.winner == null || firstPrizeUnit == null || secondPrizeUnit == null || thirdPrizeUnit == null || specialPrizeUnit == null) {
            return ""
        }
        // use the first prize tier that has units
        var bonusAmount = 0.0
        var bonusName = ""
        if (firstPrizeUnit > 0) {
            bonusAmount = firstPrize / firstPrizeUnit
            bonusName = "SUPER BONUS\n"
            // An infinite quotient is shown as 0.00 instead. For example, firstPrize = 1000 and
            // firstPrizeUnit = 4 gives "$250.00/unit".
            if (bonusAmount == Double.POSITIVE_INFINITY) {
                bonusAmount = 0.0
            }
        } else if (secondPrizeUnit > 0) {
            bonusAmount = secondPrize / secondPrizeUnit
            bonusName = "BIG BONUS\n"
            if (bonusAmount == Double.POSITIVE_INFINITY) {
                bonusAmount = 0.0
            }
        } else if (thirdPrizeUnit > 0) {
            bonusAmount = thirdPrize / thirdPrizeUnit
            bonusName = "SMALL BONUS\n"
            if (bonusAmount == Double.POSITIVE_INFINITY) {
                bonusAmount = 0.0
            }
        } else if (specialPrizeUnit > 0) {
            bonusAmount = specialPrize / specialPrizeUnit
            bonusName = "SPECIAL BONUS\n"
            if (bonusAmount == Double.POSITIVE_INFINITY) {
                bonusAmount = 0.0
            }
        } else {
            bonusName = "NO BONUS\n"
        }

        // "%.2f" uses the default locale, so the decimal separator may not be a dot.
        return bonusName + "${bonus.winner}\n${"$%.2f".format(bonusAmount)}/unit\n"

    }
    /**
     * Builds the formula lines for the jackpot text. It checks the second, third and special tiers
     * before falling back to the first. Unit and prize fields that are not numbers count as 0.
     */
    private fun formatBonusFormula(bonus: JackpotResult, totalBonus:Double): String {
        var result: String = ""
        var firstPrizeUnit: Double
        var secondPrizeUnit: Double
        var thirdPrizeUnit: Double
        var specialPrizeUnit: Double
        try {
            firstPrizeUnit = bonus.firstPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            firstPrizeUnit = 0.0
        }
        try {
            secondPrizeUnit = bonus.secondPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            secondPrizeUnit = 0.0
        }
        try {
            thirdPrizeUnit = bonus.thirdPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            thirdPrizeUnit = 0.0
        }
        try {
            specialPrizeUnit = bonus.specialPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            specialPrizeUnit = 0.0
        }


        var firstPrize = 0.0
        var secondPrize = 0.0
        var thirdPrize = 0.0
        var specialPrize = 0.0

        try {
            firstPrize = bonus.firstPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            secondPrize = bonus.secondPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            thirdPrize = bonus.thirdPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            specialPrize = bonus.specialPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        var bonusAmount = 0.0
        // Worked case: secondPrizeUnit 2.0, secondPrize 500.0 and totalBonus 1000.0 give "Number
        // of units : 2.0" and "$500.0 = $1000.0 x 50%". Double values print with a trailing ".0".
        if (secondPrizeUnit > 0) {
            result += ("Number of units : $secondPrizeUnit\n")
            result += ("$"+"$secondPrize = $"+"${totalBonus} x 50%\n")
            result += ("$"+"$bonusAmount = $"+"$secondPrize / $secondPrizeUnit\n")
        }else if (thirdPrizeUnit > 0) {
            result += ("Number of units : $thirdPrizeUnit\n")
            result += ("$"+"$thirdPrize = $"+"${totalBonus} x 30%\n")
            result += ("$"+"$bonusAmount = $"+"$thirdPrize / $thirdPrizeUnit\n")
        } else if (specialPrizeUnit > 0) {
            result += ("Number of units : $specialPrizeUnit\n")
            result += ("$"+"$specialPrize = $"+"$specialPrize x 100%\n")
            result += ("$"+"$bonusAmount = $"+"$specialPrize / $specialPrizeUnit\n")
        } else {
            result += ("Number of units : $firstPrizeUnit\n")
            result +=("$"+"$firstPrize = $"+"${totalBonus} x 100%\n")
            result += ("$"+"$bonusAmount = $"+"$firstPrize / $firstPrizeUnit\n")
        }
        return result

    }

    /**
     * Read-only views of the two messengers; service throws until onServiceConnected has run.
     */
    val messenger: Messenger get() = mMessenger

    val service: Messenger get() = mService

    /**
     * Handles a STATUS message. obj is an array whose first element holds JSON with "state" and,
     * for loop_number, "game". loop_number loads the animation once per result. "static" enters
     * static mode once: it shows the placeholder image, resizes the root, stops the countdown and
     * sets onUpdate(false).
     */
    private fun handleSocketStatus(msg: Message) {
        val obj =(msg.obj as Array<*>)
        var statusObj: JsonObject? = null
        statusObj = Gson().fromJson(obj[0].toString(), JsonObject::class.java)
        // A missing "state" field makes get return null, so this line throws.
        if (statusObj.get("state").asString == "loop_number") {
            if (!prepared) {
                gameName = statusObj.get("game").asString
                prepared = true
                isStatic = false
                initLottie()
            }
        } else if (statusObj.get("state").asString == "static" && !isStatic) {
            isStatic = true
            findViewById<ImageView>(R.id.placeholderImage).visibility =
                View.VISIBLE
            Log.d("ENTER STATIC state", "ENTER STATIC STATE")
            //scale the layout height to the display width
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            // 296/180 is the same ratio as 148/90, so a 1080-pixel-wide screen gives 1776 pixels.
            // Here the width is set explicitly instead of MATCH_PARENT.
            val params =
                RelativeLayout.LayoutParams(width, (width * ((296.0 / 180.0).toFloat())).toInt())
            runOnUiThread(Runnable {
                findViewById<RelativeLayout>(R.id.relativeLayout).setLayoutParams(params)
            })
            
            // onFinish writes zeros before cancel; the timer must already exist.
            timer.onFinish()
            timer.cancel()
            resultFragment.onUpdate(false)
            fiveDFragment.onUpdate(false)
        }
    }

    /********** Socket Codes **********/
    // Parses a live result from the socket and updates the lists and views of its game
    private fun handleSocketResult(msg: Message) {
        // obj is an array whose first element is the JSON of one LiveResult.
        val obj = msg.obj as Array<*>
        val liveResult = Gson().fromJson(obj[0].toString(), LiveResult::class.java)

        // Each result resets prepared and isStatic, so a later loop_number reloads the animation
        // and a later static state is entered again.
        this.gameName = liveResult.gameName
        this.prepared = false
        this.isStatic = false

        // Only the first result of a session switches the fragments to live mode and keeps the
        // screen on. killShuffler clears isLive, so the first result after it does this again.
        if (!isLive) {
            isLive = true
            runOnUiThread {
                timer.onFinish()
                timer.cancel()

                resultFragment.live()
                fiveDFragment.live()
                jackpotFragment.live()
                resultFragment.onUpdate(false)
                fiveDFragment.onUpdate(false)
                jackpotFragment.onUpdate(false)
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        if (liveResult.gameName == "INTRO") {

            if (!isLiveIntro) {
                runOnUiThread {
                    initLiveIntro(liveResult.progress)
                }
                isLiveIntro = true
            }

        } else if (liveResult.gameName == "4D") {
            // Stored results are applied first, so the empty checks below see slots already filled
            // by earlier draws.
            updateLive4DStoredResult(liveResult)

            when (liveResult.selection) {
                "first_prize" -> {
                    // Each top prize acts only while its slot (3, 4 or 5) is empty. With no
                    // shuffler running it starts one at the reported progress. With one running
                    // and ready it writes the number hidden, for showResult to reveal later, and
                    // passes the result to the pager adapter. Running but not ready does nothing
                    // more.
                    if (live4dList[3].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state

                        runOnUiThread {resultFragment.resultAdapter.notifyDataSetChanged()}
                        if (!isPlaying) {
                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            live4dList[3].value = liveResult.data
                            live4dList[3].show = false

                            runOnUiThread {
                                shufflerPagerAdapter.onLive(
                                    liveResult,
                                    liveResult.progress,
                                    liveResult.state
                                )
                            }
                        }
                    }

                }
                "second_prize" -> {
                    if (live4dList[4].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state

                        runOnUiThread {resultFragment.resultAdapter.notifyDataSetChanged()}
                        if (!isPlaying) {
                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            live4dList[4].value = liveResult.data
                            live4dList[4].show = false

                            runOnUiThread {
                                shufflerPagerAdapter.onLive(
                                    liveResult,
                                    liveResult.progress,
                                    liveResult.state
                                )
                            }
                        }
                    }
                }
                "third_prize" -> {
                    if (live4dList[5].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state

                        runOnUiThread {resultFragment.resultAdapter.notifyDataSetChanged()}
                        if (!isPlaying) {
                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            live4dList[5].value = liveResult.data
                            live4dList[5].show = false

                            runOnUiThread {
                                shufflerPagerAdapter.onLive(
                                    liveResult,
                                    liveResult.progress,
                                    liveResult.state
                                )
                            }
                        }
                    }
                }

                // Other prizes: matched by the first character of the data
                else -> {
                    var indexNumber = -1

                    // Searches from the end for the single-character placeholder equal to the
                    // number's first character, so with duplicates the later row wins.
                    for (i in live4dList.indices.reversed()) {
                        if (live4dList[i].value == liveResult.data[0].toString()) {
                            indexNumber = i
                            break
                        }
                    }

                    if (indexNumber != -1) {
                        // A length below 2 means the placeholder has not yet been replaced by a
                        // full number.
                        if (live4dList[indexNumber].value.length < 2) {
                            currentPrize = liveResult.data
                            currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                            runningLiveState = liveResult.state

                            if (!isPlaying) {
                                initLive(liveResult, liveResult.progress)
                                isPlaying = true

                            } else if (isPlaying && isReady) {
                                live4dList[indexNumber].value = liveResult.data
                                live4dList[indexNumber].show = false

                                runOnUiThread {
                                    resultFragment.resultAdapter.notifyDataSetChanged()
                                    shufflerPagerAdapter.onLive(
                                        liveResult,
                                        liveResult.progress,
                                        liveResult.state
                                    )
                                }
                            }
                        }

                    } else {
                        // No placeholder matched: the result acts only when its state differs from
                        // the last one. runningLiveState is then updated, so repeats of the same
                        // state are ignored.
                        if (runningLiveState != liveResult.state) {
                            if (!isPlaying) {

                                // if Currentprize not Initialized.
                                if (!this::currentPrize.isInitialized) {
                                    currentPrize = liveResult.data
                                    currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                                    runningLiveState = liveResult.state
                                }

                                initLive(liveResult, liveResult.progress)
                                isPlaying = true

                            } else if (isPlaying && isReady){
                                runOnUiThread {shufflerPagerAdapter.onLive(liveResult, liveResult.progress, liveResult.state)}
                            }
                        }

                        runningLiveState = liveResult.state
                    }
                }
            }

        } else if (liveResult.gameName == "5D") {
            // 5D results first apply the stored 4D and 5D results, so numbers from earlier draws
            // are filled in.
            updateLive4DStoredResult(liveResult)
            updateLive5DStoredResult(liveResult)
            val slots = mutableListOf<Int>()

            // First prize maps to slot 4 and its masked rows 10 to 12; second and third prize map
            // to slots 5 and 6.
            if (liveResult.selection == "first_prize") {
                slots.addAll(arrayListOf(4, 10, 11, 12))

            } else if (liveResult.selection == "second_prize") {
                slots.add(5)

            } else if (liveResult.selection == "third_prize") {
                slots.add(6)
            }

            for (i in slots) {
                if (live5d6dList[i].value.isEmpty()) {
                    currentPrize = liveResult.data
                    currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                    runningLiveState = liveResult.state
                    runOnUiThread {fiveDFragment.resultAdapter.notifyDataSetChanged()}

                    // isPlaying is set inside the loop, so only the first empty slot can start the
                    // shuffler. The remaining slots go to the ready branch.
                    if (!isPlaying) {
                        initLive(liveResult, liveResult.progress)
                        isPlaying = true

                    } else if (isPlaying && isReady){
                        if (i < 7) {
                            live5d6dList[i].value = liveResult.data

                        } else {
                            // Masked rows: space = i - 9 gives 1 to 3 question marks. Worked case:
                            // data 12345 at i = 11 gives "?? 345".
                            val space = i - 9
                            live5d6dList[i].value = "?".repeat(space) + " " + liveResult.data.substring(space)
                        }

                        live5d6dList[i].show = false

                        runOnUiThread {shufflerPagerAdapter.onLive(liveResult, liveResult.progress, liveResult.state)}
                    }
                }
            }

        } else if (liveResult.gameName == "6D") {
            // 6D acts only while slot 15 is empty. The ready branch writes the number and its
            // eight masked rows, all hidden. Worked case: 123456 gives "12345 ?" at 17 and "?
            // 23456" at 18.
            if (live5d6dList[15].value.isEmpty()) {
                currentPrize = liveResult.data
                currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                runningLiveState = liveResult.state
                runOnUiThread {fiveDFragment.resultAdapter.notifyDataSetChanged()}

                if (!isPlaying) {
                    initLive(liveResult, liveResult.progress)
                    isPlaying = true

                } else if (isPlaying && isReady){
                    live5d6dList[15].value = liveResult.data
                    live5d6dList[15].show = false

                    live5d6dList[17].value = liveResult.data.substring(0,5) + " ?"
                    live5d6dList[17].show = false

                    live5d6dList[18].value = "? " + liveResult.data.substring(1)
                    live5d6dList[18].show = false

                    live5d6dList[20].value = liveResult.data.substring(0,4) + " ??"
                    live5d6dList[20].show = false

                    live5d6dList[21].value = "?? " + liveResult.data.substring(2)
                    live5d6dList[21].show = false

                    live5d6dList[23].value = liveResult.data.substring(0,3) + " ???"
                    live5d6dList[23].show = false

                    live5d6dList[24].value = "??? " + liveResult.data.substring(3)
                    live5d6dList[24].show = false

                    live5d6dList[26].value = liveResult.data.substring(0,2) + " ????"
                    live5d6dList[26].show = false

                    live5d6dList[27].value = "???? " + liveResult.data.substring(4)
                    live5d6dList[27].show = false

                    runOnUiThread {shufflerPagerAdapter.onLive(liveResult, liveResult.progress, liveResult.state)}
                }
            }

        } else if (liveResult.gameName == "jackpot") {
            // Jackpot results first apply every stored result, including earlier 6D and jackpot
            // numbers.
            updateLive4DStoredResult(liveResult)
            updateLive5DStoredResult(liveResult)
            updateLive6D(liveResult)
            updateLiveJackpotStoredResult(liveResult)

            // Special and consolation prizes find the last placeholder equal to the number's first
            // character, or -1 if none matches. The top three use the fixed slots 3 to 5, and any
            // other selection gives -1 and is ignored.
            var indexNumber = when (liveResult.selection) {
                "special_prize", "consolation_prize" -> { // Special and consolation
                    liveJackpotList.indexOfLast { it.value == liveResult.data[0].toString() }
                }

                "third_prize" -> {
                    5
                }

                "second_prize" -> {
                    4
                }

                "first_prize" -> {
                    3
                }

                else -> {
                    -1
                }
            }

            if (indexNumber != -1) {
                if (liveResult.selection == "first_prize") {
                    if (liveJackpotList[3].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runOnUiThread { }

                        if (!isPlaying) {
                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            liveJackpotList[3].value = liveResult.data
                            liveJackpotList[3].show = false

                            runOnUiThread {
                                shufflerPagerAdapter.onLive(
                                    liveResult,
                                    liveResult.progress,
                                    liveResult.state
                                )
                            }
                        }
                    }

                } else if (liveResult.selection == "second_prize") {
                    if (liveJackpotList[4].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runOnUiThread { }

                        if (!isPlaying) {
                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            liveJackpotList[4].value = liveResult.data
                            liveJackpotList[4].show = false

                            runOnUiThread {
                                shufflerPagerAdapter.onLive(
                                    liveResult,
                                    liveResult.progress,
                                    liveResult.state
                                )
                            }
                        }
                    }

                } else if (liveResult.selection == "third_prize") {
                    if (liveJackpotList[5].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runOnUiThread { }

                        if (!isPlaying) {
                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            liveJackpotList[5].value = liveResult.data
                            liveJackpotList[5].show = false

                            runOnUiThread {
                                shufflerPagerAdapter.onLive(
                                    liveResult,
                                    liveResult.progress,
                                    liveResult.state
                                )
                            }
                        }
                    }

                } else {
                    // Special and consolation: only an unreplaced placeholder, with length below
                    // 2, takes the number.
                    if (liveJackpotList[indexNumber].value.length < 2) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state
                        runOnUiThread { }

                        if (!isPlaying) {
                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            liveJackpotList[indexNumber].value = liveResult.data
                            liveJackpotList[indexNumber].show = false

                            runOnUiThread {
                                shufflerPagerAdapter.onLive(liveResult, liveResult.progress, liveResult.state)
                            }
                        }
                    }
                }
            }

        } else if (liveResult.gameName == "OUTRO") {
            // OUTRO applies the stored 4D, 5D and 6D results, then starts the outro once at the
            // reported second.
            updateLive4DStoredResult(liveResult)
            updateLive5DStoredResult(liveResult)
            updateLive6D(liveResult)

            if (!isLiveOutro) {
                runOnUiThread {
                    initLiveOutro(liveResult.progress)
                }
                isLiveOutro = true
            }
        }
    }

    // Applies live results to the 4D, 5D, 6D and jackpot lists and holds the service
    // binding helpers.

    private fun updateLive4DStoredResult(liveResult: LiveResult) {
        val isPoolShown = findViewById<TextView>(R.id.jackpotTextView)
            .text == formatPrice(liveResult.storedResult.jackpotPool)

        if (!isPoolShown){
            findViewById<TextView>(R.id.jackpotTextView).text = formatPrice(liveResult.storedResult.jackpotPool)
        }
        // Walks backwards with a ListIterator. After previous() returns the element at k,
        // nextIndex() is k, so pos is that element's index.
        for (result in liveResult.storedResult.fourD.specialPrize) {
            var pos = -1
            val iterator = this.live4dList.listIterator(this.live4dList.size)
            while (iterator.hasPrevious()) {
                val serverValue = iterator.previous().value
                if (serverValue == result[0].toString()) {
                    pos = iterator.nextIndex()
                    break
                }
            }
            // Only a placeholder of length below 2 is replaced, so a number written earlier is
            // kept.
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
        // Each top prize fills slot 3, 4 or 5 only while it is empty. Then the last row holding
        // the same number is masked to its first character followed by " ----".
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

    /**
     * Copies the stored 5D results into slots 4 to 6 and the masked rows 10 to 12, each only while
     * empty. Worked case: a first prize of 12345 gives "? 2345", "?? 345" and "??? 45".
     */
    private fun updateLive5DStoredResult(liveResult: LiveResult) {
        if (liveResult.storedResult.fiveD.firstPrize.isNotEmpty()) {
            if (this.live5d6dList[4].value.isEmpty()) {
                this.live5d6dList[4].value = liveResult.storedResult.fiveD.firstPrize
                runOnUiThread {
                    this.fiveDFragment.resultAdapter.notifyDataSetChanged()
                }
            }

            if (this.live5d6dList[10].value.isEmpty()) {
                this.live5d6dList[10].value = "? ".plus(liveResult.storedResult.fiveD.firstPrize.substring(1))
                runOnUiThread {
                    this.fiveDFragment.resultAdapter.notifyDataSetChanged()
                }
            }

            if (this.live5d6dList[11].value.isEmpty()) {
                this.live5d6dList[11].value = "?? ".plus(liveResult.storedResult.fiveD.firstPrize.substring(2))
                runOnUiThread {
                    this.fiveDFragment.resultAdapter.notifyDataSetChanged()
                }
            }

            if (this.live5d6dList[12].value.isEmpty()) {
                this.live5d6dList[12].value = "??? ".plus(liveResult.storedResult.fiveD.firstPrize.substring(3))
                runOnUiThread {
                    this.fiveDFragment.resultAdapter.notifyDataSetChanged()
                }
            }
        }
        if (liveResult.storedResult.fiveD.secondPrize.isNotEmpty()) {
            if (this.live5d6dList[5].value.isEmpty()) {
                this.live5d6dList[5].value = liveResult.storedResult.fiveD.secondPrize
                runOnUiThread {
                    this.fiveDFragment.resultAdapter.notifyDataSetChanged()
                }
            }
        }

        if (liveResult.storedResult.fiveD.thirdPrize.isNotEmpty()) {
            if (this.live5d6dList[6].value.isEmpty()) {
                this.live5d6dList[6].value = liveResult.storedResult.fiveD.thirdPrize
                runOnUiThread {
                    this.fiveDFragment.resultAdapter.notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * Runs only while slot 15 is empty, then fills it and its eight masked rows, all shown at
     * once. sixD.firstPrize needs at least 5 characters for the substrings. Worked case: 123456
     * gives "? 23456" at 17 and "12345 ?" at 18.
     */
    private fun updateLive6D(liveResult: LiveResult) {
        if (this.live5d6dList[15].value.isEmpty()) {
            this.live5d6dList[15].value = liveResult.storedResult.sixD.firstPrize
            this.live5d6dList[15].show = true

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

            // The 6D rows are shown by fiveDFragment's adapter, like the 5D rows; the 4D rows
            // refresh resultFragment's adapter.
            runOnUiThread {
                this.fiveDFragment.resultAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Matches the jackpot list the same way as updateLive4DStoredResult. Special and consolation
     * numbers replace the last equal placeholder, and the top three fill slots 3 to 5 while empty,
     * without masking.
     */
    private fun updateLiveJackpotStoredResult(liveResult: LiveResult) {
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
                runOnUiThread { this.jackpotFragment.resultAdapter.notifyDataSetChanged() }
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
                runOnUiThread { this.jackpotFragment.resultAdapter.notifyDataSetChanged() }
            }
        }
        if (liveResult.storedResult.jackpot.firstPrize.isNotEmpty() && this.liveJackpotList[3].value.isEmpty()) {
            this.liveJackpotList[3].value = liveResult.storedResult.jackpot.firstPrize
            runOnUiThread { this.jackpotFragment.resultAdapter.notifyDataSetChanged() }
        }

        if (liveResult.storedResult.jackpot.secondPrize.isNotEmpty() && this.liveJackpotList[4].value.isEmpty()) {
            this.liveJackpotList[4].value = liveResult.storedResult.jackpot.secondPrize
            runOnUiThread { this.jackpotFragment.resultAdapter.notifyDataSetChanged() }

        }

        if (liveResult.storedResult.jackpot.thirdPrize.isNotEmpty() && this.liveJackpotList[5].value.isEmpty()) {
            this.liveJackpotList[5].value = liveResult.storedResult.jackpot.thirdPrize
            runOnUiThread { this.jackpotFragment.resultAdapter.notifyDataSetChanged() }

        }

    }

    /**
     * Binds through applicationContext, so doUnbindService must unbind through the same context.
     * Once connected, mConnection sends REGISTER_SOCKET with mMessenger.
     */
    fun doBindService() {
        Log.d("service", "binding")
        if(!mIsBound) {
            val bindIntent = Intent(applicationContext, VietnamSocketIOConnection::class.java)
            applicationContext.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE)
            mIsBound = true
        }
    }
    /**
     * Unbinds only if bound, so a second call, or one without a prior bind, does nothing.
     */
    private fun doUnbindService(){
        Log.d("service", "unbind")
        if(mIsBound) {
            applicationContext.unbindService(mConnection)
            mIsBound = false
        }

    }

    companion object {

        // Routes socket messages back to the activity; live updates are ignored while replaying.
        class IncomingHandler(activity: VietnamActivity) : Handler() {
            var parentActivity: VietnamActivity = activity

            override fun handleMessage(msg: Message) {
                when(msg.what) {
                    VietnamSocketIOConnection.STATUS -> {
                        // killShuffler clears isReplay, so messages after the one that ended the
                        // replay are handled normally.
                        if (parentActivity.isReplay)    parentActivity.killShuffler()
                        else                            parentActivity.handleSocketStatus(msg)
                    }
                    VietnamSocketIOConnection.RESULT -> {
                        if (parentActivity.isReplay)    parentActivity.killShuffler()
                        else                            parentActivity.handleSocketResult(msg)
                    }
                    VietnamSocketIOConnection.CONNECT_SUCCESSFUL -> println("connected")
                    VietnamSocketIOConnection.CONNECT_ERROR -> println("connect error")
                    VietnamSocketIOConnection.CONNECT_TIMEOUT -> println("connect timeout")
                    // DISCONNECT resets the live lists and reloads results through
                    // handleLiveDisconnect.
                    VietnamSocketIOConnection.DISCONNECT -> {
                        println("disconnect from socket")
                        parentActivity.handleLiveDisconnect()
                    }
                    else -> super.handleMessage(msg)
                }
            }
        }
    }
}

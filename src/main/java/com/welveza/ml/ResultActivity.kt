package com.welveza.ml

import android.app.DatePickerDialog
import android.content.ComponentName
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
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.DatePicker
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
import com.welveza.ml.adapters.ShufflerPagerAdapter
import com.welveza.ml.adapters.ViewPagerAdapter
import com.welveza.ml.classes.CustomViewPager
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.classes.SocketIOConnection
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
 * Live result
 *
 * Holds the live and replay result lists that the 4D, 5D, 6D and jackpot fragments render, and
 * reveals cells as live draws arrive.
 *
 * Receives live draw results from a socket and moves each prize into the 4D, 5D/6D and jackpot
 * lists, then drives the live playback through initLive and shufflerPagerAdapter.
 *
 * Holds the live result rows for the 4D, 5D/6D and jackpot lists, and fills each empty row once as
 * live numbers arrive.
 */
class ResultActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener,
    On6DDoneListener, OnFragmentFinishLoad {

    private val displayMetrics = DisplayMetrics()
    private lateinit var mMessenger: Messenger
    private var mIsBound: Boolean = false
    internal var isLive = false
    internal var isStatic = false
    internal var isPlaying = false
    /**
     * When true, socket status and result messages are not applied; each one calls killShuffler()
     * with its default argument instead.
     */
    private var isReplay = false
    /**
     * A fixed locale keeps the digits and the English day names in these formats independent of
     * the device's locale.
     */
    private val apiDateFormat = SimpleDateFormat("yyyyMMdd", Locale.UK)
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy EEEE", Locale.UK)
    lateinit var currentDate: Date
    internal lateinit var resultFragment: ResultFragment
    internal lateinit var shufflerPagerAdapter: ShufflerPagerAdapter
    internal lateinit var shuffler4DFragment: Shuffler4DFragment
    internal lateinit var shuffler5DFragment: Shuffler5DFragment
    internal lateinit var shuffler6DFragment: Shuffler6DFragment
    private lateinit var datePicker: DatePickerDialog
    internal var gameName = ""
    private var countLoaded: Int = 0
    internal lateinit var fiveDFragment: FiveDFragment
    private var jackpotFragment: JackpotFragment? = null

    var resultFragmentReady = false
    var fiveDFragmentReady = false
    var jackpotFragmentReady = true
    private var isReady = false
    /**
     * Must be set before init4d or init5d6d runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var resultResponse: LottoResult.LottoResultResponse
    lateinit var currentSelection: String
    /**
     * Only assigned when a live result is handled, so reading it earlier throws; the unmatched 4D
     * branch checks isInitialized before relying on it.
     */
    lateinit var currentPrize: String
    private var prepared: Boolean = false
    lateinit var timer: CountDownTimer

    lateinit var mService: Messenger

    private var isLiveIntro = false
    private var isLiveOutro = false

    private lateinit var textDelegate: TextDelegate

    /**
     * Each init function appends without clearing, so calling one twice duplicates every cell in
     * its list.
     *
     * The fixed indices used below require these lists to hold at least 6 rows. live5d6dList needs
     * at least 28 rows.
     */
    var empty4dList: MutableList<ResultListObject> = ArrayList()
    var replay4dList: MutableList<ResultListObject> = ArrayList()
    var live4dList: MutableList<ResultListObject> = ArrayList()
    var empty5d6dList: MutableList<ResultListObject> = ArrayList()
    var replay5d6dList: MutableList<ResultListObject> = ArrayList()
    var live5d6dList: MutableList<ResultListObject> = ArrayList()
    var emptyJackpotList: MutableList<ResultListObject> = ArrayList()
    var replayJackpotList: MutableList<ResultListObject> = ArrayList()
    var liveJackpotList: MutableList<ResultListObject> = ArrayList()

    private var mapAtoN: MutableMap<String, Int> = mutableMapOf()
    private var mapNtoA: MutableMap<Int, String> = mutableMapOf()

    /**
     * Starting value compared against each incoming state in the unmatched 4D branch; a result
     * whose state equals this value is not played there.
     */
    private var runningLiveState: Int = 9999

    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mService = Messenger(service)
            try {
                // Register this activity's messenger with the service
                val msg = Message.obtain(null, SocketIOConnection.REGISTER_SOCKET)
                msg.replyTo = mMessenger
                mService.send(msg)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            Log.d("mService", "disconnected")
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        // This must be created before any service connection completes, because onServiceConnected
        // hands it to the service.
        mMessenger = Messenger(IncomingHandler(this))

        val customView = layoutInflater.inflate(R.layout.actionbar_layout, null)

        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(false)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.customView = customView

        val progressBarLayout = findViewById<LinearLayout>(R.id.progress_container)
        // A large z keeps the progress overlay drawn above its sibling views.
        progressBarLayout.z = 999F

        setupDate()

        getDate()

        mapAlphabetToNumber()

        initResultList()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.action_menu, menu)
        // The item at index 1 of action_menu is hidden on this screen, so this relies on that
        // item's position in the menu.
        menu?.getItem(1)?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_vietnam -> {
                val intent = Intent(this, VietnamActivity::class.java)
                // CLEAR_TASK finishes this activity, so its onDestroy unbinds and stops the socket
                // service.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                true
            }
            R.id.action_result -> {
                val intent = Intent(this, AlternativeResultActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        Log.d("lifecycler", "onpause")
        super.onPause()

    }

    override fun onResume() {

        Log.d("lifecycler", "onresume")
        super.onResume()
    }

    public override fun onDestroy() {

        Log.d("lifecycler", "ondestroy")
        // Unbinding comes first because a started service that is still bound is not destroyed by
        // stopService.
        this.doUnbindService()
        stopService(Intent(this, SocketIOConnection::class.java))
        // The countdown's ticks would go on touching this activity's views.
        if (::timer.isInitialized) timer.cancel()
        super.onDestroy()

    }

    internal fun getDate() {
        Log.d("date", "get")
        HttpManager.getWorkHttpService()!!
                .getDate("YOUR_API_KEY")
                .enqueue(object : Callback<DateResponse> {
                    override fun onFailure(call: Call<DateResponse>, t: Throwable?) {
                        t?.printStackTrace()

                        // Network failures still start a countdown, based on the device time.
                        setupCountdown(null)
                    }

                    override fun onResponse(call: Call<DateResponse>, response: Response<DateResponse>?) {
                        if (response != null && response.isSuccessful) {

                            // A null body here throws. A success flag of false falls back to the
                            // device clock like any other failure.
                            if (response.body()!!.success) {
                                val dateData = response.body()!!.data
                                Log.d("API response", response.toString())

                                setupCountdown(dateData)
                            } else {
                                setupCountdown(null)
                            }

                        } else {
                            Log.d("API error", response.toString())
                            setupCountdown(null)
                        }
                    }

                })
    }

    private fun setupCountdown(date: Long?) {
        // In live mode the timer is never assigned, so code reading the lateinit timer must not
        // run on this path.
        if (isLive) {
            val textView = findViewById<TextView>(R.id.countdownTextView)
            textView.text = String.format("%d H : %d M : %d S", 0, 0, 0)
        } else {
            val targetTime = Calendar.getInstance()

            // The server date is given in seconds
            if (date != null) {
                // The server date is in seconds; when it is null the Calendar keeps the device's
                // current time as its base.
                targetTime.time = Date(date * 1000)
            }

            val hour = targetTime.get(Calendar.HOUR_OF_DAY)
            Log.d("current hour :", hour.toString())

            // Before 21:00 the target is 22:20 the same day; from 21:00 on it moves to 22:20 the
            // next day. With a base time of 18:30 the countdown starts at 3 H : 50 M : 0 S.
            if (hour < 21) {
                targetTime[Calendar.HOUR_OF_DAY] = 22
                targetTime[Calendar.MINUTE] = 20
                targetTime[Calendar.SECOND] = 0
            } else {
                targetTime.add(Calendar.DATE, 1)
                targetTime[Calendar.HOUR_OF_DAY] = 22
                targetTime[Calendar.MINUTE] = 20
                targetTime[Calendar.SECOND] = 0
            }

            // The remaining time is measured against the device clock even when the target came
            // from the server date.
            val millsToTarget = targetTime.timeInMillis - System.currentTimeMillis()

            timer = object : CountDownTimer(millsToTarget, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val textView = findViewById<TextView>(R.id.countdownTextView)
                    // Minutes and seconds keep only their remainder; hours are whole, so 21:00 to
                    // the next day's 22:20 shows 25 H. For example, 13,505,000 ms shows as
                    // 3 H : 45 M : 5 S.
                    textView.text = String.format("%d H : %d M : %d S", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60)
                }

                override fun onFinish() {
                    val textView = findViewById<TextView>(R.id.countdownTextView)
                    textView.text = String.format("%d H : %d M : %d S", 0, 0, 0)
                }

            }



            timer.start()
        }

    }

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

    private fun initShuffler(liveResult: LiveResult, progress: Int) {
        initLottie()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // For example, a width of 1080 px gives a height of 1776 px.
        val heightValue = (displayMetrics.widthPixels * 1.6444445f).toInt()
        val param = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightValue)

        // Only the jackpot game passes true. Every other game, including 6D, passes false.
        shuffler6DFragment = when {
            liveResult.gameName == "jackpot" -> {
                Shuffler6DFragment.newInstanceLive(progress, currentPrize, true, liveResult.selection)
            }
            else -> {
                Shuffler6DFragment.newInstanceLive(progress, currentPrize, false, liveResult.selection)
            }
        }
        // runOnUiThread runs at once on the main thread or is queued in order from another thread,
        // so the adapter is always set before any setCurrentItem call.
        runOnUiThread {
            findViewById<CustomViewPager>(R.id.shufflerViewPager).layoutParams = param
        }
        shuffler4DFragment = Shuffler4DFragment.newInstanceLive(progress, currentPrize)
        shuffler5DFragment = Shuffler5DFragment.newInstanceLive(progress, currentPrize, liveResult.selection)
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

    private fun initShuffler(result: LottoResult.LottoResultResponse) {
        // gameName is always "4D" at this point, so initLottie loads "result.json" and the page
        // switch below selects page 1.
        gameName = "4D"
        initLottie()
        val bundle = Bundle()
        // All three digit fragments receive this same Bundle instance.
        bundle.putSerializable("result", result)
        // The pager height is derived from the screen width, so metrics must be read before the
        // params are built.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The pager height follows the screen width at a fixed ratio
        val params =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ((displayMetrics.widthPixels * 1.6444445f).toInt())
            )
        findViewById<CustomViewPager>(R.id.shufflerViewPager).layoutParams = params
        shuffler4DFragment = Shuffler4DFragment.newInstance(bundle)
        shuffler5DFragment = Shuffler5DFragment.newInstance(bundle)
        shuffler6DFragment = Shuffler6DFragment.newInstance(bundle)
        shufflerPagerAdapter = ShufflerPagerAdapter(
            supportFragmentManager,
            findViewById<CustomViewPager>(R.id.shufflerViewPager)
        )
        // Page order sets the indices used by setCurrentItem: 0 ABC, 1 4D, 2 5D, 3 6D, 4 13ABC, 5
        // placeholder.
        shufflerPagerAdapter.addFragment(ShufflerABCFragment.newInstance())
        shufflerPagerAdapter.addFragment(shuffler4DFragment)
        shufflerPagerAdapter.addFragment(shuffler5DFragment)
        shufflerPagerAdapter.addFragment(shuffler6DFragment)
        // The prizes are passed third, second, first, in that order.
        shufflerPagerAdapter.addFragment(
            Shuffler13ABCFragment.newInstance(
                result.fourD.thirdPrize,
                result.fourD.secondPrize,
                result.fourD.firstPrize
            )
        )
        shufflerPagerAdapter.addFragment(ShufflerPlaceholderFragment.newInstance())
        findViewById<CustomViewPager>(R.id.shufflerViewPager).adapter = shufflerPagerAdapter
        // With six pages, a limit of 5 keeps every page alive from any current page.
        findViewById<CustomViewPager>(R.id.shufflerViewPager).offscreenPageLimit = 5
        findViewById<CustomViewPager>(R.id.shufflerViewPager).addOnPageChangeListener(
            ShufflerPageChangeListener(
                this
            )
        )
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
        // Scrolling is disabled only after the start page is chosen.
        runOnUiThread {
            findViewById<CustomViewPager>(R.id.shufflerViewPager).disableScroll(true)
            findViewById<CustomViewPager>(R.id.shufflerViewPager).invalidate()
        }
    }

    private fun initLottie() {
        // runOnUiThread runs its block at once only when already on the UI thread; only then is
        // isStop true by the check below.
        var isStop = false
        findViewById<LottieAnimationView>(R.id.resultAnimationView).enableMergePathsForKitKatAndAbove(true)
        when (gameName) {
            "4D" -> runOnUiThread {
                findViewById<LottieAnimationView>(R.id.resultAnimationView).setAnimation("result.json")
            }
            "5D" -> runOnUiThread { findViewById<LottieAnimationView>(R.id.resultAnimationView).setAnimation("result_5d.json") }
            "6D" -> runOnUiThread { findViewById<LottieAnimationView>(R.id.resultAnimationView).setAnimation("result_6d.json") }
            "OUTRO" -> runOnUiThread {
                isStop = true
                initLiveOutro(0)
            }
        }
        if (isStop) return
        findViewById<LottieAnimationView>(R.id.resultAnimationView).repeatCount = 0
        textDelegate = TextDelegate(findViewById<LottieAnimationView>(R.id.resultAnimationView))
        findViewById<LottieAnimationView>(R.id.resultAnimationView).setTextDelegate(textDelegate)
        // Text layers "1" to "5" are blanked for every game; 5D also blanks "6", and 6D or jackpot
        // blank "6" and "7".
        textDelegate.setText("1", "")
        textDelegate.setText("2", "")
        textDelegate.setText("3", "")
        textDelegate.setText("4", "")
        textDelegate.setText("5", "")
        when (gameName) {
            "5D" -> textDelegate.setText("6", "")
            "6D", "jackpot" -> {
                textDelegate.setText("6", "")
                textDelegate.setText("7", "")
            }
        }
    }

    /**
     * Runs only once: isReplay is set after the first call, so later calls do nothing.
     */
    fun initIntro() {
        if (!isReplay) {
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val params =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ((displayMetrics.widthPixels * 1.6444445f).toInt())
                )
            // The container is resized before initShuffler builds the pager inside it.
            findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = params
            initShuffler(resultResponse)
            findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.introAnimationView).setRenderMode(RenderMode.HARDWARE)
            findViewById<LottieAnimationView>(R.id.introAnimationView).enableMergePathsForKitKatAndAbove(true)
            findViewById<LottieAnimationView>(R.id.introAnimationView).setAnimation("intro.zip")
            findViewById<LottieAnimationView>(R.id.introAnimationView).repeatCount = 0
            // Clearing listeners first ensures only one IntroAnimationListener is attached.
            findViewById<LottieAnimationView>(R.id.introAnimationView).removeAllAnimatorListeners()
            findViewById<LottieAnimationView>(R.id.introAnimationView).addAnimatorListener(
                IntroAnimationListener(
                    this
                )
            )
            findViewById<LottieAnimationView>(R.id.introAnimationView).playAnimation()
            isReplay = true
            isPlaying = true
        }
    }

    private fun initLiveIntro(progress: Int) {
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val params =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ((displayMetrics.widthPixels * 1.6444445f).toInt())
            )
        findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = params
        findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.introAnimationView).removeAllAnimatorListeners()
        findViewById<LottieAnimationView>(R.id.introAnimationView).enableMergePathsForKitKatAndAbove(true)
        findViewById<LottieAnimationView>(R.id.introAnimationView).setAnimation("intro.zip")
        findViewById<LottieAnimationView>(R.id.introAnimationView).repeatCount = 0
        // Progress 2..6 maps to a fraction of the animation, e.g. 3 → 3 / 6.0 = 0.5; outside that
        // range the progress is left as is.
        if (progress in 2..6) findViewById<LottieAnimationView>(R.id.introAnimationView).progress = (progress / 6.0).toFloat()
        findViewById<LottieAnimationView>(R.id.introAnimationView).playAnimation()
    }

    /**
     * The intro view is reused to play "outro.zip", and the result view and pager are hidden.
     */
    internal fun initLiveOutro(progress: Int) {
        findViewById<ImageView>(R.id.placeholderImage).visibility = View.VISIBLE
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val params =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ((displayMetrics.widthPixels * 1.6444445f).toInt())
            )
        findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = params
        runOnUiThread {
            findViewById<LottieAnimationView>(R.id.resultAnimationView).visibility = View.GONE
            findViewById<CustomViewPager>(R.id.shufflerViewPager).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.VISIBLE
        }

        findViewById<LottieAnimationView>(R.id.introAnimationView).setRenderMode(RenderMode.HARDWARE)
        findViewById<LottieAnimationView>(R.id.introAnimationView).enableMergePathsForKitKatAndAbove(true)
        findViewById<LottieAnimationView>(R.id.introAnimationView).setAnimation("outro.zip")
        findViewById<LottieAnimationView>(R.id.introAnimationView).repeatCount = 0
        // Clearing listeners replaces any IntroAnimationListener with LiveOutroAnimationListener.
        findViewById<LottieAnimationView>(R.id.introAnimationView).removeAllAnimatorListeners()
        findViewById<LottieAnimationView>(R.id.introAnimationView).addAnimatorListener(
            LiveOutroAnimationListener(
                this
            )
        )
        // Progress 0..6 maps to 0.0..1.0, e.g. 0 starts at the beginning and 6 at the end; other
        // values leave the progress unchanged.
        if (progress in 0..6) findViewById<LottieAnimationView>(R.id.introAnimationView).progress = (progress / 6.0).toFloat()
        findViewById<LottieAnimationView>(R.id.introAnimationView).playAnimation()
    }

    private fun initLive(liveResult: LiveResult, progress: Int) {
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Layout height scaled from the screen width
        val height = (displayMetrics.widthPixels * 1.6444445f).toInt()
        val relativeLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
        // View changes go through runOnUiThread, so initLive can be called from a background
        // thread.
        runOnUiThread {
            findViewById<RelativeLayout>(R.id.relativeLayout)
                    .layoutParams = relativeLayoutParams
            findViewById<LottieAnimationView>(R.id.resultAnimationView).visibility = View.VISIBLE
            findViewById<CustomViewPager>(R.id.shufflerViewPager).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.GONE
        }

        initShuffler(liveResult, progress)
    }

    /**
     * Lottie text layers are keyed "1" upward in digit order and the prize takes the next key, so
     * here the prize is "5", and in the five- and six-digit overloads it is "6" and "7".
     */
    fun updateText(one: String, two: String, three: String, four: String, prize: String) {
        textDelegate.setText("1", one)
        textDelegate.setText("2", two)
        textDelegate.setText("3", three)
        textDelegate.setText("4", four)
        textDelegate.setText("5", prize)
    }

    fun updateText(one: String, two: String, three: String, four: String, five: String, prize: String) {
        textDelegate.setText("1", one)
        textDelegate.setText("2", two)
        textDelegate.setText("3", three)
        textDelegate.setText("4", four)
        textDelegate.setText("5", five)
        textDelegate.setText("6", prize)
    }

    fun updateText(one: String, two: String, three: String, four: String, five: String, six: String, prize: String) {
        textDelegate.setText("1", one)
        textDelegate.setText("2", two)
        textDelegate.setText("3", three)
        textDelegate.setText("4", four)
        textDelegate.setText("5", five)
        textDelegate.setText("6", six)
        textDelegate.setText("7", prize)
    }

    override fun on4DDoneReceived(abc: List<String>, result: String, prize: String, progress: Int) {
        shufflerPagerAdapter.on4DDoneReceived(abc, result, prize, progress)
    }

    /**
     * Outside live mode each finish hook moves gameName one step, 4D to 5D to 6D to OUTRO; in live
     * mode gameName stays unchanged. initLottie runs in both cases.
     */
    fun on4DFinishReceived() {
        if (!isLive) {
            gameName = "5D"
        }
        initLottie()
    }

    override fun on5DDoneReceived() {
        if (!isLive) {
            gameName = "6D"
        }
        initLottie()
    }

    override fun on6DDoneReceived() {
        if (!isLive) {
            gameName = "OUTRO"
        }
        initLottie()
    }

    /**
     * Jackpot completion skips straight to OUTRO, the same target as 6D.
     */
    fun onJackpotDoneReceived() {
        if (!isLive) {
            gameName = "OUTRO"
        }
        initLottie()
    }

    /**
     * Only loads reported with state true are counted; failed loads never add. The count is never
     * reset here, so isReady stays true once five successful loads have arrived, and extra calls
     * keep raising countLoaded past five.
     */
    override fun onFinish(tag: String, state: Boolean) {
        if (state) {
            countLoaded++
        }
        Log.d("onfinish", tag)
        if (countLoaded >= 5) {
            isReady = true
        }
    }

    private fun setupViewPager(viewPager: ViewPager) {
        Log.d("Result activity", "setup view pager")
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(resultFragment, "")
        adapter.addFragment(fiveDFragment, "5D/6D")
        adapter.addFragment(jackpotFragment!!, "Jackpot")
        viewPager.adapter = adapter
        // With a limit of 3 and three pages, all fragments stay in memory.
        viewPager.offscreenPageLimit = 3

    }

    private fun initResultList() {
        // Handler() binds to the calling thread's looper; the request starts 500 ms later.
        Handler().postDelayed({

            getResult()
        }, 500)
    }

    private fun getResult() {
        // The progress container is shown here and is not hidden in this method.
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.VISIBLE
        Log.d("result", "get")

        // currentDate must be set before this call. body() is force-unwrapped, so a successful
        // response with no body throws.
        HttpManager.getWorkHttpService()!!
                .getLottoResult(apiDateFormat.format(currentDate), "YOUR_API_KEY")
                .enqueue(object : Callback<LottoResult.LottoResultWrapper> {
                    override fun onResponse(call: Call<LottoResult.LottoResultWrapper>, response: Response<LottoResult.LottoResultWrapper>?) {
                        if (response == null) {
                            Log.d("API error", response.toString())
                            initEmptyAdapter()
                        } else if (response.isSuccessful) {

                            // When success is false the body's result is still stored in
                            // resultResponse before setupJackpotText is called, while the list
                            // shows the empty adapter.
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

                    // Network or parsing failure falls back to the empty adapter, like a null
                    // response.
                    override fun onFailure(call: Call<LottoResult.LottoResultWrapper>, t: Throwable?) {
                        if (t != null) {
                            t.printStackTrace()
                        }
                        initEmptyAdapter()
                    }
                })
    }

    internal fun refreshResult() {
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.VISIBLE
        Log.d("result", "refresh")

        HttpManager.getWorkHttpService()!!
                .getLottoResult(apiDateFormat.format(currentDate), "YOUR_API_KEY")
                .enqueue(object : Callback<LottoResult.LottoResultWrapper> {
                    override fun onResponse(call: Call<LottoResult.LottoResultWrapper>, response: Response<LottoResult.LottoResultWrapper>?) {
                        if(response == null) {
                            Log.d("API error", response.toString())
                            refreshEmptyAdapter()
                        } else if(response.isSuccessful) {
                            if (response.body()!!.success) {
                                resultResponse = response.body()!!.result
                                Log.d("API response", response.toString())
                                refreshAdapter()
                            } else {
                                // In this branch the empty adapter is refreshed before
                                // resultResponse is assigned.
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

                    override fun onFailure(call: Call<LottoResult.LottoResultWrapper>, t: Throwable?) {
                        if (t != null) {
                            t.printStackTrace()
                        }
                        refreshEmptyAdapter()
                    }
                })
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
        initEmptyJackpot()
        initLive4d()
        initLive5d6d()
        initLiveJackpot()

        val tabs2 = findViewById<TabLayout>(R.id.tabLayout)
        val tab2 = LayoutInflater.from(tabs2.context).inflate(R.layout.image_tab, null) as ImageView
        resultFragment = ResultFragment.newInstance(true)
        fiveDFragment = FiveDFragment.newInstance(true)
        jackpotFragment = JackpotFragment.newInstance(true)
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
        initLive4d()
        init4d()
        init5d6d()
        initJackpot()
        initLive5d6d()
        initLiveJackpot()

        initEmpty4d()
        initEmpty5d6d()
        initEmptyJackpot()
        setupJackpotText()

        val tabs2 = findViewById<TabLayout>(R.id.tabLayout)
        val tab2 = LayoutInflater.from(tabs2.context).inflate(R.layout.image_tab, null) as ImageView
        resultFragment = ResultFragment.newInstance()
        fiveDFragment = FiveDFragment.newInstance()
        jackpotFragment = JackpotFragment.newInstance()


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
        // Cleared first so init4d, init5d6d and initJackpot rebuild the replay lists instead of
        // appending to old rows. The live and empty lists are left as they are.
        replay4dList.clear()
        replay5d6dList.clear()
        replayJackpotList.clear()
        init4d()
        init5d6d()
        initJackpot()
        setupJackpotText()
        // Live lists are shown only while currentDate falls on the device's current day in its
        // local time zone. A live session viewing another date gets the replay lists. currentDate
        // must be set before this, or the lateinit read throws.
        if (isLive && DateUtils.isToday(currentDate.time)) {
            resultFragment.resultAdapter.resultList = live4dList
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.resultList = live5d6dList
            fiveDFragment.resultAdapter.notifyDataSetChanged()
            jackpotFragment!!.resultAdapter.resultList = liveJackpotList
            jackpotFragment!!.resultAdapter.notifyDataSetChanged()
        } else {
            resultFragment.resultAdapter.resultList = replay4dList
            resultFragment.removeSpecialForRunner()
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.resultList = replay5d6dList
            fiveDFragment.resultAdapter.notifyDataSetChanged()
            jackpotFragment!!.resultAdapter.resultList = replayJackpotList
            jackpotFragment!!.resultAdapter.setLive(false)
            jackpotFragment!!.resultAdapter.notifyDataSetChanged()
            resultFragment.onUpdate(true)
            fiveDFragment.onUpdate(true)
            jackpotFragment!!.onUpdate(true)
        }


        // Runs after the branch above. When live but not today, the fragments get onUpdate(true)
        // and then onUpdate(false), so false is what stays.
        if (isLive) {
            resultFragment.onUpdate(false)
            fiveDFragment.onUpdate(false)
            jackpotFragment!!.onUpdate(false)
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
            jackpotFragment!!.resultAdapter.resultList = liveJackpotList
            jackpotFragment!!.resultAdapter.notifyDataSetChanged()
        } else {
            resultFragment.resultAdapter.resultList = empty4dList
            resultFragment.resultAdapter.notifyDataSetChanged()
            fiveDFragment.resultAdapter.resultList = empty5d6dList
            fiveDFragment.resultAdapter.notifyDataSetChanged()
            jackpotFragment!!.resultAdapter.resultList = emptyJackpotList
            jackpotFragment!!.resultAdapter.setLive(false)
            jackpotFragment!!.resultAdapter.notifyDataSetChanged()
        }
        resultFragment.onUpdate(false)
        fiveDFragment.onUpdate(false)
        jackpotFragment!!.onUpdate(false)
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
        // mapAlphabetToNumber must have run first; any missing key makes the !! throw.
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

    /**
     * Marks the cell holding prize as shown for the given game and notifies the matching adapter.
     */
    fun showResult(prize: String, selection: String, gameName: String) {
        if (gameName == "4D") {
            var firstIndex = -1
            var index = -1

            if (selection == "4D First Prize" || selection == "4D Second Prize" || selection == "4D Third Prize") {
                // Scanning back from the end leaves index at the last entry equal to prize, since
                // nextIndex() after previous() is the position just returned. The 5D and 6D rows
                // share one list, so a value present in both resolves to the later 6D copy.
                live4dList.listIterator(live4dList.size).run {
                    while (hasPrevious()) {
                        if (previous().value == prize) {
                            index = nextIndex()
                            break
                        }
                    }
                }

                // firstIndex is the first match and index the last. When the prize appears only
                // once they are equal, and the masked entry replaces the cell that was just marked
                // shown.
                firstIndex = live4dList.indexOfFirst { it.value == prize }

                if (!live4dList[firstIndex].show) {
                    live4dList[firstIndex].show = true
                    // The masked entry keeps only the first character, e.g. prize "1234" becomes
                    // "1----".
                    live4dList[index] = ResultListObject("${prize[0]}----", true)
                    resultFragment.resultAdapter.notifyDataSetChanged()
                }
            } else {
                // For other 4D prizes only the last match is revealed. No match leaves the list
                // unchanged, but the adapter is still notified.
                live4dList.listIterator(live4dList.size).run {
                    while (hasPrevious()) {
                        if (previous().value == prize) {
                            index = nextIndex()
                            break
                        }
                    }
                }

                // mark selected prize to be show
                if (index != -1) {
                    live4dList[index].show = true
                }

                runOnUiThread(Runnable {
                    resultFragment.resultAdapter.notifyDataSetChanged()
                })
            }
        } else if (gameName == "5D") {
            var index = -1
            live5d6dList.listIterator(live5d6dList.size).run {
                while (hasPrevious()) {
                    if (previous().value == prize) {
                        index = nextIndex()
                        break
                    }
                }
            }

            // mark selected prize to be show
            live5d6dList[index].show = true

            // Positions follow initLive5d6d: 4 is the first cell under "1st Prize", and 10 to 12
            // are the three cells under "4th", "5th" and "6th Prize".
            if (index == 4) {
                live5d6dList[10].show = true
                live5d6dList[11].show = true
                live5d6dList[12].show = true
            }

            runOnUiThread(Runnable {
                fiveDFragment.resultAdapter.notifyDataSetChanged()
            })
        } else if (gameName == "6D") {
            var index = -1
            live5d6dList.listIterator(live5d6dList.size).run {
                while (hasPrevious()) {
                    if (previous().value == prize) {
                        index = nextIndex()
                        break
                    }
                }
            }

            // mark selected prize to be show
            if (index != -1) {
                live5d6dList[index].show = true

                // These are the two cells after each of the "2nd" to "5th Prize" 6D headers (16,
                // 19, 22, 25). Any matched 6D prize reveals all of them.
                live5d6dList[17].show = true
                live5d6dList[18].show = true
                live5d6dList[20].show = true
                live5d6dList[21].show = true
                live5d6dList[23].show = true
                live5d6dList[24].show = true
                live5d6dList[26].show = true
                live5d6dList[27].show = true
            }

            runOnUiThread(Runnable {
                fiveDFragment.resultAdapter.notifyDataSetChanged()
            })
        } else if (gameName == "jackpot") {
            var index = -1
            liveJackpotList.listIterator(liveJackpotList.size).run {
                while (hasPrevious()) {
                    if (previous().value == prize) {
                        index = nextIndex()
                        break
                    }
                }
            }

            if (index != -1) {
                liveJackpotList[index].show = true
            }

            runOnUiThread(Runnable {
                jackpotFragment!!.resultAdapter.notifyDataSetChanged()
            })
        }
    }

    fun handleLiveDisconnect() {
        // The disconnect flag skips the fragments' auto refresh, because this method rebuilds the
        // lists and calls refreshResult itself.
        killShuffler(isDisconnect = true)
        // cancel() does not run onFinish(), so it is called explicitly to carry out the timer's
        // end-of-countdown work before stopping it.
        timer.onFinish()
        timer.cancel()
        getDate()
        // The init functions only append, so the lists must be emptied first, or duplicated rows
        // would move the fixed indices used by showResult.
        liveJackpotList.clear()
        live4dList.clear()
        live5d6dList.clear()
        initLive4d()
        initLive5d6d()
        initLiveJackpot()
        refreshResult()
    }

    fun killShuffler(isDisconnect: Boolean = false) {
        findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.GONE
        isPlaying = false
        isReplay = false
        isLiveIntro = false
        isReady = false
        isStatic = false
        isLive = false

        // Zero width and height collapse the container.
        val lp = RelativeLayout.LayoutParams(0, 0)
        findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = lp

        // The adapter may never have been created if no shuffle ran.
        if (::shufflerPagerAdapter.isInitialized) {
            shufflerPagerAdapter.clear()
        }

        // auto refresh
        if (!isDisconnect) {
            resultFragment.onUpdate(true)
            fiveDFragment.onUpdate(true)
        }
    }

    /**
     * showResult addresses this list by fixed index (4, 10 to 12, 17 to 27). Adding or reordering
     * rows shifts those positions.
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
        // mapNtoA[i]!! requires mapAlphabetToNumber to have run first, or this throws.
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

    private fun initJackpot() {
        replayJackpotList.add(ResultListObject("1st Prize", true))
        replayJackpotList.add(ResultListObject("2nd Prize", true))
        replayJackpotList.add(ResultListObject("3rd Prize", true))
        replayJackpotList.add(ResultListObject(resultResponse.jackpot.firstPrize, true))
        replayJackpotList.add(ResultListObject(resultResponse.jackpot.secondPrize, true))
        replayJackpotList.add(ResultListObject(resultResponse.jackpot.thirdPrize, true))

        replayJackpotList.add(ResultListObject("Special Prize", true))
        // Here the blank goes in front of the header: blank at 6, "Special Prize" at 7, blank at
        // 8. The consolation block repeats this at 9 to 11, for 12 entries.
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
        // Same precondition as initEmptyJackpot: mapNtoA must hold 0 to 22.
        for (i in 0..12) {
            liveJackpotList.add(ResultListObject(mapNtoA[i]!!, true))
        }
        // With "Special Prize" at 6, A to L land at 7 to 18, then a blank at 19, M at 20 and a
        // blank at 21, so the last letter sits between two blanks.
        liveJackpotList.add(liveJackpotList.size - 1, ResultListObject("", true))
        liveJackpotList.add(liveJackpotList.size, ResultListObject("", true))
        liveJackpotList.add(ResultListObject("Consolation Prize", true))
        for (i in 13..22) {
            liveJackpotList.add(ResultListObject(mapNtoA[i]!!, true))
        }
        // Same padding for the second block: "Consolation Prize" at 22, N to V at 23 to 31, a
        // blank at 32, W at 33 and a blank at 34, 35 entries in all.
        liveJackpotList.add(liveJackpotList.size - 1, ResultListObject("", true))
        liveJackpotList.add(liveJackpotList.size, ResultListObject("", true))
    }

    /**
     * Fills both directions for 0 to 25 and A to Z.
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

    private fun getSelectionName(selection: String, gameName: String): String {
        val name = if (gameName == "jackpot") {
            "Jackpot"
        } else {
            gameName
        }
        // The result matches the labels showResult compares against, e.g. ("first_prize", "4D")
        // gives "4D First Prize". Unknown selections give "".
        return when (selection) {
            "first_prize" -> "$name First Prize"
            "second_prize" -> "$name Second Prize"
            "third_prize" -> "$name Third Prize"
            "special_prize" -> "$name Special Prize"
            "consolation_prize" -> "$name Consolation Prize"
            else -> ""
        }
    }

    private fun formatPrice(price: Double): String {
        // The pattern always prints two decimals, so 1234567.5 gives "USD1,234,567.50". With no
        // required integer digit, 0.5 gives "USD.50".
        val formatter = DecimalFormat("#,###,###,###,###.00")
        return "USD${formatter.format(price)}"
    }

    private fun formatBonus(bonus: JackpotResult): String {
        var firstPrizeUnit: Double?
        try {
            firstPrizeUnit = bonus.firstPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            // A unit count that does not parse becomes null, and any null count makes the method
            // return an empty string. A null field throws instead, since only
            // NumberFormatException is caught.
            firstPrizeUnit = null
        }

        var secondPrizeUnit: Double?
        try {
            secondPrizeUnit = bonus.secondPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            secondPrizeUnit = null
        }

        var thirdPrizeUnit: Double?
        try {
            thirdPrizeUnit = bonus.thirdPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            thirdPrizeUnit = null
        }

        var specialPrizeUnit: Double?
        try {
            specialPrizeUnit = bonus.specialPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            specialPrizeUnit = null
        }

        var firstPrize: Double
        try {
            // A prize amount that does not parse counts as 0.0, so its bonus shows as $0.00.
            firstPrize = bonus.firstPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            firstPrize = 0.0
        }


        var secondPrize: Double
        try {
            secondPrize = bonus.secondPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            secondPrize = 0.0
        }

        var thirdPrize: Double
        try {
            thirdPrize = bonus.thirdPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            thirdPrize = 0.0
        }

        var specialPrize: Double
        try {
            specialPrize = bonus.specialPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            specialPrize = 0.0
        }

        if (bonus.winner == null ||firstPrizeUnit == null || secondPrizeUnit == null || thirdPrizeUnit == null ||
            specialPrizeUnit == null) {
            return ""
        }

        var winType = ""
        // Only the first tier with a unit count above zero is used, in the order first, second,
        // third, special. For example, firstPrize "1000" and firstPrizeUnit "4" give "SUPER
        // BONUS", the winner, then "$250.00/unit".
        var bonusAmount : Double = if(firstPrizeUnit > 0) {
            winType = "SUPER BONUS"
            firstPrize / firstPrizeUnit
        }
        else if(secondPrizeUnit > 0) {
            winType = "BIG BONUS"
            secondPrize / secondPrizeUnit
        } else if(thirdPrizeUnit > 0) {
            winType = "SMALL BONUS"
            thirdPrize / thirdPrizeUnit
        } else if(specialPrizeUnit > 0) {
            winType = "SPECIAL BONUS"
            specialPrize / specialPrizeUnit
        } else {
            winType = "NO BONUS"
            0.0
        }

        if(bonusAmount == Double.POSITIVE_INFINITY)
            bonusAmount = 0.0

        return "$winType\n" + bonus.winner + "\n$" + String.format("%.2f", bonusAmount) + "/unit\n"


    }

    private fun formatBonusFormula(bonus: JackpotResult, bonusPool: Double) : String {
        var firstPrizeUnit: Double
        var secondPrizeUnit: Double
        var thirdPrizeUnit: Double
        var specialPrizeUnit: Double
        var firstPrize: Double
        var secondPrize: Double
        var thirdPrize: Double
        var specialPrize: Double

        try {
            firstPrizeUnit = bonus.firstPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            // Here an unparseable count becomes 0.0, not null, so this method always returns text.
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

        try {
            firstPrize = bonus.firstPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            firstPrize = 0.0
        }
        try {
            secondPrize = bonus.secondPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            secondPrize = 0.0
        }
        try {
            thirdPrize = bonus.thirdPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            thirdPrize = 0.0
        }
        try {
            specialPrize = bonus.specialPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            specialPrize = 0.0
        }
        var formula = ""

        // The tiers are checked second, third, special, then first, which is not the order
        // formatBonus uses. The doubles print as written, so secondPrizeUnit "4" and secondPrize
        // "500" with a pool of 1000.0 give "Number of units : 4.0" and "$500.0 = $1000.0 x 50%".
        if(secondPrizeUnit > 0) {
            formula += "Number of units : " + secondPrizeUnit + "\n"
            formula += "$" + secondPrize + " = $" + bonusPool + " x 50%\n"
            formula += "$" + 0.0 + " = $" + secondPrize + " / " + secondPrizeUnit + "\n"
        } else if(thirdPrizeUnit > 0) {
            formula += "Number of units : " + thirdPrizeUnit + "\n"
            formula += "$" + thirdPrize + " = $" + bonusPool + " x 30%\n"
            formula += "$0.0 = $" + thirdPrize + " / " + thirdPrizeUnit + "\n"
        } else if(specialPrizeUnit > 0) {
            formula += "Number of units : " + specialPrizeUnit + "\n"
            formula += "$" + specialPrize + " = $" + specialPrize + " x 100%\n"
            formula += "$0.0 = $" + specialPrize + " / " + specialPrizeUnit + "\n"
        }else {
            formula += "Number of units : " + firstPrizeUnit + "\n"
            val bonusAmount= firstPrize / firstPrizeUnit
            if(bonusAmount == Double.POSITIVE_INFINITY)
                0.0

            formula += "$" + firstPrize + " = $" + bonusPool + " x 100%\n"
            formula += "$0.0 = $" + firstPrize + " / " + firstPrizeUnit + "\n"

        }

        return formula
    }


    fun getMessenger(): Messenger {
        return mMessenger
    }

    /**
     * This throws if mService has not been assigned yet.
     */
    fun getService(): Messenger {
        return mService
    }

    private fun handleSocketStatus(msg: Message) {

        // msg.obj must be an array whose first element holds the status JSON. Any other type makes
        // this cast throw.
        val statusDataArray = msg.obj as Array<*>
        val statusJson = statusDataArray[0]
        val status =  Gson().fromJson("${statusJson}", JsonObject::class.java)

        if(status["state"].asString == "loop_number") {
            // The prepared flag means only the first "loop_number" status sets the game name and
            // starts the animation.
            if (!prepared) {
                gameName = status["game"].asString
                prepared = true
                isStatic = false
                initLottie()
            }
        } else if(status["state"].asString == "static") {
            // The isStatic flag means the static layout is applied once, until a "loop_number"
            // status clears it.
            if(!isStatic) {
                isStatic = true
                findViewById<ImageView>(R.id.placeholderImage).visibility = View.VISIBLE
                Log.d("ENTER STATIC state", "ENTER STATIC STATE")
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val width = displayMetrics.widthPixels
                // The height keeps a fixed ratio to the screen width. For example, 1080 px wide
                // gives 1776 px high.
                val height = (width * 1.6444445f).toInt()
                val layoutParams = RelativeLayout.LayoutParams(width, height)
                runOnUiThread(Runnable {
                    findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = layoutParams
                })

                // onFinish is called directly so its work runs at once, and cancel then stops the
                // scheduled ticks. The timer must already be set, or this throws.
                timer.onFinish()
                timer.cancel()
                resultFragment.onUpdate(false)
                fiveDFragment.onUpdate(false)
            }
        }
    }

    /**
     * Handles one socket message. UI work is posted through runOnUiThread, but list slots and
     * flags are changed on the calling thread, so a flag can be set before its posted UI work
     * runs.
     */
    private fun handleSocketResult(msg: Message) {

        // Throws ClassCastException if obj is not an array; only element 0 is read, as JSON text.
        val obj = msg.obj as Array<*>
        val liveResult = Gson().fromJson(obj[0].toString(), LiveResult::class.java)
        gameName = liveResult.gameName
        prepared = false
        isStatic = false

        // The switch to live mode runs once, on the first message of any game; nothing in this
        // method sets isLive back to false.
        if (!isLive) {
            isLive = true
            runOnUiThread {
                timer.onFinish()
                timer.cancel()
                resultFragment.live()
                fiveDFragment.live()
                jackpotFragment!!.live()
                resultFragment.onUpdate(false)
                fiveDFragment.onUpdate(false)
                jackpotFragment!!.onUpdate(false)
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        // The intro is started once; later INTRO messages are ignored while isLiveIntro stays
        // true.
        if (liveResult.gameName == "INTRO") {
            if (!isLiveIntro) {
                runOnUiThread {
                    initLiveIntro(liveResult.progress)
                }
                isLiveIntro = true
            }
        } else if (liveResult.gameName == "4D") {
            updateLive4DStoredResult(liveResult)
            when {
                liveResult.selection == "first_prize" -> {

                    /**
                     * For twice event
                     */
                    if (live4dList[3].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state
                        runOnUiThread {
                            resultFragment.resultAdapter.notifyDataSetChanged()
                        }
                        // The first result starts playback. Later results are applied only when
                        // playback is ready; if it is playing but not ready, the message only
                        // updates currentPrize, currentSelection and runningLiveState.
                        if (!isPlaying) {

                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {


                            // The slot is written before onLive is posted, so the pager reads the
                            // new value.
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
                liveResult.selection == "second_prize" -> {

                    /**
                     * For twice event
                     */
                    if (live4dList[4].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state
                        runOnUiThread {
                            resultFragment.resultAdapter.notifyDataSetChanged()
                        }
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
                liveResult.selection == "third_prize" -> {

                    /**
                     * For twice event
                     */
                    if (live4dList[5].value.isEmpty()) {
                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state
                        runOnUiThread {
                            resultFragment.resultAdapter.notifyDataSetChanged()
                        }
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
                else -> {

                    /**
                     * For twice event
                     */
                    val indexNumber = live4dList.indexOfLast { it.value == liveResult.data[0].toString() }

                    if (indexNumber != -1) {
                        // A value of two or more characters means the slot was already filled, so
                        // a repeat of the same result is skipped.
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

                        // No placeholder matched. The result is played only when its state differs
                        // from the last one, and the state is recorded either way.
                        if (runningLiveState != liveResult.state) {
                            if (!isPlaying) {

                                if (!this::currentPrize.isInitialized) {
                                    currentPrize = liveResult.data
                                    currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                                    runningLiveState = liveResult.state
                                }

                                initLive(liveResult, liveResult.progress)
                                isPlaying = true

                            } else if (isPlaying && isReady) {
                                runOnUiThread {

                                    shufflerPagerAdapter.onLive(
                                        liveResult,
                                        liveResult.progress,
                                        liveResult.state
                                    )
                                }
                            }
                        }

                        runningLiveState = liveResult.state

                    }
                }
            }

        } else if (liveResult.gameName == "5D") {
            // 5D results also go through the 4D store update. The 6D branch calls no store update.
            updateLive4DStoredResult(liveResult)
            updateLive5DStoredResult(liveResult)

            // Indices into live5d6dList. The first prize fills slot 4 and the masked slots 10 to
            // 12. Any other selection leaves this list empty, and nothing is done.
            val slots = mutableListOf<Int>()

            when {
                liveResult.selection == "first_prize" -> {
                    slots.add(4)
                    slots.add(10)
                    slots.add(11)
                    slots.add(12)
                }
                liveResult.selection == "second_prize" -> {
                    slots.add(5)
                }
                liveResult.selection == "third_prize" -> {
                    slots.add(6)
                }
            }

            slots.forEach {

                /**
                 * For twice event
                 */
                if (live5d6dList[it].value.isEmpty()) {

                    currentPrize = liveResult.data
                    currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                    runningLiveState = liveResult.state
                    runOnUiThread {
                        fiveDFragment.resultAdapter.notifyDataSetChanged()
                    }

                    if (!isPlaying) {

                        initLive(liveResult, liveResult.progress)
                        isPlaying = true

                    } else if (isPlaying && isReady) {

                        // Slots 4 to 6 take the full number. Slots 10, 11 and 12 hide 1, 2 and 3
                        // leading digits, e.g. "12345" gives "? 2345", "?? 345" and "??? 45".
                        if (it < 7) {
                            live5d6dList[it].value = liveResult.data
                        } else {

                            var hiddenCount = 0
                            when (it) {
                                10 -> hiddenCount = 1
                                11 -> hiddenCount = 2
                                12 -> hiddenCount = 3
                            }

                            live5d6dList[it].value =
                                "?".repeat(hiddenCount) + " " + liveResult.data.substring(hiddenCount)

                        }

                        live5d6dList[it].show = false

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

        } else if (liveResult.gameName == "6D") {

            // Slot 15 gating means a repeated 6D result is ignored once it has been written. The
            // list must hold at least 28 entries.
            if (live5d6dList[15].value.isEmpty()) {

                currentPrize = liveResult.data
                currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                runningLiveState = liveResult.state
                runOnUiThread {
                    fiveDFragment.resultAdapter.notifyDataSetChanged()
                }

                if (!isPlaying) {

                    initLive(liveResult, liveResult.progress)
                    isPlaying = true

                } else if (isPlaying && isReady) {

                    /*5D to 6D*/
                    live5d6dList[15].value = liveResult.data
                    live5d6dList[15].show = false

                    // Masked variants of the 6D number, each fixed prefix or suffix dropping one
                    // more digit. For "123456": "12345 ?", "? 23456", "1234 ??", "?? 3456", "123
                    // ???", "??? 456", "12 ????" and "???? 56". Data shorter than five characters
                    // throws.
                    live5d6dList[17].value = "${liveResult.data.substring(0, 5)} ?"
                    live5d6dList[17].show = false

                    live5d6dList[18].value = "? ${liveResult.data.substring(1)}"
                    live5d6dList[18].show = false

                    live5d6dList[20].value = "${liveResult.data.substring(0, 4)} ??"
                    live5d6dList[20].show = false

                    live5d6dList[21].value = "?? ${liveResult.data.substring(2)}"
                    live5d6dList[21].show = false

                    live5d6dList[23].value = "${liveResult.data.substring(0, 3)} ???"
                    live5d6dList[23].show = false

                    live5d6dList[24].value = "??? ${liveResult.data.substring(3)}"
                    live5d6dList[24].show = false

                    live5d6dList[26].value = "${liveResult.data.substring(0, 2)} ????"
                    live5d6dList[26].show = false

                    live5d6dList[27].value = "???? ${liveResult.data.substring(4)}"
                    live5d6dList[27].show = false

                    runOnUiThread {
                        shufflerPagerAdapter.onLive(
                            liveResult,
                            liveResult.progress,
                            liveResult.state
                        )
                    }
                }
            }
        } else if (liveResult.gameName == "jackpot") {
            updateLive4DStoredResult(liveResult)
            updateLive5DStoredResult(liveResult)
            updateLive6D(liveResult)
            updateLiveJackpotStoredResult(liveResult)

            // Special and consolation prizes are located by first digit, as in 4D. Third, second
            // and first go to fixed slots 5, 4 and 3. Any other selection gives -1 and is dropped.
            val indexNumber = when {
                // Jackpot results re-run all four store updates before the jackpot list is
                // touched.
                liveResult.selection == "special_prize" ||
                        liveResult.selection == "consolation_prize" -> {
                    liveJackpotList.indexOfLast { it.value == liveResult.data[0].toString() }
                }
                liveResult.selection == "third_prize" -> {

                    5
                }
                liveResult.selection == "second_prize" -> {

                    4
                }
                liveResult.selection == "first_prize" -> {

                    3
                }
                else -> {
                    -1
                }
            }

            if (indexNumber != -1) {

                when {
                    liveResult.selection == "first_prize" -> {

                        /**
                         * For twice event
                         */
                        if (liveJackpotList[3].value.isEmpty()) {
                            currentPrize = liveResult.data
                            currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                            runOnUiThread {
                            }
                            if (!isPlaying) {

                                initLive(liveResult, liveResult.progress)
                                isPlaying = true

                            } else if (isPlaying && isReady) {
                                liveJackpotList[3].value =
                                    liveResult.data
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
                    }
                    liveResult.selection == "second_prize" -> {

                        /**
                         * For twice event
                         */
                        if (liveJackpotList[4].value.isEmpty()) {
                            currentPrize = liveResult.data
                            currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                            runOnUiThread {
                            }
                            if (!isPlaying) {
                                initLive(liveResult, liveResult.progress)
                                isPlaying = true
                            } else if (isPlaying && isReady) {
                                liveJackpotList[4].value =
                                    liveResult.data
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
                    }
                    liveResult.selection == "third_prize" -> {

                        /**
                         * For twice event
                         */
                        if (liveJackpotList[5].value.isEmpty()) {
                            currentPrize = liveResult.data
                            currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                            runOnUiThread {
                            }
                            if (!isPlaying) {
                                initLive(liveResult, liveResult.progress)
                                isPlaying = true
                            } else if (isPlaying && isReady) {
                                liveJackpotList[5].value =
                                    liveResult.data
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
                    }
                    // Reached only for special and consolation prizes, since the three named
                    // prizes match earlier arms. A value of two or more characters means the slot
                    // is already filled, and the result is skipped.
                    liveJackpotList[indexNumber].value.length < 2 -> {

                        currentPrize = liveResult.data
                        currentSelection = getSelectionName(liveResult.selection, liveResult.gameName)
                        runningLiveState = liveResult.state
                        runOnUiThread {
                        }

                        if (!isPlaying) {

                            initLive(liveResult, liveResult.progress)
                            isPlaying = true

                        } else if (isPlaying && isReady) {
                            liveJackpotList[indexNumber].value =
                                liveResult.data
                            liveJackpotList[indexNumber].show = false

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

            }
        } else if (liveResult.gameName == "OUTRO") {
            // Store updates run on every OUTRO message, but the outro itself is started only once.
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

    private fun updateLive4DStoredResult(liveResult: LiveResult) {
        // Writes the view only when the formatted pool differs from what is already shown.
        if (findViewById<TextView>(R.id.jackpotTextView).text != formatPrice(liveResult.storedResult.jackpotPool)) {
            findViewById<TextView>(R.id.jackpotTextView).text = formatPrice(liveResult.storedResult.jackpotPool)
        }

        // A row whose value is a single character is a placeholder for a number starting with that
        // character. indexOfLast fills the last such row. After filling, the value has at least
        // two characters, so the row is never matched again. An empty prize string would throw at
        // [0].
        for (specialPrize in liveResult.storedResult.fourD.specialPrize) {
            val index = live4dList.indexOfLast {
                (it.value == specialPrize[0].toString())
            }

            if (index != -1) {
                if (live4dList[index].value.length < 2) {
                    live4dList[index].value = specialPrize
                    runOnUiThread {
                        resultFragment.resultAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        for (consolationPrize in liveResult.storedResult.fourD.consolationPrize) {
            val index = live4dList.indexOfLast {
                (it.value == consolationPrize[0].toString())
            }

            if (index != -1) {
                if (live4dList[index].value.length < 2) {
                    live4dList[index].value = consolationPrize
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
                    fiveDFragment.resultAdapter.notifyDataSetChanged()
                }
            }

            if (live5d6dList[10].value.isEmpty()) {
                live5d6dList[10].value = "? ${liveResult.storedResult.fiveD.firstPrize.substring(1)}"
                runOnUiThread {
                    fiveDFragment.resultAdapter.notifyDataSetChanged()
                }
            }

            if (live5d6dList[11].value.isEmpty()) {
                live5d6dList[11].value = "?? ${liveResult.storedResult.fiveD.firstPrize.substring(2)}"
                runOnUiThread {
                    fiveDFragment.resultAdapter.notifyDataSetChanged()
                }
            }

            if (live5d6dList[12].value.isEmpty()) {
                live5d6dList[12].value = "??? ${liveResult.storedResult.fiveD.firstPrize.substring(3)}"
                runOnUiThread {
                    fiveDFragment.resultAdapter.notifyDataSetChanged()
                }
            }
        }

        if (liveResult.storedResult.fiveD.secondPrize.isNotEmpty() && live5d6dList[5].value.isEmpty()) {
            live5d6dList[5].value = liveResult.storedResult.fiveD.secondPrize
            runOnUiThread {
                fiveDFragment.resultAdapter.notifyDataSetChanged()
            }
        }

        if (liveResult.storedResult.fiveD.thirdPrize.isNotEmpty() && live5d6dList[6].value.isEmpty()) {
            live5d6dList[6].value = liveResult.storedResult.fiveD.thirdPrize
            runOnUiThread {
                fiveDFragment.resultAdapter.notifyDataSetChanged()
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
        for (specialPrize in liveResult.storedResult.jackpot.specialPrize) {
            val index = liveJackpotList.indexOfLast {
                (it.value == specialPrize[0].toString())
            }

            if (index != -1) {
                if (liveJackpotList[index].value.length < 2) {
                    liveJackpotList[index].value = specialPrize
                    runOnUiThread { jackpotFragment!!.resultAdapter.notifyDataSetChanged() }
                }
            }
        }

        for (consolationPrize in liveResult.storedResult.jackpot.consolationPrize) {
            val index = liveJackpotList.indexOfLast {
                (it.value == consolationPrize[0].toString())
            }

            if (index != -1) {
                if (liveJackpotList[index].value.length < 2) {
                    liveJackpotList[index].value = consolationPrize
                    runOnUiThread { jackpotFragment!!.resultAdapter.notifyDataSetChanged() }
                }
            }
        }

        if (liveResult.storedResult.jackpot.firstPrize.isNotEmpty() && liveJackpotList[3].value.isEmpty()) {
            liveJackpotList[3].value = liveResult.storedResult.jackpot.firstPrize
            runOnUiThread { jackpotFragment!!.resultAdapter.notifyDataSetChanged() }
        }

        if (liveResult.storedResult.jackpot.secondPrize.isNotEmpty() && liveJackpotList[4].value.isEmpty()) {
            liveJackpotList[4].value = liveResult.storedResult.jackpot.secondPrize
            runOnUiThread { jackpotFragment!!.resultAdapter.notifyDataSetChanged() }
        }

        if (liveResult.storedResult.jackpot.thirdPrize.isNotEmpty() && liveJackpotList[5].value.isEmpty()) {
            liveJackpotList[5].value = liveResult.storedResult.jackpot.thirdPrize
            runOnUiThread { jackpotFragment!!.resultAdapter.notifyDataSetChanged() }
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

    // Holds the service-unbinding helper
    // and the companion handler that routes socket messages back to the activity.
    private fun doUnbindService() {
        Log.d("service", "unbind")
        // unbindService throws IllegalArgumentException for a connection that isn't bound, so this
        // flag keeps repeated calls as no-ops.
        if (mIsBound) {
            // Detach our existing connection.
            applicationContext.unbindService(mConnection)
            mIsBound = false
        }
    }

    companion object {
        const val TAG_BUNDLE_CATEGORY = "category"
        const val FLAG_SHOW_ALL =1
        const val FLAG_FILTER_PER_LOCATION=2

        /**
         * Handler for incoming socket messages.
         */
        class IncomingHandler(activity: ResultActivity): Handler() {

            /**
             * Nested in the companion rather than inner, so the activity is reached only through
             * this reference.
             */
            var parentActivity: ResultActivity = activity

            override fun handleMessage(msg: Message) {
                // The connection codes only log; DISCONNECT runs disconnect handling; unknown codes
                // go to the base Handler.
                when (msg.what) {
                    SocketIOConnection.CONNECT_SUCCESSFUL -> System.out.println("connected")
                    SocketIOConnection.CONNECT_ERROR -> System.out.println("connect error")
                    SocketIOConnection.CONNECT_TIMEOUT -> System.out.println("connect timeout")

                    SocketIOConnection.DISCONNECT -> {
                        System.out.println("disconnect from socket")
                        parentActivity.handleLiveDisconnect()
                    }

                    SocketIOConnection.STATUS -> {
                        if (!parentActivity.isReplay) parentActivity.handleSocketStatus(msg)
                        else parentActivity.killShuffler()
                    }

                    SocketIOConnection.RESULT -> {
                        if (!parentActivity.isReplay) parentActivity.handleSocketResult(msg)
                        else parentActivity.killShuffler()
                    }
                    else -> super.handleMessage(msg)
                }
            }
        }
    }
}

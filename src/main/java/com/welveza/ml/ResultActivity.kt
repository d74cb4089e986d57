package com.welveza.ml

import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.TextDelegate
import com.welveza.ml.adapters.ShufflerPagerAdapter
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.classes.SocketIOConnection
import com.welveza.ml.http.HttpManager
import com.welveza.ml.models.DateResponse
import com.welveza.ml.models.LottoResult
import com.welveza.ml.models.ResultListObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResultActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener,
    On6DDoneListener, OnFragmentFinishLoad {

    private val displayMetrics = DisplayMetrics()
    private lateinit var mMessenger: Messenger
    private var mIsBound: Boolean = false
    internal var isLive = false
    internal var isStatic = false
    internal var isPlaying = false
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
    lateinit var resultResponse: LottoResult.LottoResultResponse
    lateinit var currentSelection: String
    lateinit var currentPrize: String
    private var prepared: Boolean = false
    lateinit var timer: CountDownTimer

    lateinit var mService: Messenger

    private var isLiveIntro = false
    private var isLiveOutro = false

    private var textDelegate: TextDelegate? = null

    private var empty4dList: List<ResultListObject> = ArrayList()
    private var replay4dList: List<ResultListObject> = ArrayList()
    private var live4dList: List<ResultListObject> = ArrayList()
    private var empty5d6dList: List<ResultListObject> = ArrayList()
    private var replay5d6dList: MutableList<ResultListObject> = ArrayList()
    private var live5d6dList: List<ResultListObject> = ArrayList()
    private var emptyJackpotList: MutableList<ResultListObject> = ArrayList()
    private var replayJackpotList: MutableList<ResultListObject> = ArrayList()
    private var liveJackpotList: MutableList<ResultListObject> = ArrayList()

    private var mapAtoN: MutableMap<String, Int> = mutableMapOf()
    private var mapNtoA: MutableMap<Int, String> = mutableMapOf()

    private var runningLiveState: Int = 9999

    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mService = Messenger(service)
            try {
                // Register this activity's messenger with the service
                val msg = Message.obtain(null, 1)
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

        val inflater = layoutInflater
        val customView = inflater.inflate(R.layout.actionbar_layout, null)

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
        val socketIOService = Intent(this, SocketIOConnection::class.java)
        stopService(socketIOService)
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
                    // Each field keeps only its remainder, so hours are shown mod 24. For example,
                    // 13,505,000 ms shows as 3 H : 45 M : 5 S.
                    textView.text = String.format("%d H : %d M : %d S", TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24,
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


}
